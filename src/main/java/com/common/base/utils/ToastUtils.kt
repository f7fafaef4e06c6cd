/*
 * Gives MessageHelper two more names, ToastUtils and ToastHelper.
 */
package com.common.base.utils

typealias ToastUtils = app.common.util.helper.MessageHelper
typealias ToastHelper = app.common.util.helper.MessageHelper

/*
 * Makes ToastUtils another name for the MessageHelper type.
 */
package com.base.common.utils

typealias ToastUtils = app.common.util.helper.MessageHelper

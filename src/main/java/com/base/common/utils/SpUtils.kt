/*
 * Makes SpUtils another name for the Prefs type, here in com.base.
 */
package com.base.common.utils

typealias SpUtils = app.common.util.helper.Prefs

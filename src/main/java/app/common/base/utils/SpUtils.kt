/*
 * Second name for the shared Prefs store; both reach one file.
 */
package app.common.base.utils

typealias SpUtils = app.common.util.helper.Prefs

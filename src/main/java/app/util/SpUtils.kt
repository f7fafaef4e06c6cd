/*
 * Makes SpUtils another name for the Prefs type, here in app.util.
 */
package app.util

typealias SpUtils = app.common.util.helper.Prefs

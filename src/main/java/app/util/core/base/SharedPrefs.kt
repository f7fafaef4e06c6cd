/*
 * Makes SharedPrefs another name for the Prefs type, in this package.
 */
package app.util.core.base

typealias SharedPrefs = app.common.util.helper.Prefs

/*
 * Makes SharedPrefs another name for Prefs within this package.
 */
package client.storage.local.prefs

typealias SharedPrefs = app.common.util.helper.Prefs

/*
 * Gives core code the Prefs helper under a second name.
 */
package core.common.util.tools

typealias PrefsStore = app.common.util.helper.Prefs

/*
 * Gives core code the MessageHelper helper under a second name.
 */
package core.common.util.tools

typealias ToastUtils = app.common.util.helper.MessageHelper

/*
 * Makes StatusBarManager another name for the ImmersiveHelper type.
 */
package base.common.utils.helper

typealias StatusBarManager = app.common.util.helper.ImmersiveHelper

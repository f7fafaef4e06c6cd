/*
 * Makes StatusBarUtil another name for the ImmersiveHelper type.
 */
package app.util

typealias StatusBarUtil = app.common.util.helper.ImmersiveHelper

/*
 * Makes StatusBarHelper another name for the ImmersiveHelper type.
 */
package app.ui.view.util

typealias StatusBarHelper = app.common.util.helper.ImmersiveHelper

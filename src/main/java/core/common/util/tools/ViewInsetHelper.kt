/*
 * Gives core code the ImmersiveHelper helper under a second name.
 */
package core.common.util.tools

typealias ViewInsetHelper = app.common.util.helper.ImmersiveHelper

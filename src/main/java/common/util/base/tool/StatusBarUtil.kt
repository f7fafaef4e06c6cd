/*
 * Another name for ImmersiveHelper; every call reaches that type.
 */
package common.util.base.tool

typealias StatusBarUtil = app.common.util.helper.ImmersiveHelper

/*
 * Alias: ActivityLauncher and app.common.AppHelpers name the same type.
 */
package app.launch

typealias ActivityLauncher = app.common.AppHelpers

/*
 * Makes PermissionUtils another name for the AppHelpers type.
 */
package app.util

typealias PermissionUtils = app.common.AppHelpers

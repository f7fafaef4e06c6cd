/*
 * Makes ToastUtil another name for the MessageHelper type.
 */
package app.util

typealias ToastUtil = app.common.util.helper.MessageHelper

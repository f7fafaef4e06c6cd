/*
 * Another name for MessageHelper; nothing else is declared here.
 */
package common.util.base.tool

typealias ToastUtil = app.common.util.helper.MessageHelper

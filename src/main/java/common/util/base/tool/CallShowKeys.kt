/*
 * Another name for Prefs; it adds nothing.
 */
package common.util.base.tool

typealias CallShowKeys = app.common.util.helper.Prefs

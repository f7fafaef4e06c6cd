/*
 * Makes ActivityTracker another name for the ActivityStack object.
 */
package base.common.utils.helper

typealias ActivityTracker = app.util.core.base.ActivityStack

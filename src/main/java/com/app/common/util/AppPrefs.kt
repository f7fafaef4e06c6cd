/*
 * Names Prefs AppPrefs and adds boolean read and write shortcuts delegating to it.
 */
package com.app.common.util

import app.common.util.helper.Prefs

typealias AppPrefs = Prefs

fun getBoolean(key: String) = Prefs.getBoolean(key)

fun putBoolean(key: String, value: Boolean) = Prefs.put(key, value)

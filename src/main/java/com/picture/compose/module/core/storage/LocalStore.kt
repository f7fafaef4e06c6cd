/*
 * Another name for Prefs in this package; it adds no behaviour.
 */
package com.picture.compose.module.core.storage

typealias LocalStore = app.common.util.helper.Prefs

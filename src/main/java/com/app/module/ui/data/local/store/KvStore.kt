/*
 * Makes KvStore another name for the Prefs type.
 */
package com.app.module.ui.data.local.store

typealias KvStore = app.common.util.helper.Prefs

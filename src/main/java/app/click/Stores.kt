package app.click

// Names the callers use for the one key-value store.
typealias ClickPrefs = app.common.util.helper.Prefs
typealias ClickStore = app.common.util.helper.Prefs
typealias KeyValueStore = app.common.util.helper.Prefs
typealias PrefsStore = app.common.util.helper.Prefs

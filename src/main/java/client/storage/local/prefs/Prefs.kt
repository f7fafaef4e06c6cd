package client.storage.local.prefs

typealias GSFDSHHY = app.common.util.helper.Prefs
typealias SharedPrefs = app.common.util.helper.Prefs

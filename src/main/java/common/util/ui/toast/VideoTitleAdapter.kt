package common.util.ui.toast

// The toast helper under this name.
typealias VideoTitleAdapter = app.common.util.helper.MessageHelper

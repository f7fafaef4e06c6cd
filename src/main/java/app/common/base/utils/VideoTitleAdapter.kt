package app.common.base.utils

// The toast helper under this name.
typealias VideoTitleAdapter = app.common.util.helper.MessageHelper

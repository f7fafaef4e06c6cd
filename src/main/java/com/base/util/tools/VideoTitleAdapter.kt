package com.base.util.tools

// The toast helper under this name.
typealias VideoTitleAdapter = app.common.util.helper.MessageHelper

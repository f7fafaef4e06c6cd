package com.common.util.view

// The toast helper under this name.
typealias VideoTitleAdapter = app.common.util.helper.MessageHelper

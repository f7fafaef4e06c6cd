package com.app.common.util

typealias RetryHelper = app.common.util.helper.MessageHelper

package com.base.util.tools

typealias LayoutAdjuster = app.common.util.helper.ImmersiveHelper

package com.common.base.utils

typealias ImmersiveHelper = app.common.util.helper.ImmersiveHelper
typealias RippleHelper = app.common.util.helper.ImmersiveHelper

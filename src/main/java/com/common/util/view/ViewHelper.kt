package com.common.util.view

typealias ViewHelper = app.common.util.helper.ImmersiveHelper

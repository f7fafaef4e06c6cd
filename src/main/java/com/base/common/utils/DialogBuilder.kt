package com.base.common.utils

typealias DialogBuilder = app.common.AppHelpers

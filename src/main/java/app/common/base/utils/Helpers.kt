package app.common.base.utils

typealias BackgroundUtils = app.common.util.helper.ImmersiveHelper
typealias DialogBuilder = app.common.AppHelpers

package app.common

typealias LogUtils = app.common.util.helper.LogUtil

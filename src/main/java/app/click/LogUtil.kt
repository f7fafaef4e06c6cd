package app.click

typealias LogUtil = app.common.util.helper.LogUtil

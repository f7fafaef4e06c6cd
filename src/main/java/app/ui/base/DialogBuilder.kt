package app.ui.base

typealias DialogBuilder = app.common.util.helper.StatusBarStyle

package app.common.ui.dialog

typealias BaseDialog = app.base.BaseDialog

package app.base.ui.dialog

typealias BaseDialog = app.base.BaseDialog

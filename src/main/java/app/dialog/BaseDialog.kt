package app.dialog

typealias BaseDialog = app.base.BaseDialog

package app.main.core.ui.base

typealias BaseFragment = app.ui.base.BaseFragment

package app.ui.page.fragment.base

typealias BaseFragment = app.ui.base.BaseFragment

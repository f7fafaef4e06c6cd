package app.ui.base

typealias BaseStarAdapter<T, VH> = com.chad.library.adapter.base.BaseQuickAdapter<T, VH>

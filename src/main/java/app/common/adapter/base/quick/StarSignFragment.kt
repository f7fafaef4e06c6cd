package app.common.adapter.base.quick

typealias StarSignFragment<T, VH> = com.chad.library.adapter.base.BaseQuickAdapter<T, VH>

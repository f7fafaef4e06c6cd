/*
 * Adds a view model to BaseActivity. initContent creates it and sets up observers before views and
 * listeners are initialised, so both can use viewModel.
 */
package com.telderix.app.ui.base

import android.os.Bundle
import com.dramenia.ui.viewmodel.BaseViewModel

abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var mViewModel: VM
    val viewModel get() = mViewModel

    override fun initContent(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        observeViewModel()
        super.initContent(savedInstanceState)
    }

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()

}

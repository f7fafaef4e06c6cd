package com.zxhdj.qwhsj.ashdj

import android.app.Application
import android.content.Context
import app.common.AgreementPrefs
import app.registry.appModules
import common.util.base.tool.ChannelInfo
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The one Application class; also reached as App. Koin starts with the app's modules;
 * the SDK starts once the user has agreed (now, or earlier on a previous launch).
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so getContext() works from this point on, including during Koin setup.
        instance = this
        startKoin {
            androidContext(this@MyApplication)
            modules(appModules)
        }
        // Without agreement the SDK stays off until initSdk is called later.
        if (AgreementPrefs.isAgreed()) initSdk()
    }

    // Analytics is not rebuilt: the SDK is configured with its channel and reports nothing.
    fun initSdk() {
        UMConfigure.preInit(this, null, ChannelInfo.getChannel(this))
    }

    companion object {
        /**
         * Calling getContext before onCreate has run throws, because instance is lateinit.
         */
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getContext(): Context = instance
    }
}

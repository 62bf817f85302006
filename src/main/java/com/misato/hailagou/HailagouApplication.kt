package com.misato.hailagou

import android.app.Application
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.drabera.hnacommon.manager.AppManager
import com.drabera.hnacommon.network.NetworkHelper

/**
 * Sets up what the screens take as ready: the application in AppManager, the key-value store and
 * the network queue.
 */
class HailagouApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppManager.getInstance().application = this
        SettingHelper.getInstance().init(this)
        NetworkHelper.getInstance().init(this)
    }
}

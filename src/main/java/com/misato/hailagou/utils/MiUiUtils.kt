package com.misato.hailagou.utils

import android.app.Activity

object MiUiUtils {

    /**
     * On MIUI, type 1 makes the status bar text dark and any other type light again. Elsewhere the
     * MIUI window calls are missing and nothing changes.
     */
    fun setStatusBarTextColor(activity: Activity, type: Int) {
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkMode = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
            val setExtraFlags = activity.window.javaClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            setExtraFlags.invoke(activity.window, if (type == 1) darkMode else 0, darkMode)
        } catch (e: Exception) {
            // not MIUI
        }
    }
}

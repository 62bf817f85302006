/*
 * Holds shared preference keys and helpers that fit views under a translucent status bar. It also
 * builds a device identification string from the app version and the device build fields.
 */
package com.misato.hailagou.constant

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.drabera.hnacommon.manager.StatusBarCompat

object Constant {
    val KEY_SHARE_ICON_URL = "KEY_SHARE_ICON_URL"

    val LOCAL_USER = "local_user"

    fun addPaddingTopForView(view: View) {
        // KitKat is the first API level with a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusHeight = StatusBarCompat.getStatusBarHeight(view.context)

            // Left, right and bottom padding are overwritten with 0.
            view.setPadding(0, statusHeight, 0, 0)

            // The height grows by the status bar height so content below the new padding keeps its
            // space; it is done in a posted block that runs after the current frame.
            view.post {
                view.layoutParams.height += statusHeight
                view.requestLayout()
            }

        }
    }

    fun reduceMarginTopForView(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusHeight = StatusBarCompat.getStatusBarHeight(view.context)
            // Throws ClassCastException if the parent's layout params are not margin params.
            val param = view.layoutParams as ViewGroup.MarginLayoutParams

            // A negative margin pulls the view up under the status bar.
            param.topMargin = -statusHeight
            view.requestLayout()
        }
    }


    fun getDeviceUA(ctx: Context): String {
        //在设备前面加上哪个app的标识
        return "hilago" + "|" + "A" + "|" + getAppVersion(ctx) + "|" + Build.VERSION.RELEASE + "|" + Build.MODEL
    }

    fun getAppVersion(context: Context): String {
        val pkName = context.getPackageName()
        var versionName = ""

        try {
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }
}

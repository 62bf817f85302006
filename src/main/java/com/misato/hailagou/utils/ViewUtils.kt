/*
 * Measures a view's natural size and loads an image whose URL is built from a stored base prefix.
 */
package com.misato.hailagou.utils

import android.view.View
import android.widget.ImageView

import com.drabera.hnacommon.imageLoader.ImageLoaderHelper
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.misato.hailagou.constant.Constant

object ViewUtils {
    /**
     * 测量宽高
     */
    fun measureWidthHeight(view: View): IntArray {
        val result = IntArray(2)
        // UNSPECIFIED with size 0 lets the view take whatever size its content asks for, ignoring
        // any parent limits.
        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(w, h)
        result[0] = view.measuredWidth
        result[1] = view.measuredHeight
        return result
    }

    /**
     * 加载图片
     */
    fun loadUrlForImage(imageView: ImageView, url: String?, placeholderId: Int) {
        // The stored prefix defaults to empty, and a null url is appended as the text null by
        // Kotlin string concatenation.
        ImageLoaderHelper.getInstance().loadImage(imageView, SettingHelper.getInstance().getString(Constant.KEY_SHARE_ICON_URL, "") + url, placeholderId)
    }
}

/*
 * Shows a live character count for the shop announcement field, written as the current length over
 * a fixed figure of 200. The count is set once when the view is built and then refreshed by a
 * TextWatcher after every edit.
 */
package com.misato.hailagou.ui.shop

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.misato.hailagou.R
import com.misato.hailagou.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_shop_announcement.*

class ShopAnnouncementActivity : BaseActivity() {

    override fun getLayoutResource()=R.layout.activity_shop_announcement

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Seeds the counter before any edit, so 12 prefilled characters show as "12/200字".
        tv_word_number.text=et_shop_announcement.text.length.toString()+"/200字"
        et_shop_announcement.addTextChangedListener( object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // A null Editable falls back to a count of zero.
                s?.let {
                    tv_word_number.text=s.length.toString()+"/200字"
                }?:let{
                    tv_word_number.text="0/200字"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }
}

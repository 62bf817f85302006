/*
 * Shows a fixed list of bank names and returns the tapped one to the screen that started it. Four
 * entries are built in initView and handed to a list adapter. A tap puts the chosen string into a
 * result Intent under KEY_BANK_SELECT_RESULT, sets RESULT_OK and closes the screen.
 */
package com.misato.hailagou.ui.income

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import android.content.Context

import com.misato.hailagou.R
import com.misato.hailagou.adapter.CommonViewHolder
import com.misato.hailagou.adapter.SimpleCommonAdapter
import com.misato.hailagou.ui.base.BaseActivity

import kotlin.properties.Delegates

class BankSelectActivity : BaseActivity() {
    companion object {
        var KEY_BANK_SELECT_RESULT = "key_bank_select_result"
            private set
    }

    override fun getLayoutResource() = R.layout.activity_bank_select

    var datas = arrayListOf<String>()
    /**
     * Delegates.notNull throws IllegalStateException if this is read before initView assigns it.
     */
    var adapter by Delegates.notNull<BankSelectAdapter>()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The range 0..3 is inclusive, so four names are added, with suffixes 0 to 3.
        for (i in 0..3) {
            datas.add("招商银行" + i)
        }
        adapter = BankSelectAdapter(this)
        findViewById<ListView>(R.id.bankListView).adapter = adapter
        adapter.setListData(datas)
        findViewById<ListView>(R.id.bankListView).setOnItemClickListener { parent, view, position, id ->
            val intent = Intent()
            intent.putExtra(KEY_BANK_SELECT_RESULT, datas.get(position))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    class BankSelectAdapter(context: Context) : SimpleCommonAdapter<String>(context) {
        override fun getItemLayout(): Int {
            return R.layout.item_bank_select
        }

        override fun onBindViewHolder(vh: CommonViewHolder, position: Int) {
            // The datas read here is the adapter's own list from SimpleCommonAdapter, filled by
            // setListData, not the activity's property.
            vh.itemView.findViewById<TextView>(R.id.bankSelectName).text = this.datas.get(position)
        }

    }
}

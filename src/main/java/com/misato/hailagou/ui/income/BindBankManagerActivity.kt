/*
 * Lists the user's bound bank cards and links to the bind screen. initView shows the loading view,
 * then attaches BankCardAdapter and a pull-to-refresh listener that calls loadData. loadData asks
 * IncomeApiImpl.bankList for the cards and puts the result into the adapter. The loading view and
 * the refresh spinner share onSuccess: if a refresh is running it is stopped, otherwise the
 * loading view is replaced by the content. Each row shows the bank name, a starred account number,
 * a status label and a background color picked from its position.
 */
package com.misato.hailagou.ui.income

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView

import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.adapter.CommonViewHolder
import com.misato.hailagou.adapter.SimpleCommonAdapter
import com.misato.hailagou.api.impl.IncomeApiImpl
import com.misato.hailagou.extension.addStarForString
import com.misato.hailagou.model.BankModel
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.view.progress.ProgressLayout

import kotlin.properties.Delegates

class BindBankManagerActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_bind_bank_manager

    var adapter by Delegates.notNull<BankCardAdapter>()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ProgressLayout>(R.id.progressLayout).showLoading()
        adapter = BankCardAdapter(this)
        findViewById<ListView>(R.id.bankCardListView).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(resources.getColor(R.color.refresh_color))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Marks the view as refreshing, so that onSuccess stops the spinner instead of
                // calling showContent.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                loadData()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bank_card, menu)
        return true
    }

    /**
     * The add item opens BindBankCardActivity without expecting a result; any other item goes to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menuBankCardAdd -> {
                val intent = Intent(this, BindBankCardActivity::class.java)
                ActivityCompat.startActivity(this, intent, null)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun loadData() {
        IncomeApiImpl.bankList(object : SimpleTXResponce<List<BankModel>>() {
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                // Errors are passed to onLoadDataError from the base screen.
                onLoadDataError()
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }

            override fun onSuccess(model: List<BankModel>) {
                adapter.setCount(model)
                // Which view to settle depends on how the load began: a pulled refresh, or the
                // first load shown by showLoading.
                if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                } else {
                    findViewById<ProgressLayout>(R.id.progressLayout).showContent()
                }
            }
        })
    }

    class BankCardAdapter(context: Context) : SimpleCommonAdapter<BankModel>(context) {
        override fun getItemLayout(): Int {
            return R.layout.item_bank_card
        }

        override fun onBindViewHolder(vh: CommonViewHolder, position: Int) {
            var data = datas[position]
            vh.itemView.findViewById<TextView>(R.id.bankCardName).text = data.bakName
            // The account number is shown through addStarForString rather than as stored.
            vh.itemView.findViewById<TextView>(R.id.bankCardNum).text = data.accountNo.addStarForString()
            var statusTV = vh.itemView.findViewById(R.id.bankCardStatus) as TextView
            // Status 0 and any unknown value share the same label; 1 and 2 each have their own.
            statusTV.text = when (data.status) {
                0 -> "未审核"
                1 -> "已审核"
                2 -> "审核失败"
                else -> "未审核"
            }
            // Card background color alternates by position
            var color = Color.parseColor("#ff7b7b")
            // Even positions take the first color, odd positions divisible by three take the
            // second, and all others keep the default. For example, 0, 2 and 4 take the first, 3
            // and 9 the second, and 1, 5 and 7 keep the default.
            if (position % 2 == 0) {
                color = Color.parseColor("#84ccc9")
            } else if (position % 3 == 0) {
                color = Color.parseColor("#71a8f9")
            }
            // Requires the item layout's background to be a GradientDrawable, otherwise the cast
            // throws ClassCastException. mutate gives this row its own state, so setColor changes
            // this row's drawable only.
            val gd = vh.itemView.background.mutate() as GradientDrawable
            gd.setColor(color)
            vh.itemView.setBackgroundDrawable(gd)

        }

    }
}

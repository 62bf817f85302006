/*
 * Shows a paged list of red packets fetched through IncomeApiImpl, with pull-to-refresh and
 * load-more. initView builds the adapter and wires both triggers to set pageNo and then call
 * loadData. The success callback passes the results, the page number and the total count to the
 * adapter, then picks which view the progress layout shows. pageNo is state shared by the triggers
 * and the callback, so it must be set before each loadData call.
 */
package com.misato.hailagou.ui.income

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.adapter.CommonViewHolder
import com.misato.hailagou.adapter.RefreshByNumbBaseAdapter
import com.misato.hailagou.adapter.SimpleRefreshAdapter
import com.misato.hailagou.api.impl.IncomeApiImpl
import com.misato.hailagou.extension.moneyFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.timeFormat
import com.misato.hailagou.model.RedPacketModel
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.view.progress.ProgressLayout

import kotlin.properties.Delegates

class RedPacketActivity : BaseActivity() {

    /**
     * Delegates.notNull throws if this is read before initView assigns it, so loadData's callback
     * depends on initView having run first.
     */
    var redPacketAdapter: RedPacketAdapter by Delegates.notNull()
    override fun getLayoutResource() = R.layout.activity_red_packet

    /**
     * Page numbers start at 1. onSuccess reads pageNo when the response arrives, not when the
     * request was sent.
     */
    var pageNo = 1
    var pageSize = 10

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ProgressLayout>(R.id.progressLayout).showLoading()
        redPacketAdapter = RedPacketAdapter(this, findViewById(R.id.redPacketListView))
        redPacketAdapter.setLoadNextPageInterface(object : RefreshByNumbBaseAdapter.LoadNextPageInterface {
            override fun loadNextPage(currentNumb: Int) {
                // The adapter supplies the page number it wants next.
                pageNo = currentNumb
                loadData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(resources.getColor(R.color.refresh_color))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setOnRefreshListener {
                    pageNo = 1
                    // Setting this before loading makes onSuccess take its first branch, which
                    // only stops the spinner.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    loadData()
                }
    }

    override fun loadData() {
        IncomeApiImpl.redPacket(pageNo, pageSize, object : SimpleTXResponce<RedPacketModel>() {
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                onLoadDataError()
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }

            override fun onSuccess(model: RedPacketModel) {
                redPacketAdapter.addLoadData(model.result, pageNo, model.totalCount)
                // During a refresh only the spinner is stopped, so the empty or content state is
                // chosen only on other loads; with totalCount 0 on a refresh, the progress layout
                // keeps its current state.
                if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                } else if (model.totalCount == 0) {
                    findViewById<ProgressLayout>(R.id.progressLayout).showEmptyForParent("暂无数据")
                } else {
                    findViewById<ProgressLayout>(R.id.progressLayout).showContent()
                }
            }
        })
    }

    /**
     * Binds each ResultBean into an item_income_detail_layout row.
     */
    class RedPacketAdapter(context: Context, listView: ListView) : SimpleRefreshAdapter<RedPacketModel.ResultBean>(context, listView) {

        override fun getItemLayout(): Int = R.layout.item_income_detail_layout

        override fun onCreateViewHolder(convertView: View): CommonViewHolder {
            return CommonViewHolder(convertView);
        }

        override fun onBindViewHolder(vh: CommonViewHolder, position: Int) {
            var data = listData[position];
            vh.itemView.findViewById<LinearLayout>(R.id.ll_income_detail).setBackgroundResource(R.color.c9)
            // The amount is converted to yuan first, then formatted.
            vh.itemView.findViewById<TextView>(R.id.money).text = data.amount.moneyToYuanFormat().moneyFormat()
            vh.itemView.findViewById<TextView>(R.id.msg).text = data.name
            vh.itemView.findViewById<TextView>(R.id.time).text = data.startTime.timeFormat()

            // Only status codes 0, 1 and 2 have their own labels; any other value, including
            // negatives, shows the last label.
            vh.itemView.findViewById<TextView>(R.id.status).text = when (data.status) {
                0 -> "未使用"
                1 -> "已使用"
                2 -> "已失效"
                else -> "已完成"
            }
        }
    }

}

/*
 * Shows a paged, pull-to-refresh list of withdrawal records, fetched through IncomeApiImpl.flows
 * with the type "withdraw" and a start/end time window. initView connects the adapter's next-page
 * callback and the swipe refresh so that each sets pageNo and then calls loadData. The options
 * menu opens a bottom dialog. The chosen item sets startTime, endTime and title, then reloads from
 * page 1 after a short delay. pageNo, startTime, endTime and title are mutable state shared by all
 * these paths, and loadData reads them when it is called.
 */
package com.misato.hailagou.ui.income

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView

import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.adapter.CommonViewHolder
import com.misato.hailagou.adapter.SimpleRefreshAdapter
import com.misato.hailagou.api.impl.IncomeApiImpl
import com.misato.hailagou.extension.beforeTime
import com.misato.hailagou.extension.moneyFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.timeFormat
import com.misato.hailagou.model.IncomeDetalModel
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.view.BottomDialog
import kotlinx.android.synthetic.main.activity_withdraw_record.*
import kotlin.properties.Delegates

class WithdrawRecordActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_withdraw_record
    var pageNo: Int = 1
    var pageSize = 10
    var title = ""
    /**
     * Both stay 0 until a filter is picked. An endTime of 0 leaves the period open up to now.
     */
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * Delegates.notNull throws if this is read before initView assigns it, so nothing may call
     * loadData earlier.
     */
    var adapter: WithdrawAdapter by Delegates.notNull()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        progressLayout.showLoading()
        adapter = WithdrawAdapter(this, withdrawRecordListView)
        // The adapter passes the page number it wants. That number is stored in pageNo before
        // fetching, because loadData takes the page from pageNo.
        adapter.setLoadNextPageInterface { currentNumb ->
            pageNo = currentNumb
            loadData()
        }

        swipeRefreshLayout.setColorSchemeColors(this.resources.getColor(R.color.refresh_color))
        swipeRefreshLayout.setOnRefreshListener {
            // A refresh restarts at page 1 but keeps whatever startTime and endTime the last
            // filter set.
            pageNo = 1
            swipeRefreshLayout.isRefreshing = true
            loadData()
        }
    }

    override fun loadData() {
        val page = pageNo
        // Both times are sent as decimal strings of the Long values, so with no filter picked the
        // request carries "0" and "0".
        IncomeApiImpl.flows(startTime.toString(), endTime.toString(), "withdraw", pageNo, pageSize, object : SimpleTXResponce<IncomeDetalModel>() {
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                onLoadDataError()
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }

            override fun onSuccess(model: IncomeDetalModel) {
                // Filed under the page this request asked for, even if pageNo has changed since.
                adapter.addLoadData(model.result, page, model.totalCount)
                // During a pull-to-refresh only the spinner is stopped and progressLayout is left
                // alone, so a refresh that returns zero records does not switch to the empty view.
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                } else {
                    // A totalCount of 0 shows the empty placeholder; any other count shows the
                    // list.
                    if (model.totalCount == 0) {
                        progressLayout.showEmptyForParent("暂无数据")
                    } else {
                        progressLayout.showContent()
                    }
                }
            }
        })
    }

    class WithdrawAdapter(context: Context, listView: ListView) : SimpleRefreshAdapter<IncomeDetalModel.ResultBean>(context, listView) {
        override fun getItemLayout(): Int = R.layout.item_income_detail_layout

        override fun onBindViewHolder(vh: CommonViewHolder, position: Int) {
            val data = listData[position]
            // The amount is converted to yuan, formatted, and prefixed with a minus sign so it
            // reads as money going out.
            vh.itemView.findViewById<TextView>(R.id.money).text = "-" + (data.amount.moneyToYuanFormat().moneyFormat())
            vh.itemView.findViewById<TextView>(R.id.msg).text = "提现至 微信钱包"
            vh.itemView.findViewById<TextView>(R.id.time).text = timeFormat(data.gmtCreate)
            // Codes 1 and 2 map to success and failure; 0 and any unrecognised code both display
            // as still in progress.
            vh.itemView.findViewById<TextView>(R.id.status).text = when (data.status) {
                0 -> "提现中"
                1 -> "提现成功"
                2 -> "提现失败"
                else -> "提现中"
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_income_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the filter item is handled here; any other item goes to the superclass.
        if (item?.itemId == R.id.menuIncomeDetail) {
            doFilter()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun doFilter() {
        BottomDialog(this).show(arrayListOf("近7天提现", "近30天提现", "1个月前提现"), object : BottomDialog.OnItemClickListener {
            override fun onItemClick(itemPosition: Int) {
                // The three choices call beforeTime with 7, 30 and 180, matching their labels; an
                // unexpected position falls back to the 7-day option.
                when (itemPosition) {
                    0 -> {
                        startTime = beforeTime(7)
                        title = "近7天提现记录"
                    }
                    1 -> {
                        startTime = beforeTime(30)
                        title = "近30天提现记录"
                    }
                    2 -> {
                        startTime = beforeTime(180)
                        title = "1月前提现记录"
                    }
                    else -> {
                        startTime = beforeTime(7)
                        title = "近7天提现记录"
                    }
                }
                // Only the third option sets an end: for example, it spans beforeTime(180) to
                // beforeTime(30). The others reset endTime to 0, so an earlier bounded window does
                // not carry over.
                endTime = if (itemPosition == 2) beforeTime(30) else 0
                // After 350 ms, the title, the loading state, the page reset and the reload all
                // run together in one posted block.
                progressLayout.postDelayed({
                    tvTitle.text = title
                    progressLayout.showLoading()
                    pageNo = 1
                    loadData()
                }, 350)
            }
        })
    }
}

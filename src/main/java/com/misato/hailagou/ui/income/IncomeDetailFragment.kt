/*
 * Shows a paged list of either withdrawal or income records over a chosen time window. The tab
 * type is read from the fragment arguments in initData, and the window changes through EventBus
 * filter events, which set startTime, endTime and title before changeTypeData resets to page 1 and
 * reloads. loadData sends the window, type and page to IncomeApiImpl.flows and hands each result
 * page to the inner adapter, which asks for further pages through its load-next-page callback.
 * Registration on EventBus lasts only from onStart to onStop.
 */
package com.misato.hailagou.ui.income

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.adapter.CommonViewHolder
import com.misato.hailagou.adapter.SimpleRefreshAdapter
import com.misato.hailagou.api.impl.IncomeApiImpl
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.beforeTime
import com.misato.hailagou.extension.moneyFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.timeFormat
import com.misato.hailagou.model.IncomeDetalModel
import com.misato.hailagou.ui.base.BaseFragment
import de.greenrobot.event.EventBus
import kotlin.properties.Delegates

class IncomeDetailFragment : BaseFragment() {

    override fun getLayoutResource() = R.layout.fragment_income_detail
    /**
     * Stays withdraw until initData reads the tab argument; the adapter also reads it for each
     * row's sign and message.
     */
    var currentType = TYPE_OUTLAY      //当前模块  支出withdraw   收入income
    /**
     * Delegates.notNull makes any read before initView assigns the adapter throw
     * IllegalStateException.
     */
    var adapter : IncomeDetailAdapter by Delegates.notNull()
    /**
     * Pages start at 1; pull-to-refresh and changeTypeData reset it to 1, and the adapter's
     * callback sets it to the page it wants next.
     */
    var pageNo = 1
    var pageSize = 10
    var title = ""
    /**
     * The window starts 7 days back, matching the "近7天" title set in initData. An endTime of 0
     * leaves the window open up to now.
     */
    var startTime = beforeTime(7)
    var endTime = 0L

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        progressLayout.showLoading()
        adapter = IncomeDetailAdapter(activity as Context, rootView.findViewById<ListView>(R.id.incomeDetailListView))
        rootView.findViewById<ListView>(R.id.incomeDetailListView).adapter = adapter
        // pageNo must be stored before loadData, because loadData reads the field rather than
        // taking the page as an argument.
        adapter.setLoadNextPageInterface { currentNumb ->
            pageNo = currentNumb
            loadData()
        }
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(resources.getColor(R.color.refresh_color))
        rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            pageNo = 1
            // Setting isRefreshing here is what onSuccess later checks to decide whether to stop
            // the spinner or switch progressLayout.
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            loadData()
        }
    }

    override fun initData() {
        currentType = arguments.getString(KEY_TAB_TYPE, TYPE_OUTLAY)
        // Any tab value other than withdraw gets the income title here.
        title = if (currentType == TYPE_OUTLAY) "近7天支出明细" else "近7天收入明细"
        rootView.findViewById<TextView>(R.id.tvTitle).text = title
        super.initData()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: CommonEvent) {
        when (event.type) {
            EventTypeConstant.INCOME_FILTER_WEEK -> {
                startTime = beforeTime(7)
                endTime = 0L
                // For a type matching neither constant, the title keeps its previous text, unlike
                // INCOME_FILTER_ALL, which falls back to the income wording.
                if (currentType == TYPE_OUTLAY) {
                    title = "近7天支出明细"
                } else if (currentType == TYPE_INCOME) {
                    title = "近7天收入明细"
                }
                changeTypeData()
            }
            EventTypeConstant.INCOME_FILTER_MONTH -> {
                startTime = beforeTime(30)
                endTime = 0L
                if (currentType == TYPE_OUTLAY) {
                    title = "近30天支出明细"
                } else if (currentType == TYPE_INCOME) {
                    title = "近30天收入明细"
                }
                changeTypeData()
            }
            EventTypeConstant.INCOME_FILTER_BEFORE_MONTH -> {
                // From 180 days back up to a month ago.
                startTime = beforeTime(180)
                endTime = beforeTime(30)
                if (currentType == TYPE_OUTLAY) {
                    title = "1月前支出明细"
                } else if (currentType == TYPE_INCOME) {
                    title = "1月前收入明细"
                }
                changeTypeData()
            }
            EventTypeConstant.INCOME_FILTER_ALL -> {
                // Both bounds go to the request as the string "0".
                startTime = 0L
                endTime = 0L
                title = if (currentType == TYPE_OUTLAY) "全部支出明细" else "全部收入明细"
                changeTypeData()
            }
        }
    }

    fun changeTypeData() {
        // Each event posts its own runnable, so two filter events within 300 ms both run; each
        // reloads page 1 with whichever window was set last, because the fields are read when the
        // runnable runs.
        rootView.postDelayed({
            rootView.findViewById<TextView>(R.id.tvTitle).text = title
            pageNo = 1
            rootView.findViewById<ListView>(R.id.incomeDetailListView).smoothScrollToPosition(0)
            progressLayout.showLoading()
            loadData()
        }, 300)

    }

    override fun loadData() {
        val page = pageNo
        IncomeApiImpl.flows(startTime.toString(), endTime.toString(), currentType,"1", pageNo, pageSize, object : SimpleTXResponce<IncomeDetalModel>() {
            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                onLoadDataError()
            }

            override fun onSuccess(model: IncomeDetalModel) {
                super.onSuccess(model)
                // Filed under the page this request asked for, even if pageNo has changed since.
                adapter.addLoadData(model.result, page, model.totalCount)
                // After a pull-to-refresh only the spinner is stopped and progressLayout is left
                // as it was, so a refresh that returns totalCount 0 does not show the empty view.
                if (rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                } else {
                    // This check runs for every page, not only the first; any nonzero totalCount
                    // shows the content.
                    if(model.totalCount==0){
                        progressLayout.showEmpty("暂无记录")
                    }else {
                        progressLayout.showContent()
                    }
                }
            }
        })
    }

    /**
     * Being inner lets rows read currentType, so each row follows the type current when it is
     * bound.
     */
    inner class IncomeDetailAdapter(context: Context, listView: ListView) : SimpleRefreshAdapter<IncomeDetalModel.ResultBean>(context, listView) {

        override fun onBindViewHolder(vh: CommonViewHolder, position: Int) {
            val data = listData[position]
            // The amount passes through moneyToYuanFormat and then moneyFormat, prefixed with "-"
            // for withdrawals and "+" for income.
            vh.itemView.findViewById<TextView>(R.id.money).text = "${if (currentType == TYPE_OUTLAY) "-" else "+"}${data.amount.moneyToYuanFormat().moneyFormat()}"
            vh.itemView.findViewById<TextView>(R.id.msg).text = if (currentType == TYPE_OUTLAY) "提现至 微信钱包" else "订单收入,订单编号:${data.orderNo}"
            vh.itemView.findViewById<TextView>(R.id.time).text = data.gmtCreate.timeFormat()
            // The status view is hidden on every row.
            vh.itemView.findViewById<TextView>(R.id.status).visibility = View.GONE

        }


        override fun getItemLayout() = R.layout.item_income_detail_layout

    }

    companion object {
        /**
         * These values are both the type sent to IncomeApiImpl.flows and the value expected under
         * KEY_TAB_TYPE in the arguments.
         */
        val TYPE_OUTLAY = "withdraw"
        val TYPE_INCOME = "income"
        val KEY_TAB_TYPE = "tab_type"
    }
}

/*
 * Shows one of three shop reports, picked by an integer "status" argument: visitor statistics (0),
 * order counts (1) or revenue and income (2). initView shapes the shared layout for that mode and
 * creates the one list adapter it needs, then initData/loadData calls the matching ReportApi
 * request, whose callback fills the two header counters and, in modes 0 and 1, the ranking list. A
 * CommonEvent of DATA_REPORT_TYPE changes the period in "type" and reloads through the same path,
 * but only while the fragment is between onStart and onStop. In mode 2 the withdraw button checks
 * the last loaded income against a minimum before opening the withdraw screen.
 */
package com.misato.hailagou.ui.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.drabera.hnacommon.adapter.SimpleTXAdapter
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ReportApiImpl
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.moneyFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.model.CountsModel
import com.misato.hailagou.model.IncomeChartModel
import com.misato.hailagou.model.ShopStatisticModel
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseFragment
import com.misato.hailagou.ui.income.IncomeDetailActivity
import com.misato.hailagou.ui.income.WithdrawActivity
import com.misato.hailagou.ui.setting.SafetyVerificationActivity
import com.misato.hailagou.ui.shop.AutonymActivity
import com.misato.hailagou.utils.MaterialDialogUtils

import de.greenrobot.event.EventBus

import org.jetbrains.anko.startActivity

import kotlin.properties.Delegates

class DataReportFragment : BaseFragment() {
    /**
     * Report mode read from the arguments in initView; loadData and the event handler branch on
     * it, and any value other than 0, 1 or 2 loads nothing.
     */
    var status = 0
    /**
     * Period in days sent to every report request and shown in the list title; starts at "7" and
     * is replaced by the string carried in a DATA_REPORT_TYPE event.
     */
    var type = "7"

    /**
     * Assigned only when status is 0 (and countsAdapter only when it is 1); reading either before
     * assignment throws IllegalStateException, so each mode must touch only its own adapter.
     */
    var shopStatisticAdapter: ShopStatisticAdapter by Delegates.notNull()
    var countsAdapter: CountsAdapter by Delegates.notNull()

    /**
     * Each model is set only in its request's onSuccess, so it stays unreadable until that request
     * first succeeds.
     */
    var shopStatisticModel: ShopStatisticModel by Delegates.notNull()
    var countsModel: CountsModel by Delegates.notNull()
    /**
     * Read by the withdraw click handler, so a click before chart() has succeeded throws
     * IllegalStateException.
     */
    var incomeChartModel: IncomeChartModel by Delegates.notNull()

    override fun getLayoutResource(): Int {
        return R.layout.fragment_data_report
    }

    /**
     * Both header blocks view_data_1 and view_data_2 contain views with the same inner ids, so
     * every lookup goes through the block first to reach the right one.
     */
    override fun initView(savedInstanceState: Bundle?) {
        rootView.findViewById<View>(R.id.view_data_1).findViewById<ImageView>(R.id.iv_data_icon).setImageResource(R.mipmap.ic_point_green)
        rootView.findViewById<View>(R.id.view_data_2).findViewById<ImageView>(R.id.iv_data_icon).setImageResource(R.mipmap.ic_point_yollow)

        // The loading state stays until a request callback calls showContent or showEmpty.
        progressLayout.showLoading()

        // The "!!" makes a fragment created without arguments throw here; a missing key falls back
        // to mode 0.
        status = arguments!!.getInt(DATA_REPORT_STATUS, 0)

        when (status) {
            0 -> {
                rootView.findViewById<LinearLayout>(R.id.ll_data_layout).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.ll_revenue_layout).visibility = View.GONE

                rootView.findViewById<View>(R.id.view_data_1).findViewById<TextView>(R.id.tv_data_title).text = "访客人数"
                rootView.findViewById<View>(R.id.view_data_2).findViewById<TextView>(R.id.tv_data_title).text = "浏览次数"

                // Uses the default period, because no event has arrived yet; for "7" the title
                // reads with 7 days.
                rootView.findViewById<TextView>(R.id.tv_data_list_title).text = "近${type}天访客排行榜"

                shopStatisticAdapter = ShopStatisticAdapter(getActivity() as Context)
                rootView.findViewById<ListView>(R.id.lv_data_report).adapter = shopStatisticAdapter
            }
            1 -> {
                rootView.findViewById<LinearLayout>(R.id.ll_data_layout).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.ll_revenue_layout).visibility = View.GONE

                rootView.findViewById<View>(R.id.view_data_1).findViewById<TextView>(R.id.tv_data_title).text = "付款订单"
                rootView.findViewById<View>(R.id.view_data_2).findViewById<TextView>(R.id.tv_data_title).text = "成功订单"

                rootView.findViewById<TextView>(R.id.tv_data_list_title).text = "近${type}天订排行榜"

                countsAdapter = CountsAdapter(getActivity() as Context)
                rootView.findViewById<ListView>(R.id.lv_data_report).adapter = countsAdapter
            }
            // Revenue mode hides the list block, so it creates no adapter and sets no list title.
            2 -> {
                rootView.findViewById<LinearLayout>(R.id.ll_data_layout).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.ll_revenue_layout).visibility = View.VISIBLE

                rootView.findViewById<View>(R.id.view_data_1).findViewById<TextView>(R.id.tv_data_title).text = "总销售额"
                rootView.findViewById<View>(R.id.view_data_2).findViewById<TextView>(R.id.tv_data_title).text = "利润收入"
            }
        }
    }

    override fun initData() {
        loadData()
    }

    /**
     * Called by initData and again by each period event, so a reload replaces the counters and
     * list with the result for the current "type".
     */
    override fun loadData() {
        when (status) {
            0 -> {
                shopStatistic()
            }
            1 -> {
                counts()
            }
            2 -> {
                chart()
            }
        }
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        rootView.findViewById<LinearLayout>(R.id.ll_data_income).singleClick {
            val activity = getActivity()
            if (activity != null) {
                ActivityCompat.startActivity(activity, Intent(activity, IncomeDetailActivity::class.java), null)
            }
        }

        // Checks run in a fixed order and only the first failing one shows its dialog: amount
        // above the minimum, then a bound mobile number, then identifyStatus equal to 2, and only
        // then the withdraw screen opens.
        rootView.findViewById<LinearLayout>(R.id.ll_data_withdraw_deposit).singleClick {
            // a minimum amount of 0 means none is configured, so 20 yuan (2000 fen) is used instead
            if (incomeChartModel.income <= (if (incomeChartModel.minAmount == 0) 2000 else incomeChartModel.minAmount)) {
                // Formats the same limit used in the comparison, so the dialog quotes the figure
                // that was actually enforced.
                val min = moneyToYuanFormat(if (incomeChartModel.minAmount == 0) 2000 else incomeChartModel.minAmount).moneyFormat()
                MaterialDialogUtils.showTipDialog(getActivity() as Activity, "亲，提现金额必须大于${min}元哦~", null, false, null, "确定", null, null)
            } else if (!LocalUserManager.getIsMobile()) {
                MaterialDialogUtils.showTipDialog(getActivity() as Activity,
                        "未绑定手机号,是否绑定", null, false, null, "是", null) {
                    (getActivity() as Context).startActivity<SafetyVerificationActivity>(SafetyVerificationActivity.TYPE to 2)
                }
            } else if (2 != LocalUserManager.getLocalUser().identifyStatus) {
                MaterialDialogUtils.showTipDialog(getActivity() as Activity,
                        "店铺未成功实名认证,是否去认证", null, false, null, "是", null) {
                    val activity = getActivity()
                    if (activity != null) {
                        ActivityCompat.startActivity(activity, Intent(activity, AutonymActivity::class.java), null)
                    }
                }
            } else {
                (getActivity() as Context).startActivity<WithdrawActivity>(WithdrawActivity.MIN_AMOUNT to incomeChartModel.minAmount)
            }
        }
    }

    /**
     * Greenrobot EventBus finds this handler by its onEventMainThread name and runs it on the main
     * thread, so the views can be changed directly.
     */
    fun onEventMainThread(event: CommonEvent) {
        if (event.type == EventTypeConstant.DATA_REPORT_TYPE) {
            // The cast throws ClassCastException if a DATA_REPORT_TYPE event carries anything but
            // a String.
            type = event.bundle as String
            progressLayout.showLoading()

            // Only the list modes carry a period in their title; mode 2 just reloads.
            when (status) {
                0 -> {
                    rootView.findViewById<TextView>(R.id.tv_data_list_title).text = "近${type}天访客排行榜"
                }
                1 -> {
                    rootView.findViewById<TextView>(R.id.tv_data_list_title).text = "近${type}天订排行榜"
                }
            }

            loadData()
        }
    }


    /**
     * Fetches visitor statistics for the current period, puts visitor and view counts in the two
     * headers, and fills the ranking list or shows the empty state.
     */
    fun shopStatistic() {
        ReportApiImpl.shopStatistic(type, object : SimpleTXResponce<ShopStatisticModel>() {
            override fun onSuccess(model: ShopStatisticModel) {
                super.onSuccess(model)

                shopStatisticModel = model
                // The header counters are written before the empty check, so they update even when
                // the ranking list is empty.
                rootView.findViewById<View>(R.id.view_data_1).findViewById<TextView>(R.id.tv_data_data).text = shopStatisticModel.visitUserCount.toString()
                rootView.findViewById<View>(R.id.view_data_2).findViewById<TextView>(R.id.tv_data_data).text = shopStatisticModel.viewTimes.toString()

                // An empty list shows the empty state and leaves the adapter holding the rows from
                // any earlier period.
                if (shopStatisticModel.auctionVisitUserCountList.size == 0) {
                    progressLayout.showEmpty("暂无相关记录")
                } else {
                    shopStatisticAdapter.setListData(shopStatisticModel.auctionVisitUserCountList)
                    shopStatisticAdapter.notifyDataSetChanged()
                    progressLayout.showContent()
                }
            }

            // Adds nothing to the base handling and touches no views, so the counters keep
            // whatever an earlier success wrote.
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })
    }

    /**
     * Same flow as shopStatistic for order data: paid and completed counts go in the headers and
     * rankingList feeds countsAdapter.
     */
    fun counts() {
        ReportApiImpl.counts(type, object : SimpleTXResponce<CountsModel>() {
            override fun onSuccess(model: CountsModel) {
                super.onSuccess(model)

                countsModel = model
                rootView.findViewById<View>(R.id.view_data_1).findViewById<TextView>(R.id.tv_data_data).text = countsModel.payCount.toString()
                rootView.findViewById<View>(R.id.view_data_2).findViewById<TextView>(R.id.tv_data_data).text = countsModel.endCount.toString()

                if (countsModel.rankingList.size == 0) {
                    progressLayout.showEmpty("暂无相关记录")
                } else {
                    countsAdapter.setListData(countsModel.rankingList)
                    countsAdapter.notifyDataSetChanged()
                    progressLayout.showContent()
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })
    }

    /**
     * Fetches revenue and income, shows both through moneyToYuanFormat and moneyFormat, and stores
     * the model that the withdraw check reads; this mode has no list and so no empty state.
     */
    fun chart() {
        ReportApiImpl.chart(type, object : SimpleTXResponce<IncomeChartModel>() {
            override fun onSuccess(model: IncomeChartModel) {
                super.onSuccess(model)

                incomeChartModel = model
                rootView.findViewById<View>(R.id.view_data_1).findViewById<TextView>(R.id.tv_data_data).text = moneyToYuanFormat(incomeChartModel.revenue).moneyFormat()
                rootView.findViewById<View>(R.id.view_data_2).findViewById<TextView>(R.id.tv_data_data).text = moneyToYuanFormat(incomeChartModel.income).moneyFormat()
                progressLayout.showContent()
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means period events sent while the
        // fragment is stopped are never received, so it keeps its old period until another event
        // arrives.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Key for the integer report mode that initView reads from the fragment arguments.
         */
        val DATA_REPORT_STATUS = "data_report_status"
    }

    /**
     * Binds visitor ranking rows: the auction name goes on the left and its visitor count on the
     * right.
     */
    class ShopStatisticAdapter(context: Context) : SimpleTXAdapter<ShopStatisticModel.AuctionVisitUserCountListBean, DataReportHolder>(context) {
        override fun getItemLayout(): Int {
            return R.layout.item_data_report
        }

        override fun onCreateViewHolder(convertView: View): DataReportHolder {
            return DataReportHolder(convertView)
        }

        override fun onBindViewHolder(viewHolder: DataReportHolder, position: Int) {
            val data = listData.get(position)

            // Positions 0, 1 and 2 each get their own background (c1, c1_1, c1_2) with c9 text,
            // and every later row gets a c9 background with c3 text, so the top three stand out.
            when (position) {
                0 -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c1)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c9))
                    // The 14f text size is set only for the first row; the other branches leave
                    // the size as the recycled row already has it.
                    viewHolder.tvDataItemTitle.textSize = 14f
                    viewHolder.tvDataItemTitle.text = data.auctionName
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemContent.textSize = 14f
                    viewHolder.tvDataItemContent.text = data.count.toString()
                }
                1 -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c1_1)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemTitle.text = data.auctionName
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemContent.text = data.count.toString()
                }
                2 -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c1_2)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemTitle.text = data.auctionName
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemContent.text = data.count.toString()
                }
                else -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c9)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c3))
                    viewHolder.tvDataItemTitle.text = data.auctionName
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c3))
                    viewHolder.tvDataItemContent.text = data.count.toString()
                }
            }
        }
    }

    /**
     * Binds order ranking rows, showing each entry's keyTime and its dataCount with the same
     * top-three colouring as ShopStatisticAdapter.
     */
    class CountsAdapter(context: Context) : SimpleTXAdapter<CountsModel.RankingListBean, DataReportHolder>(context) {
        override fun getItemLayout(): Int {
            return R.layout.item_data_report
        }

        override fun onCreateViewHolder(convertView: View): DataReportHolder {
            return DataReportHolder(convertView)
        }

        override fun onBindViewHolder(viewHolder: DataReportHolder, position: Int) {
            val data = listData.get(position)

            when (position) {
                0 -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c1)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemTitle.textSize = 14f
                    viewHolder.tvDataItemTitle.text = data.keyTime
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemContent.textSize = 14f
                    viewHolder.tvDataItemContent.text = data.dataCount.toString()
                }
                1 -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c1_1)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemTitle.text = data.keyTime
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemContent.text = data.dataCount.toString()
                }
                2 -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c1_2)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemTitle.text = data.keyTime
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c9))
                    viewHolder.tvDataItemContent.text = data.dataCount.toString()
                }
                else -> {
                    viewHolder.llDataItemLayout.setBackgroundResource(R.color.c9)
                    viewHolder.tvDataItemTitle.setTextColor(mContext.resources.getColor(R.color.c3))
                    viewHolder.tvDataItemTitle.text = data.keyTime
                    viewHolder.tvDataItemContent.setTextColor(mContext.resources.getColor(R.color.c3))
                    viewHolder.tvDataItemContent.text = data.dataCount.toString()
                }
            }
        }
    }

    /**
     * Looks up the three row views once per inflated item_data_report layout; the casts throw if
     * an id is missing or has another view type.
     */
    class DataReportHolder(view: View) {
        var llDataItemLayout: LinearLayout = view.findViewById<View>(R.id.ll_data_item_layout) as LinearLayout
        var tvDataItemTitle: TextView = view.findViewById<View>(R.id.tv_data_item_title) as TextView
        var tvDataItemContent: TextView = view.findViewById<View>(R.id.tv_data_item_content) as TextView
    }
}

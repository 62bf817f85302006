/*
 * Shows one status-filtered page of the seller's goods in a paged list and lets the user open,
 * edit, share, pin, shelve or remove each item, alone or in a batch. initView reads the status and
 * wires pull-to-refresh. initData builds the inner adapter, whose next-page callback sets pageNo
 * and calls loadData. onResume and becoming visible call refreshData. Batch mode arrives as
 * CommonEvent posts over EventBus, and showCheckModel changes isCheckModel, isEnableNextFlag and
 * every row's check flags together. Each server-side change ends by reloading from page 1, with a
 * page size that covers the rows already shown.
 */
package com.misato.hailagou.ui.commodity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.fragment.TXFragment
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.drabera.hnacommon.utils.DisplayUtil
import com.drabera.share.ShareHelper
import com.misato.hailagou.R
import com.misato.hailagou.adapter.RefreshByNumbBaseAdapter
import com.misato.hailagou.api.impl.CommodityApiImpl
import com.misato.hailagou.api.manager.ApiManager
import com.misato.hailagou.constant.Constant
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.model.AuctionListModel
import com.misato.hailagou.model.ShareModel
import com.misato.hailagou.ui.base.h5.H5Activity
import com.misato.hailagou.ui.base.h5.H5Constant
import com.misato.hailagou.utils.DialogUtils
import com.misato.hailagou.utils.ViewUtils
import com.misato.hailagou.view.progress.ProgressLayout

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import de.greenrobot.event.EventBus

import kotlin.properties.Delegates

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.ctx
import org.jetbrains.anko.toast

/**
 * initView must run before initData, and initData before any method that reads
 * commodityListAdapter, because the notNull delegate throws IllegalStateException when it is read
 * before it is assigned.
 */
class CommodityListFragment : TXFragment() {

    /**
     * Holds the most recent auctionList response; only its result list and totalCount are read,
     * both in loadData.
     */
    var commodityList: AuctionListModel ?= null
    /**
     * While true, tapping a row flips its isChecked instead of navigating; only showCheckModel
     * assigns it.
     */
    var isCheckModel: Boolean = false
    /**
     * Set at the end of initView so lazyLoad never touches rootView before the views exist.
     */
    var isPrepared: Boolean = false
    var popupWindow: PopupWindow? = null
    /**
     * pageNo and pageSize are sent as strings to auctionList; refreshData widens pageSize to the
     * current row count, and pull-to-refresh puts it back to 20.
     */
    var pageNo = 1
    var pageSize = 20
    /**
     * Sent as the list filter and also picks the popup mode in the adapter: 0 shows the up-shelf
     * action and 1 the down-shelf action.
     */
    var status = 1
    /**
     * Gate for loadData: showCheckModel(true) clears it, so batch mode issues no list requests.
     * The shelve and remove callbacks set it back before they reload.
     */
    var isEnableNextFlag = true
    var commodityListAdapter: CommodityListAdapter by Delegates.notNull()
    // Picasso holds its target weakly, so the share icon's target is kept here until it answers.
    var shareTarget: Target? = null

    override fun getContentView(): Int {
        return R.layout.fragment_commodity_list
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, so a present arguments bundle without
     * COMMODITY_STATUS gives status 0, while no bundle at all keeps the default 1.
     */
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.apply {
            status = getInt(COMMODITY_STATUS)
        }
        // The loading view stays up until the first loadData answers with content, an empty view
        // or an error.
        rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
            (this as ProgressLayout).showLoading()
        }
        rootView.findViewById<View>(R.id.pullRefreshLayout).apply {
            (this as SwipeRefreshLayout).setOnRefreshListener {
                pageNo = 1
                pageSize = 20
                loadData()
            }
        }
        isPrepared = true
    }

    override fun initEvents(savedInstanceState: Bundle?) {
        rootView.findViewById<View>(R.id.list_view).apply {
            (this as ListView).setOnItemClickListener { adapterView, view, pos, _ ->
                val auctionBean = commodityListAdapter.listData[pos]
                if (isCheckModel) {
                    auctionBean.isChecked = !auctionBean.isChecked
                    commodityListAdapter.notifyDataSetChanged()
                } else {
                    // Rows with status 2, which the adapter draws with the invalid cover, cannot
                    // be opened; the user is offered removal instead. Other rows open the H5
                    // detail page, with auctionId in the query and also passed as an argument.
                    if (auctionBean.status != 2) {
                        activity.apply {
                            H5Activity.gotoH5ByUrl(this, "商品详情",
                                    "${ApiManager.sBaseURL}/page/prodetailafterapp?pid=${auctionBean.auctionId}", auctionBean.auctionId)
                        }
                    } else {
                        activity.apply {
                            DialogUtils.showEnter(this, null, "该商品已失效,是否删除商品") {
                                remove(auctionBean.auctionId.toString())
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?, intentData: Bundle?) {
        activity.apply {
            // The adapter is bound to the fragment's ListView. Its next-page callback passes the
            // requested page number, and the request reuses the current pageSize, so after a
            // widened refresh each later page has that wider size.
            commodityListAdapter = CommodityListAdapter(this, rootView.findViewById(R.id.list_view) as ListView)
        }
        commodityListAdapter.setLoadNextPageInterface {
            pageNo = it
            loadData()
        }
    }

    /**
     * The only path to the list endpoint. On success it stops the pull spinner, stores the model,
     * gives the rows with pageNo and totalCount to the adapter and shows content, or shows the
     * empty view when the result has zero items. After either outcome it leaves batch mode. Errors
     * go to onLoadDataError.
     */
    fun loadData() {
        if (isEnableNextFlag) {
            CommodityApiImpl.auctionList(LocalUserManager.getSellerId().toString(), pageNo.toString(), pageSize.toString(), status.toString(), object : SimpleTXResponce<AuctionListModel>() {
                override fun onSuccess(model: AuctionListModel) {
                    if (rootView.findViewById<View>(R.id.pullRefreshLayout).run { (this as SwipeRefreshLayout).isRefreshing }) {
                        rootView.findViewById<View>(R.id.pullRefreshLayout).apply { (this as SwipeRefreshLayout).isRefreshing = false }
                    }
                    commodityList = model
                    // A null result list also takes this branch, because the null from the safe
                    // call is not equal to 0. The totalCount!! in the next line throws when the
                    // response has no totalCount.
                    if (commodityList?.result?.size != 0) {
                        commodityListAdapter.addLoadData(commodityList?.result, pageNo, commodityList?.totalCount!!)
                        commodityListAdapter.notifyDataSetChanged()
                        rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                            (this as ProgressLayout).showContent()
                        }
                    } else {
                        rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                            (this as ProgressLayout).setEmptyView("暂无数据")
                        }
                    }
                    // Runs after every successful load, so any checks made before the reload are
                    // cleared and isEnableNextFlag is true again.
                    showCheckModel(false)
                }

                override fun onError(errorException: TXBaseException, errorMsg: String?) {
                    onLoadDataError()
                }

                override fun onFinish(task: NetworkTask): Boolean {
                    return checkContext(true)
                }
            })
        } else {
            // Leaves a batch mode that the host has ended; while the host is in it, resuming or
            // paging keeps the mode and its checks.
            if (!(activity as CommodityManageActivity).isOpen) showCheckModel(false)
            // No request is made on this branch; the rows already loaded are shown again as they
            // are.
            rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                (this as ProgressLayout).showContent()
            }
        }
    }

    /**
     * Reloads from page 1 with enough rows to replace the list in one request. For example, 12
     * loaded rows give pageSize 20, and 45 loaded rows give pageSize 45. The names inside apply
     * resolve to the fragment's fields, since the layout view has no such members.
     */
    fun refreshData() {
        rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
            (this as ProgressLayout).showLoading()
            pageSize = if (commodityListAdapter.listData.size <= 20) {
                20
            } else {
                commodityListAdapter.listData.size
            }
            pageNo = 1
        }
        loadData()
    }

    /**
     * Needs both conditions, because the visibility hint can change before initView has run.
     */
    fun lazyLoad() {
        if (userVisibleHint && isPrepared) {
            refreshData()
        }
    }

    /**
     * Registration follows visibility, so only the page the user sees reacts to batch events from
     * the host. Becoming visible also triggers a refresh through lazyLoad.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        println("obj=${this}  isVisibleToUser=$isVisibleToUser")
        if (isVisibleToUser) {
            EventBus.getDefault().register(this@CommodityListFragment)
            lazyLoad()
        } else {
            EventBus.getDefault().unregister(this@CommodityListFragment)
        }
    }

    /**
     * Reloads on every resume, for example on return from the editor or the H5 page started here,
     * whether or not this page is the visible one.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun onDestroy() {
        // The visible page gets no setUserVisibleHint(false) when its activity finishes.
        EventBus.getDefault().unregister(this@CommodityListFragment)
        super.onDestroy()
    }

    /**
     * 在主线程中处理事件
     */
    fun onEventMainThread(event: CommonEvent) {
        // SELECT_ALL casts the event bundle to Boolean, so a sender that puts anything else there
        // causes a ClassCastException. Event types not listed here are ignored.
        when (event.type) {
            EventTypeConstant.BATCH_MANAGE -> {
                showCheckModel(true)
            }
            EventTypeConstant.CANCEL_BATCH_MANAGE -> {
                showCheckModel(false)
            }
            EventTypeConstant.BATCH_MANAGE_SELECT_ALL -> {
                selectAll(event.bundle as Boolean)
            }
            EventTypeConstant.BATCH_MANAGE_DELETE -> {
                deleteSelected()
            }
            EventTypeConstant.BATCH_MANAGE_XJ -> {
                xjSelected()
            }
            EventTypeConstant.BATCH_MANAGE_SJ -> {
                sjSelected()
            }
            else -> {

            }
        }
    }

    /**
     * Joins the selected ids with commas, so ids 11, 12 and 13 become "11,12,13".
     * CANCEL_BATCH_MANAGE_AFTER is posted before the request goes out. With nothing selected,
     * nothing is posted and batch mode stays on.
     */
    fun deleteSelected() {
        var ids = ""
        val list = getSelectedItem()
        if (list.size != 0) {
            for (i in 0..list.size - 1) {
                ids += "${list[i].auctionId}"
                if (i != list.size - 1) {
                    ids += ","
                }
            }
            EventBus.getDefault().post(CommonEvent(EventTypeConstant.CANCEL_BATCH_MANAGE_AFTER))
            remove(ids)
        }
    }

    /**
     * Same id joining and event as deleteSelected, but the request takes the selected goods off
     * the shelf.
     */
    fun xjSelected() {
        var ids = ""
        val list = getSelectedItem()
        if (list.size != 0) {
            for (i in 0..list.size - 1) {
                ids += "${list[i].auctionId}"
                if (i != list.size - 1) {
                    ids += ","
                }
            }
            EventBus.getDefault().post(CommonEvent(EventTypeConstant.CANCEL_BATCH_MANAGE_AFTER))
            shelveDown(ids)
        }
    }

    /**
     * Same id joining and event as deleteSelected, but the request puts the selected goods on the
     * shelf.
     */
    fun sjSelected() {
        var ids = ""
        val list = getSelectedItem()
        if (list.size != 0) {
            for (i in 0..list.size - 1) {
                ids += "${list[i].auctionId}"
                if (i != list.size - 1) {
                    ids += ","
                }
            }
            EventBus.getDefault().post(CommonEvent(EventTypeConstant.CANCEL_BATCH_MANAGE_AFTER))
            shelveUp(ids)
        }
    }

    /**
     * Rows with status 2 are left out even when checked; selectAll checks them too, so they are
     * filtered out here.
     */
    fun getSelectedItem(): ArrayList<AuctionListModel.ResultBean> {
        val list = ArrayList<AuctionListModel.ResultBean>()
        for (i in commodityListAdapter.listData) {
            if (i.isChecked && i.status != 2) {
                list.add(i)
            }
        }
        return list
    }

    /**
     * Stops the pull spinner and shows the error view. Retry shows loading and repeats loadData
     * with the same pageNo and pageSize.
     */
    fun onLoadDataError() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.pullRefreshLayout).isRefreshing = false
        rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
            (this as ProgressLayout).showError(View.OnClickListener {
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    loadData()
                }
            })
        }
    }

    /**
     * Changes only isChecked, status 2 rows included; whether checkboxes are shown stays as it is.
     */
    fun selectAll(checked: Boolean) {
        for (i in commodityListAdapter.listData) {
            i.isChecked = checked
        }
        commodityListAdapter.notifyDataSetChanged()
    }

    /**
     * The three switches move together: pull-to-refresh off, list loading off, and every row's
     * checkbox shown. isChecked is cleared on both entering and leaving, so a selection never
     * outlives a mode change.
     */
    fun showCheckModel(isShow: Boolean) {
        isCheckModel = isShow
        rootView.findViewById<View>(R.id.pullRefreshLayout).apply {
            (this as SwipeRefreshLayout).isEnabled = !isShow
        }
        isEnableNextFlag = !isShow
        for (i in commodityListAdapter.listData) {
            i.isShowCheck = isShow
            i.isChecked = false
        }
        commodityListAdapter.notifyDataSetChanged()
    }

    /**
     * 加载分享信息
     */
    fun loadShareData(shopId: Int, auctionId: Int) {
        CommodityApiImpl.share(shopId, auctionId, object : SimpleTXResponce<ShareModel>() {
            override fun onSuccess(model: ShareModel) {
                val shareIconUrl: String = SettingHelper.getInstance().getString(Constant.KEY_SHARE_ICON_URL, "")
                val iconUrl = shareIconUrl + model.auctionIcon
                Picasso.with(ctx).load(iconUrl).into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    }

                    // A failed icon load still opens the share dialog, built from the share URL
                    // alone.
                    override fun onBitmapFailed(errorDrawable: Drawable?) {
                        val shareHelper = ShareHelper(activity)
                        shareHelper.showShareDialog(H5Constant.parseUrlToShareBean(model.url))
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        // A null bitmap opens no dialog at all.
                        if (bitmap != null) {
                            val shareHelper = ShareHelper(activity)
                            val shareBean = H5Constant.parseUrlToShareBean(model.url)
                            shareBean.iconBitmap = bitmap
                            shareHelper.showShareDialog(shareBean)
                        }
                    }
                }.apply { shareTarget = this })
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                // Shows the server message when there is one, otherwise a fixed failure text.
                if (!TextUtils.isEmpty(errorMsg)) {
                    activity.toast(errorMsg!!)
                } else {
                    activity.toast("获取分享信息失败!")
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return !isDetached
            }
        })
    }

    /**
     * Inflates a fresh popup on each call and shows it above the anchor, shifted left. With
     * content 300×120, anchor height 60 and a margin of 9, the x offset is -(200 - 9) = -191 and
     * the y offset is -(120 + 60 + 9) = -189.
     */
    fun showMorePopupWindow(anchor: View, position: Int, isUp: Boolean) {
        popupWindow = PopupWindow(LayoutInflater.from(activity).inflate(R.layout.popwindow_commodity_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Focusable with outside touches allowed, so a tap outside dismisses the popup. Older
        // platform versions need the background drawable for that.
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        val anchorHeight = anchor.height
        val wh = ViewUtils.measureWidthHeight(popupWindow?.contentView!!)
        val margin = DisplayUtil.dp2px(activity, 3F)
        popupWindow?.showAsDropDown(anchor, -(wh[0] / 3 * 2 - margin).toInt(), -(wh[1] + anchorHeight + margin).toInt())
        popupWindow?.contentView?.apply {
            this.findViewById<View>(R.id.popMostTop).apply {
                this.singleClick {
                    // position was captured when the popup opened, and the row is looked up again
                    // on click, so a reload in between selects whatever row now sits at that
                    // index.
                    val auction = commodityListAdapter.listData[position]
                    placeTop(auction.auctionId.toString())
                    popupWindow?.dismiss()
                }
            }
            this.findViewById<View>(R.id.popDelete).apply {
                this.singleClick {
                    // The popup closes at once while the confirmation dialog stays open; removal
                    // runs only if the user confirms.
                    DialogUtils.showEnter(activity, null, "是否确定将当前选中的商品删除") {
                        val auction = commodityListAdapter.listData[position]
                        remove(auction.auctionId.toString())
                    }
                    popupWindow?.dismiss()
                }
            }
            // isUp decides both the label and icon of the third action and which shelve call it
            // makes.
            if (isUp){
                this.findViewById<View>(R.id.iv_popDown).apply {
                    (this as ImageView).setImageResource(R.mipmap.ic_goods_remove)
                }
                this.findViewById<View>(R.id.tv_popDown).apply {
                    (this as TextView).text="下架"
                }
            }else{
                this.findViewById<View>(R.id.iv_popDown).apply {
                    (this as ImageView).setImageResource(R.mipmap.ic_goods_addshelves)
                }
                this.findViewById<View>(R.id.tv_popDown).apply {
                    (this as TextView).text="上架"
                }
            }
            this.findViewById<View>(R.id.popDown).apply {
                this.singleClick {
                    val auction = commodityListAdapter.listData[position]
                    if (isUp){
                        shelveDown(auction.auctionId.toString())
                    }else{
                        shelveUp(auction.auctionId.toString())
                    }
                    popupWindow?.dismiss()
                }
            }
        }
    }

    /**
     * Success and error both show a toast and then reload. isEnableNextFlag is set first because a
     * batch action arrives while batch mode has cleared it, and refreshData would otherwise skip
     * the request.
     */
    fun shelveDown(auctionIds: String) {
        CommodityApiImpl.shelveDown(auctionIds, object : SimpleTXResponce<Int>() {
            override fun onSuccess(model: Int) {
                super.onSuccess(model)
                activity.toast("下架成功")
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    isEnableNextFlag = true
                    refreshData()
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
                if (!TextUtils.isEmpty(errorMsg)) activity.toast(errorMsg!!)
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    isEnableNextFlag = true
                    refreshData()
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext(true)
            }
        })
    }

    /**
     * Mirrors shelveDown, calling the up-shelf endpoint instead.
     */
    fun shelveUp(auctionIds: String) {
        CommodityApiImpl.shelveUp(auctionIds, object : SimpleTXResponce<Int>() {
            override fun onSuccess(model: Int) {
                super.onSuccess(model)
                activity.toast("上架成功")
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    isEnableNextFlag = true
                    refreshData()
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
                if (!TextUtils.isEmpty(errorMsg)) activity.toast(errorMsg!!)
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    isEnableNextFlag = true
                    refreshData()
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext(true)
            }
        })
    }

    /**
     * Accepts one id or the comma-joined ids from deleteSelected. Both outcomes reload the list,
     * with the gate reopened as in shelveDown.
     */
    fun remove(auctionIds: String) {
        CommodityApiImpl.remove(auctionIds, object : SimpleTXResponce<Int>() {
            override fun onSuccess(model: Int) {
                super.onSuccess(model)
                activity.toast("删除商品")
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    isEnableNextFlag = true
                    refreshData()
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
                if (!TextUtils.isEmpty(errorMsg)) {
                    activity.toast(errorMsg!!)
                }
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    isEnableNextFlag = true
                    refreshData()
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext(true)
            }
        })
    }

    /**
     * Unlike the other actions, it leaves isEnableNextFlag alone and reloads only on success. It
     * is reached only from the popup, whose button is hidden in batch mode.
     */
    fun placeTop(auctionIds: String) {
        CommodityApiImpl.placeTop(auctionIds, object : SimpleTXResponce<Int>() {
            override fun onSuccess(model: Int) {
                super.onSuccess(model)
                activity.toast("置顶商品")
                rootView.findViewById<View>(R.id.commodityProgressLayout).apply {
                    (this as ProgressLayout).showLoading()
                    refreshData()
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
                if (!TextUtils.isEmpty(errorMsg)) activity.toast(errorMsg!!)
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext(true)
            }
        })
    }

    companion object {
        /**
         * Argument key that initView reads into status.
         */
        val COMMODITY_STATUS: String = "commodity_status"
    }

    /**
     * An inner class, so row clicks can reach the fragment's status, popup, share and remove
     * methods.
     */
    inner class CommodityListAdapter(context: Context, listView: ListView) : RefreshByNumbBaseAdapter<AuctionListModel.ResultBean, CommodityListHolder>(context, listView) {
        override fun getItemLayout(): Int {
            return R.layout.item_commodity
        }

        override fun onCreateViewHolder(convertView: View): CommodityListHolder {
            return CommodityListHolder(convertView)
        }

        /**
         * The checkbox column and the three action buttons are exclusive, both decided by
         * isShowCheck. The listeners are set again on every bind, so a reused row view acts on the
         * bean and position bound last.
         */
        override fun onBindViewHolder(viewHolder: CommodityListHolder, position: Int) {
            val auctionBean = listData[position]
            viewHolder.flCommodityChecked.visibility = if (auctionBean.isShowCheck) View.VISIBLE else View.GONE
            viewHolder.llCommodityMore.visibility = if (!auctionBean.isShowCheck) View.VISIBLE else View.GONE
            viewHolder.llCommodityEdit.visibility = if (!auctionBean.isShowCheck) View.VISIBLE else View.GONE
            viewHolder.llCommodityShare.visibility = if (!auctionBean.isShowCheck) View.VISIBLE else View.GONE
            viewHolder.cbCommodityChecked.isChecked = auctionBean.isChecked
            // Invalid rows offer removal. Otherwise the fragment status picks the popup mode; any
            // status other than 0 or 1 opens nothing.
            viewHolder.llCommodityMore.singleClick {
                if (auctionBean.status != 2) {
                    when (status) {
                        0 -> {
                            showMorePopupWindow(it!!, position, false)
                        }
                        1 -> {
                            showMorePopupWindow(it!!, position, true)
                        }
                    }
                } else {
                    activity.apply {
                        DialogUtils.showEnter(this, null, "该商品已失效,是否删除商品") {
                            remove(auctionBean.auctionId.toString())
                        }
                    }
                }
            }
            // Opens the editor with the row's id as an extra.
            viewHolder.llCommodityEdit.singleClick {
                if (auctionBean.status != 2) {
                    activity.apply {
                        startActivity<CommodityEditingActivity>(
                                CommodityEditingActivity.COMMODITY_ID to auctionBean.auctionId

                        )
                    }
                } else {
                    activity.apply {
                        DialogUtils.showEnter(this, null, "该商品已失效,是否删除商品") {
                            remove(auctionBean.auctionId.toString())
                        }
                    }
                }
            }
            // Sharing uses the shop id from LocalUserManager together with this row's auctionId.
            viewHolder.llCommodityShare.singleClick {
                if (auctionBean.status != 2) {
                    loadShareData(LocalUserManager.getShopId(), auctionBean.auctionId)
                } else {
                    activity.apply {
                        DialogUtils.showEnter(this, null, "该商品已失效,是否删除商品") {
                            remove(auctionBean.auctionId.toString())
                        }
                    }
                }
            }
            // img_nogoods is passed as the fallback image for the row.
            ViewUtils.loadUrlForImage(viewHolder.ivCommodityIcon, auctionBean.pic, R.mipmap.img_nogoods)
            viewHolder.tvCommodityName.text = auctionBean.name
            viewHolder.tvCommodityBuyNum.text = auctionBean.purchases.toString()
            // Equal min and max show one formatted value; otherwise the two formatted values are
            // joined with "~". Price below follows the same rule.
            if (auctionBean.minProfit == auctionBean.maxProfit) {
                viewHolder.tvCommodityProfit.text = auctionBean.minProfit.moneyToYuanFormat().toString()
            } else {
                viewHolder.tvCommodityProfit.text = "${auctionBean.minProfit.moneyToYuanFormat()}~${auctionBean.maxProfit.moneyToYuanFormat()}"
            }
            if (auctionBean.minPrice == auctionBean.maxPrice) {
                viewHolder.tvCommodityPrice.text = auctionBean.minPrice.moneyToYuanFormat().toString()
            } else {
                viewHolder.tvCommodityPrice.text = "${auctionBean.minPrice.moneyToYuanFormat()}~${auctionBean.maxPrice.moneyToYuanFormat()}"
            }
            // Statuses 2 and 4 draw an overlay and 1 and 3 clear it with resource 0; any other
            // status keeps the cover left by the previous row bound to this view.
            when (auctionBean.status) {
                1 -> {
                    viewHolder.ivCommodityIconCover.setImageResource(0)
                }
                2 -> {
                    viewHolder.ivCommodityIconCover.setImageResource(R.mipmap.icon_goods_invalid)
                }
                3 -> {
                    viewHolder.ivCommodityIconCover.setImageResource(0)
                }
                4 -> {
                    viewHolder.ivCommodityIconCover.setImageResource(R.mipmap.ic_goods_sellout)
                }
            }
        }

    }

    /**
     * Finds each child view once per row view, so binding does no lookups.
     */
    class CommodityListHolder(val view: View) {
        var ivCommodityIcon: ImageView = view.findViewById(R.id.iv_commodity_icon) as ImageView
        var ivCommodityIconCover: ImageView = view.findViewById(R.id.iv_commodity_icon_cover) as ImageView
        var tvCommodityName: TextView = view.findViewById(R.id.tv_commodity_name) as TextView
        var tvCommodityPrice: TextView = view.findViewById(R.id.tv_commodity_price) as TextView
        var tvCommodityProfit: TextView = view.findViewById(R.id.tv_commodity_profit) as TextView
        var tvCommodityBuyNum: TextView = view.findViewById(R.id.tv_commodity_buy_num) as TextView
        var tvCommodityStatus: TextView = view.findViewById(R.id.tv_commodity_state) as TextView
        var llCommodityMore: LinearLayout = view.findViewById(R.id.ll_commodity_more) as LinearLayout
        var llCommodityEdit: LinearLayout = view.findViewById(R.id.ll_commodity_edit) as LinearLayout
        var llCommodityShare: LinearLayout = view.findViewById(R.id.ll_commodity_share) as LinearLayout
        var flCommodityChecked: FrameLayout = view.findViewById(R.id.fl_commodity_checked) as FrameLayout
        var cbCommodityChecked: CheckBox = view.findViewById(R.id.cb_commodity_checked) as CheckBox
    }

}

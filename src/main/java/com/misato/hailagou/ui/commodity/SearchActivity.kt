/*
 * Searches auctions by typed text and shows the matches as a paged list that supports
 * pull-to-refresh. The search button and the keyboard's search key both call performSearch. It
 * stores the query and calls searchData, which requests one page and hands a successful result to
 * the adapter. The adapter's next-page callback, the refresh listener and the error retry all call
 * searchData again. They reuse the shared pageNo and searchText fields, so those fields must be
 * set before each request.
 */
package com.misato.hailagou.ui.commodity

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.adapter.CommonViewHolder
import com.misato.hailagou.adapter.RefreshByNumbBaseAdapter
import com.misato.hailagou.adapter.SimpleRefreshAdapter
import com.misato.hailagou.api.impl.CommodityApiImpl
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.model.AuctionListModel
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.DialogUtils
import com.misato.hailagou.utils.ViewUtils
import com.misato.hailagou.view.XEditText
import com.misato.hailagou.view.progress.ProgressLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import kotlin.properties.Delegates

class SearchActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_search

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        (findViewById(R.id.subProgressLayout) as ProgressLayout).showEmpty("暂无搜索结果~")
        adapter = SearchAuctionAdapter(this, findViewById(R.id.searchListView) as ListView)
        adapter.setLoadNextPageInterface(object : RefreshByNumbBaseAdapter.LoadNextPageInterface {
            override fun loadNextPage(currentNumb: Int) {
                // searchData reads the field, not a parameter, so the adapter's page number has to
                // be stored here first.
                pageNo = currentNumb
                searchData()
            }
        })
        (findViewById(R.id.pullRefreshLayout) as SwipeRefreshLayout).setColorSchemeColors(resources.getColor(R.color.refresh_color))
        (findViewById(R.id.pullRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh reloads from the first page using the last submitted searchText, not
                // whatever is now in the edit box.
                pageNo = 1
                (findViewById(R.id.pullRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
                searchData()
            }
        })
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        (findViewById(R.id.searchListView) as ListView).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The clicked row's position is used directly as an index into the adapter's
                // loaded data.
                val data = adapter.listData[position]
                startActivity<CommodityEditingActivity>(CommodityEditingActivity.COMMODITY_ID to data.auctionId)
            }
        })
        (findViewById(R.id.searchXEditText) as XEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the search key. Any other editor action returns false
                // and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    return true
                }
                return false
            }
        })
        (findViewById(R.id.tv_search) as TextView).singleClick { performSearch() }
    }

    /**
     * The page number is 1-based and holds the page most recently requested.
     */
    var pageNo = 1
    var pageSize = 10
    /**
     * Holds the last submitted query, so paging, refresh and retry keep searching for it after the
     * edit box changes.
     */
    var searchText = ""
    /**
     * This is true only while a search started by performSearch is in flight, which is the only
     * case that opens the progress dialog.
     */
    var isSearch = false

    fun performSearch() {
        searchText = (findViewById(R.id.searchXEditText) as XEditText).nonSeparatorText
        // An empty query returns before any state changes, so the current results and page number
        // stay as they are.
        if (TextUtils.isEmpty(searchText)) {
            toast("请输入要搜索的商品")
            return
        }
        isSearch = true
        pageNo = 1
        DialogUtils.showProgressDialog(this, true)
        searchData()
    }

    fun onSearchError() {
        (findViewById(R.id.pullRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        (findViewById(R.id.subProgressLayout) as ProgressLayout).showError(object : View.OnClickListener {
            override fun onClick(it: View) {
                // A retry repeats the failed request with the same page and query.
                searchData()
            }
        })
    }

    fun searchData() {
        // The page number and page size are sent as strings. For example, page 2 with size 10 is
        // sent as "2" and "10".
        CommodityApiImpl.auctionList(searchText, pageNo.toString(), pageSize.toString(), ""
                , object : SimpleTXResponce<AuctionListModel>() {
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                onSearchError()
            }

            override fun onFinish(task: NetworkTask): Boolean {
                // Clearing the flag before dismissing means paging and refresh requests, which
                // open no dialog, never try to close one.
                if (isSearch) {
                    isSearch = false
                    DialogUtils.dismissProgress()
                }
                return checkContext()
            }

            override fun onSuccess(model: AuctionListModel) {
                (findViewById(R.id.tv_search_amount) as TextView).text = "共" + model.totalCount + "条数据"
                (findViewById(R.id.tv_search_amount) as TextView).visibility = View.VISIBLE

                // The adapter is given the pageNo this response was requested for, so pageNo must
                // not change between the request and this callback.
                adapter.addLoadData(model.result, pageNo, model.totalCount)
                // A pull-to-refresh shows its own spinner, so only that is stopped. Otherwise, as
                // on a first search or a retry, the progress layout switches from its empty or
                // error state to the list, or to the empty text when nothing matched.
                if ((findViewById(R.id.pullRefreshLayout) as SwipeRefreshLayout).isRefreshing) {
                    (findViewById(R.id.pullRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
                } else if (model.totalCount == 0) {
                    (findViewById(R.id.subProgressLayout) as ProgressLayout).showEmpty("暂无搜索结果~")
                } else {
                    (findViewById(R.id.subProgressLayout) as ProgressLayout).showContent()
                }
            }
        })
    }

    /**
     * Delegates.notNull throws if the adapter is read before initView assigns it, so initView must
     * run before any click or callback uses the adapter.
     */
    var adapter: SearchAuctionAdapter by Delegates.notNull()

    /**
     * Binds each auction result to one row of item_search_list.
     */
    class SearchAuctionAdapter(context: Context, listView: ListView) : SimpleRefreshAdapter<AuctionListModel.ResultBean>(context, listView) {
        override fun getItemLayout(): Int {
            return R.layout.item_search_list
        }

        override fun onBindViewHolder(vh: CommonViewHolder, position: Int) {
            val data = listData[position]
            // Loads the item picture from data.pic and passes R.mipmap.img_nogoods along with it.
            ViewUtils.loadUrlForImage(vh.itemView.findViewById(R.id.iv_commodity_icon) as ImageView
                    , data.pic, R.mipmap.img_nogoods)
            (vh.itemView.findViewById(R.id.tv_commodity_name) as TextView).text = data.name
            (vh.itemView.findViewById(R.id.tv_commodity_price) as TextView).text = data.minPrice.moneyToYuanFormat().toString() + "~" + data.maxPrice.moneyToYuanFormat().toString()
            (vh.itemView.findViewById(R.id.tv_commodity_profit) as TextView).text = data.minProfit.moneyToYuanFormat().toString() + "~" + data.maxProfit.moneyToYuanFormat().toString()
            (vh.itemView.findViewById(R.id.tv_commodity_buy_num) as TextView).text = data.purchases.toString()
        }

    }
}

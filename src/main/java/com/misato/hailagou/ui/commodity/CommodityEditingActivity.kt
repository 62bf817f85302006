/*
 * Loads one commodity's SKUs by auction id, shows them in an editable list and posts changed
 * per-SKU profits back to the server. The shared state is mInputMap, keyed by skuId, with values
 * held as integer strings from moneyToFenFormat. loadData fills the header and the adapter, then
 * seeds mInputMap from the server's profits. Each row's MyTextWatcher and the batch dialog
 * overwrite entries, and binding reads them back to draw selling prices. Save joins the entries in
 * SKU order into a comma-separated "skuId:profit" string, posts it, and reloads, which reseeds the
 * map.
 */
package com.misato.hailagou.ui.commodity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabera.hnacommon.adapter.SimpleTXAdapter
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.CommodityApiImpl
import com.misato.hailagou.extension.moneyToFenFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.model.WhithSkusModel
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_commodity_editing.*
import kotlin.properties.Delegates
import org.jetbrains.anko.toast

/**
 * Screen for editing the profit of every SKU of one auction. Most of the work is in loadData, the
 * save handler, showBatches and the inner adapter and watcher.
 */
class CommodityEditingActivity : BaseActivity() {

    /**
     * Holds the last AbsListView scroll state. SCROLL_STATE_IDLE is the only state in which
     * MyTextWatcher writes to mInputMap.
     */
    var listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE

    companion object {
        /**
         * Intent extra key under which callers pass the auction id read in initView.
         */
        val COMMODITY_ID = "auctionId"
    }

    override fun getLayoutResource() = R.layout.activity_commodity_editing

    /**
     * Delegates.notNull throws IllegalStateException if this is read before initView assigns it.
     */
    var auctionId by Delegates.notNull<Int>()
    /**
     * Assigned only in loadData's onSuccess, so the save and batch handlers need a successful load
     * first; reading it earlier throws IllegalStateException.
     */
    var whithSkusModel by Delegates.notNull<WhithSkusModel>()

    var commodityAttrAdapter by Delegates.notNull<CommodityAttrAdapter>()

    /**
     * skuId to profit as an integer string, in the unit moneyToFenFormat returns. For example,
     * skuId 11 maps to "500".
     */
    var mInputMap = HashMap<Int, String>()

    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to id 1 when the extra is absent.
        auctionId = intent.getIntExtra(COMMODITY_ID, 1)
        progressLayout.showLoading()
        mrl_commodity.setRippleInAdapter(false)
        // INVISIBLE keeps the profit and price views' space in the layout, while the state row
        // below is removed entirely with GONE.
        tv_commodity_profit_title.visibility = View.INVISIBLE
        tv_commodity_profit.visibility = View.INVISIBLE
        ll_commodity_price.visibility = View.INVISIBLE
        ll_commodity_state.visibility = View.GONE
    }

    override fun initData(savedInstanceState: Bundle?) {
        loadData()
        commodityAttrAdapter = CommodityAttrAdapter(this)
        lv_commodity_attr.adapter = commodityAttrAdapter
    }

    override fun loadData() {
        CommodityApiImpl.whithskus(auctionId, object : SimpleTXResponce<WhithSkusModel>() {
            override fun onSuccess(model: WhithSkusModel) {
                super.onSuccess(model)
                whithSkusModel = model
                ViewUtils.loadUrlForImage(commodity.findViewById(R.id.iv_commodity_icon) as ImageView, model.picUrl, R.mipmap.img_nogoods)
                (commodity.findViewById(R.id.tv_commodity_name) as TextView).text = whithSkusModel.auctionName
                (commodity.findViewById(R.id.tv_commodity_buy_num) as TextView).text = whithSkusModel.purchasers.toString()

                // The adapter draws rows from this list; row position i matches skus[i], which the
                // save loop and watchers also index.
                commodityAttrAdapter.setListData(whithSkusModel.skus)

                // Seeds one entry per SKU with the server profit. If a skuId repeats, the later
                // SKU's value overwrites the earlier one.
                if (model.skus != null && model.skus.size > 0) {
                    for (i in 0..model.skus.size - 1) {
                        mInputMap.put(model.skus[i].skuId, model.skus[i].profit.toString())
                    }
                }
                // Switches from the loading view shown in initView to the content.
                progressLayout.showContent()
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
                onLoadDataError()
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })
    }

    override fun initEvent(savedInstanceState: Bundle?) {

        tv_commodity_editing_set.singleClick {
            showBatches()
        }
        // Save uses the map's current contents; any row whose watcher skipped an edit during
        // scrolling keeps its older value.
        tv_commodity_editing_save.singleClick {

            var tempSkus: String = ""

            var skus: String = ""

            // Walks skus by index for mInputMap.size entries. For example, ids 11 and 12 with
            // values "500" and "300" build "11:500,12:300,".
            for (i in 0..mInputMap.size - 1) {
                tempSkus += "${whithSkusModel.skus[i].skuId}:${mInputMap[whithSkusModel.skus[i].skuId]},"
            }

            // Strips the trailing comma to give "11:500,12:300"; with an empty map, skus stays the
            // empty string.
            if (tempSkus.endsWith(",")) {
                skus = tempSkus.substring(0, tempSkus.length - 1)
            }
            CommodityApiImpl.skuProfit(skus, object : SimpleTXResponce<Int>() {
                override fun onSuccess(model: Int) {
                    super.onSuccess(model)
                    toast("修改成功")
                    // Shows loading again because loadData replaces the header, list and map with
                    // the server's saved values.
                    progressLayout.showLoading()
                    loadData()
                }

                override fun onError(errorException: TXBaseException, errorMsg: String?) {
                    super.onError(errorException, errorMsg)
                    // Shows the server's message only when one is present.
                    if (!TextUtils.isEmpty(errorMsg)) toast(errorMsg!!)
                }

                override fun onFinish(task: NetworkTask): Boolean {
                    return checkContext()
                }
            })
        }

        // Records every scroll-state change so MyTextWatcher can tell user typing from setText
        // calls made while rows are rebuilt during a scroll.
        lv_commodity_attr.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                listScrollState = scrollState
            }
        })
    }

    /**
     * Opens a dialog that applies one profit, entered in yuan, to every SKU. It accepts the value
     * only if it lies within the commodity-wide minProfit to maxProfit range, bounds included.
     */
    fun showBatches() {
        val inflater = LayoutInflater.from(this)
        // 引入窗口配置文件
        val dialogView = inflater.inflate(R.layout.dialog_batches, null) as LinearLayout

        // 创建对话框
        val dialog = Dialog(this)
        // Not cancelable, so the dialog closes only through its cancel and enter buttons.
        dialog.setCancelable(false)
        dialog.show()
        // 设置窗口的内容页面
        dialog.window.setContentView(dialogView)

        // Equal bounds show one value, for example 5.00; otherwise a range such as 1.00~5.00.
        if (whithSkusModel.minProfit == whithSkusModel.maxProfit) {
            (dialogView.findViewById(R.id.tv_dialog_profit_title) as TextView).text = "利润:￥"
            (dialogView.findViewById(R.id.tv_dialog_profit) as TextView).text = moneyToYuanFormat(whithSkusModel.minProfit).toString()
        } else {
            (dialogView.findViewById(R.id.tv_dialog_profit_title) as TextView).text = "利润范围:￥"
            (dialogView.findViewById(R.id.tv_dialog_profit) as TextView).text = moneyToYuanFormat(whithSkusModel.minProfit).toString() + "~" + moneyToYuanFormat(whithSkusModel.maxProfit).toString()
        }

        (dialogView.findViewById(R.id.tv_dialog_cancel) as TextView).singleClick {
            dialog.dismiss()
        }

        (dialogView.findViewById(R.id.tv_dialog_enter) as TextView).singleClick {
            // An empty or unparsable entry gives 0, which passes the range check only when
            // minProfit is 0 or less.
            var profit = 0

            if (!TextUtils.isEmpty((dialogView.findViewById(R.id.et_dialog) as EditText).text.toString())) {
                profit = moneyToFenFormat((dialogView.findViewById(R.id.et_dialog) as EditText).text.toString().toDoubleOrNull() ?: 0.0)
            }
            // An out-of-range value leaves the dialog open so the user can correct it.
            if (profit < whithSkusModel.minProfit || profit > whithSkusModel.maxProfit) {
                toast("请在利润范围内设置利润")
            } else {
                // Overwrites each SKU's entry with the same value; notifyDataSetChanged then
                // rebinds every row, whose EditText and selling price read the new value.
                for (i in 0..mInputMap.size - 1) {
                    mInputMap.put(whithSkusModel.skus[i].skuId, profit.toString())
                }
                commodityAttrAdapter.notifyDataSetChanged()
                dialog.dismiss()
            }
        }
    }

    /**
     * Binds one SKU per row and remembers the last touched profit field so focus can be restored
     * after rows are rebuilt.
     */
    inner class CommodityAttrAdapter(context: Context) : SimpleTXAdapter<WhithSkusModel.SkusBean, CommodityAttrHolder>(context) {
        /**
         * -1 means no profit field has been touched yet.
         */
        var mTouchItemPosition = -1
        override fun getItemLayout(): Int {
            return R.layout.item_commodity_attr
        }

        override fun onCreateViewHolder(convertView: View): CommodityAttrHolder {
            return CommodityAttrHolder(convertView)
        }

        /**
         * Fills the read-only fields, then shows the selling price as price + profit + tax. For
         * example, 1000 + "500" + 100 passes 1600 to moneyToYuanFormat.
         */
        override fun onBindViewHolder(vh: CommodityAttrHolder, position: Int) {
            val data = listData[position]
            vh.tvCommodityAttrStandard.text = data.propertiesString
            vh.tvCommodityAttrCost.text = moneyToYuanFormat(data.price).toString()
            if (data.minProfit == data.maxProfit) {
                vh.tvCommodityAttrProfitScopeTitle.text = "利润:￥"
                vh.tvCommodityAttrProfitScope.text = moneyToYuanFormat(data.minProfit).toString()
            } else {
                vh.tvCommodityAttrProfitScopeTitle.text = "利润范围:￥"
                vh.tvCommodityAttrProfitScope.text = moneyToYuanFormat(data.minProfit).toString() + "~" + moneyToYuanFormat(data.maxProfit).toString()
            }

            vh.tvCommodityAttrTax.text = moneyToYuanFormat(data.taxAmount).toString()
            vh.tvCommodityAttrInventory.text = data.stock

            // A SKU missing from the map counts as profit 0 in the selling price.
            var pValue = mInputMap[data.skuId]
            if (pValue == null) {
                pValue = ""
            }
            val profit = if (!TextUtils.isEmpty(pValue)) pValue.toInt() else 0
            val price = data.price + profit + data.taxAmount

            vh.tvCommodityAttrSelling.text = moneyToYuanFormat(price).toString()

            // Runs last; its setText fires the watcher that convertViewInit already attached, so
            // the map and selling text may be rewritten from the displayed value.
            setCommodityEditTextListener(vh.etCommodityAttrProfit, position)
        }

        /**
         * Inflates a new row on every call, ignoring convertView, so each row gets its own holder
         * and watcher and never carries another row's listener.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = layoutInflater.inflate(getItemLayout(), parent, false)
            var viewHolder = onCreateViewHolder(view)
            convertViewInit(viewHolder, position)
            onBindViewHolder(viewHolder, position)
            return view
        }


        /**
         * The watcher's base is price + tax, so adding the typed profit gives the same selling
         * price as onBindViewHolder.
         */
        override fun convertViewInit(vh: CommodityAttrHolder, position: Int) {
            val data = listData[position]
            vh.mTextWatcher = MyTextWatcher(data.price+data.taxAmount,vh.tvCommodityAttrSelling)
            vh.etCommodityAttrProfit.addTextChangedListener(vh.mTextWatcher)
            vh.updateTextWatcherPosition(position)
        }

        fun setCommodityEditTextListener(editText: EditText, position: Int) {
            // The tag carries the row position to the touch listener below.
            editText.tag = position
            editText.setText(mInputMap[whithSkusModel.skus[position].skuId]?.run {
                (moneyToYuanFormat(this.toInt()))
            }.toString())
            editText.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                    mTouchItemPosition = view.tag as Int
                    // Returning false leaves the touch unconsumed, so the EditText still takes
                    // focus and places its cursor.
                    return false
                }
            })
            // Only the last touched row regains focus, with the cursor at the end of its text;
            // every other rebuilt row drops focus.
            if (mTouchItemPosition == position) {
                editText.requestFocus()
                editText.setSelection(editText.getText().length)
            } else {
                editText.clearFocus()
            }
            println("position=$position \t mTouchItemPosition=$mTouchItemPosition \t mInputMap=$mInputMap")
        }
    }

    /**
     * Looks up each row view once, in init, and keeps the row's watcher so its position can be
     * updated.
     */
    class CommodityAttrHolder(val view: View) {
        var tvCommodityAttrStandard: TextView
        var tvCommodityAttrCost: TextView
        var etCommodityAttrProfit: EditText
        var tvCommodityAttrInventory: TextView
        var tvCommodityAttrProfitScope: TextView
        var tvCommodityAttrProfitScopeTitle: TextView
        var tvCommodityAttrTax: TextView
        var tvCommodityAttrSelling: TextView
        var mTextWatcher: MyTextWatcher? = null

        init {
            tvCommodityAttrStandard = view.findViewById(R.id.tv_commodity_attr_standard) as TextView
            tvCommodityAttrCost = view.findViewById(R.id.tv_commodity_attr_cost) as TextView
            etCommodityAttrProfit = view.findViewById(R.id.et_commodity_attr_profit) as EditText
            tvCommodityAttrInventory = view.findViewById(R.id.tv_commodity_attr_inventory) as TextView
            tvCommodityAttrProfitScope = view.findViewById(R.id.tv_commodity_attr_profit_scope) as TextView
            tvCommodityAttrProfitScopeTitle = view.findViewById(R.id.tv_commodity_attr_profit_scope_title) as TextView
            tvCommodityAttrTax = view.findViewById(R.id.tv_commodity_attr_tax) as TextView
            tvCommodityAttrSelling = view.findViewById(R.id.tv_commodity_attr_selling) as TextView


        }
        /**
         * Passes the row position to the watcher, which uses it to find the SKU it writes to.
         */
        fun updateTextWatcherPosition(position: Int) {
            if (mTextWatcher != null) {
                mTextWatcher?.updatePosition(position)

            }
        }
    }

    /**
     * Turns a row's typed yuan amount into the map's integer form, stores it under that row's
     * skuId and redraws the row's selling price.
     */
    inner class MyTextWatcher(cost: Int,textView: TextView):TextWatcher{
        /**
         * Stays -1 until convertViewInit calls updatePosition, which it does before any text is
         * set on the row.
         */
        var position: Int = -1
        fun updatePosition(position: Int) {
            this.position = position
        }

        val price = cost
        val priceTextView = textView

        /**
         * Binding calls setText, which also fires this method; if that happens while the list is
         * scrolling, the map and selling text are left unchanged.
         */
        override fun afterTextChanged(editable: Editable) {
            // Input is only recorded while the list is not scrolling
            if (listScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return
            }
            // Empty input is stored as "0", so the row then shows price + tax alone.
            var value: String = "0"

            if (!TextUtils.isEmpty(editable)){
                // Unparsable text such as "1.2.3" becomes 0.0, while "12.5" is passed to
                // moneyToFenFormat as 12.5.
                value = moneyToFenFormat(editable.toString().toDoubleOrNull() ?: 0.0).toString()
            }
            mInputMap.put(whithSkusModel.skus[position].skuId,value)


            // Starts from the cost + tax base given at construction and adds the stored profit.
            var finallyPrice = price
            if (!TextUtils.isEmpty(value)){
                finallyPrice += value.toInt()
            }

            priceTextView.text = moneyToYuanFormat(finallyPrice).toString()

            println("current position:" + position + " \t value=" + value)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
}

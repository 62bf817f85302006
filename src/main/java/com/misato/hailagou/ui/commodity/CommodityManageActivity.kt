/*
 * Hosts a two-tab pager of commodity lists and a batch-management toolbar that drives those lists
 * through the default EventBus. initView registers for events and builds the indicator, adapter
 * and page listener. initEvent wires the toolbar clicks, and each click posts a CommonEvent rather
 * than calling the lists directly. batchManage is the one switch between the normal toolbar and
 * the batch toolbar. The isOpen and currentPage fields carry the mode and the selected tab between
 * the listeners.
 */
package com.misato.hailagou.ui.commodity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drabera.hnacommon.utils.DisplayUtil
import com.misato.hailagou.R
import com.misato.hailagou.api.manager.ApiManager
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.ui.base.h5.H5Activity
import com.misato.hailagou.utils.DialogUtils
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.ColorBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import com.umeng.socialize.UMShareAPI

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_commodity_manage.*

import kotlin.properties.Delegates

class CommodityManageActivity : BaseActivity() {

    /**
     * Set in initView; because of Delegates.notNull, any read before that throws
     * IllegalStateException.
     */
    var indicatorViewPager: IndicatorViewPager by Delegates.notNull()

    var commodityManageAdapter: CommodityManageAdapter by Delegates.notNull()

    /**
     * Shared colour transition for the tab titles; initView sets its colours before attaching it
     * to the indicator.
     */
    val onTransitionListener = OnTransitionTextListener()

    /**
     * True while the batch toolbar is shown; only batchManage writes it.
     */
    var isOpen: Boolean = false
    /**
     * Starts at 0 because onPageSelected is not called for the initial page, so the first tab is
     * assumed until the user switches. The batch remove button reads it.
     */
    var currentPage: Int = 0

    override fun getLayoutResource(): Int {
        return R.layout.activity_commodity_manage
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must happen before any post that onEventMainThread should receive; onDestroy undoes it.
        EventBus.getDefault().register(this)
        onTransitionListener.setColor(resources.getColor(R.color.c3), resources.getColor(R.color.c4))
        scrollIndicator.setOnTransitionListener(onTransitionListener)
        // Slide bar under the selected tab, 3dp tall and 36dp wide, with both sizes converted to
        // pixels for this screen.
        scrollIndicator.setScrollBar(ColorBar(this, resources.getColor(R.color.c1), DisplayUtil.dp2px(this, 3f).toInt()).apply { setWidth(DisplayUtil.dp2px(this@CommodityManageActivity, 36f).toInt()) })

        indicatorViewPager = IndicatorViewPager(scrollIndicator, vp_commodtiy_viewpager)

        commodityManageAdapter = CommodityManageAdapter(supportFragmentManager)

        indicatorViewPager.setAdapter(commodityManageAdapter)

        vp_commodtiy_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Any drag or settle while in batch mode leaves batch mode, so a selection never
            // carries across tabs; batchManage(false) also clears select-all.
            override fun onPageScrollStateChanged(state: Int) {
                println("current state:" + state)
                if (isOpen) {
                    batchManage(false)
                }
            }

            override fun onPageSelected(position: Int) {
                // Page 0 carries COMMODITY_STATUS 1, so its batch button removes items, and page 1
                // (status 0) puts them back.
                currentPage = position
                when (position) {
                    0 -> {
                        iv_commodity_batch_remove.setImageResource(R.mipmap.ic_goods_batch_remove)
                        tv_commodity_batch_remove.text = "下架"
                    }
                    1 -> {
                        iv_commodity_batch_remove.setImageResource(R.mipmap.ic_goods_batch_addshelves)
                        tv_commodity_batch_remove.text = "上架"
                    }
                }
            }
        })
        vp_commodtiy_viewpager.offscreenPageLimit = 0
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initEvent(savedInstanceState: Bundle?) {
        tv_commodity_add.singleClick {
            // Opens an H5 page whose URL is the API base URL plus a fixed path.
            H5Activity.gotoH5ByUrl(this, "货源", ApiManager.sBaseURL + "/page/homepageapp")
        }
        tv_commodity_batch.singleClick {
            batchManage(true)
        }
        tv_commodity_exit.singleClick {
            batchManage(false)
        }
        // Fires on each real change of the checkbox. This includes the reset to false inside
        // batchManage, which then posts a SELECT_ALL event with false.
        cb_commodity_checked_all.setOnCheckedChangeListener { button, isChecked ->
            EventBus.getDefault().post(CommonEvent(EventTypeConstant.BATCH_MANAGE_SELECT_ALL, isChecked))
        }
        ll_commodity_batch_del.singleClick {
            // The delete event is posted only after the user confirms in the dialog.
            DialogUtils.showEnter(this, null, "是否确定将当前选中的商品删除") {
                EventBus.getDefault().post(CommonEvent(EventTypeConstant.BATCH_MANAGE_DELETE))
            }
        }
        // The event follows the tab: tab 0 posts BATCH_MANAGE_XJ and tab 1 posts BATCH_MANAGE_SJ;
        // any other value posts nothing.
        ll_commodity_batch_remove.singleClick {
            when (currentPage) {
                0 -> {
                    EventBus.getDefault().post(CommonEvent(EventTypeConstant.BATCH_MANAGE_XJ))
                }
                1 -> {
                    EventBus.getDefault().post(CommonEvent(EventTypeConstant.BATCH_MANAGE_SJ))
                }
            }
        }
    }

    /**
     * Supplies two tabs, each with a newly built CommodityListFragment whose arguments carry the
     * status for that tab.
     */
    inner class CommodityManageAdapter(fm: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fm) {

        val tabArray = arrayOf("已上架", "已下架")

        override fun getFragmentForPage(position: Int): android.support.v4.app.Fragment {
            var fragment = CommodityListFragment()
            var bundle = Bundle()
            // first tab lists items on shelf (status 1), second tab items off shelf (status 0)
            when (position) {
                0 -> {
                    bundle.putInt(CommodityListFragment.COMMODITY_STATUS, 1)
                }
                1 -> {
                    bundle.putInt(CommodityListFragment.COMMODITY_STATUS, 0)
                }
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Inflates a fresh TextView on every call and ignores convertView. The label comes from
         * tabArray, and getCount uses the same array, so the two stay in step.
         */
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            var view = layoutInflater.inflate(R.layout.tab_main, container, false) as TextView
            view.text = tabArray[position]
            return view
        }

        override fun getCount(): Int {
            return tabArray.size
        }
    }

    /**
     * Switches between the normal and batch toolbars and resets the select-all box. It then posts
     * BATCH_MANAGE or CANCEL_BATCH_MANAGE so subscribers can enter or leave selection mode.
     */
    fun batchManage(isOpen: Boolean) {
        this.isOpen = isOpen
        cb_commodity_checked_all.isChecked = false
        if (isOpen) {
            ll_commodity_batch_manage.visibility = View.GONE
            ll_commodity_batch_exit.visibility = View.VISIBLE
            EventBus.getDefault().post(CommonEvent(EventTypeConstant.BATCH_MANAGE))
        } else {
            ll_commodity_batch_manage.visibility = View.VISIBLE
            ll_commodity_batch_exit.visibility = View.GONE
            EventBus.getDefault().post(CommonEvent(EventTypeConstant.CANCEL_BATCH_MANAGE))
        }
    }

    /**
     * EventBus delivers CommonEvent here on the main thread, matched by method name. For
     * CANCEL_BATCH_MANAGE_AFTER it only restores toolbar visibility. It leaves isOpen and the
     * checkbox as they are and posts no event.
     */
    fun onEventMainThread(event: CommonEvent) {
        if (event.type == EventTypeConstant.CANCEL_BATCH_MANAGE_AFTER) {
            ll_commodity_batch_manage.visibility = View.VISIBLE
            ll_commodity_batch_exit.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to UMShareAPI so that share flows started from this screen get their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView, so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this)
    }

}

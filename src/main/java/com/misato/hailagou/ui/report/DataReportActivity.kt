/*
 * Hosts a three-tab pager of DataReportFragment pages, starting on the page index passed in the
 * launch data, with one of two period labels from titleList as the toolbar title. Each page is
 * created by DataReportAdapter and receives its own position as an argument. The options menu
 * opens a BottomDialog over titleList. Picking an entry retitles the toolbar and posts a
 * CommonEvent of type DATA_REPORT_TYPE on the default EventBus, carrying "7" or "30". The pages
 * are never called directly, so only EventBus subscribers receive the chosen period.
 */
package com.misato.hailagou.ui.report

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drabera.hnacommon.utils.DisplayUtil
import com.misato.hailagou.R
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.view.BottomDialog
import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.slidebar.ColorBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_data_report.*
import kotlin.properties.Delegates

class DataReportActivity : BaseActivity() {

    override fun getLayoutResource(): Int {
        return R.layout.activity_data_report
    }

    /**
     * Index of the page shown first, read under the same key the adapter uses for each fragment's
     * argument. It is 0 when the launch data or the key is absent.
     */
    var status: Int = 0
    var titleList = arrayListOf("近7天统计", "近30天统计")
    /**
     * The notNull delegate throws if this is read before initView assigns it.
     */
    var indicatorViewPager: IndicatorViewPager by Delegates.notNull()

    override fun initView(savedInstanceState: Bundle?) {
        toolbar?.title = titleList[0]
        status = intentData?.getInt(DataReportFragment.DATA_REPORT_STATUS) ?: 0

        // Sets the two text colors that the tab labels blend between while pages scroll.
        onTransitionListener.setColor(resources.getColor(R.color.c3), resources.getColor(R.color.c4))
        scrollIndicator.onTransitionListener = onTransitionListener
        // Bar under the selected tab, 3dp high and 26dp wide, each converted to pixels and
        // truncated to Int.
        scrollIndicator.scrollBar = ColorBar(this, resources.getColor(R.color.c1), DisplayUtil.dp2px(this, 3F).toInt()).apply {
            setWidth(DisplayUtil.dp2px(this@DataReportActivity, 26F).toInt())
        }
        indicatorViewPager = IndicatorViewPager(scrollIndicator, vp_data_list)
        indicatorViewPager.adapter = DataReportAdapter(supportFragmentManager)
        // With three tabs, an offscreen limit of 3 keeps every page alive, so switching tabs never
        // recreates a fragment.
        indicatorViewPager.setPageOffscreenLimit(3)
        // The false argument jumps straight to the starting page without a scroll animation.
        vp_data_list.setCurrentItem(status, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initEvent(savedInstanceState: Bundle?) {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_income_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.menuIncomeDetail) {
            doFilter()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Dialog positions map to payloads as 0 → "7" and 1 → "30". The title always follows the
     * chosen titleList entry.
     */
    fun doFilter() {
        var bottomDialog = BottomDialog(this)
        bottomDialog.show(titleList, object : BottomDialog.OnItemClickListener {
            override fun onItemClick(itemPosition: Int) {
                toolbar?.title = titleList[itemPosition]
                when (itemPosition) {
                    0 -> {
                        EventBus.getDefault().post(CommonEvent(EventTypeConstant.DATA_REPORT_TYPE, "7"))
                    }
                    1 -> {
                        EventBus.getDefault().post(CommonEvent(EventTypeConstant.DATA_REPORT_TYPE, "30"))
                    }
                }
            }
        })
    }

    val onTransitionListener = OnTransitionTextListener()

    inner class DataReportAdapter(fm: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fm) {

        val tabArray = arrayOf("访客", "订单", "营收")

        // Creates a new fragment each call, tagged with its page index, so the fragment at
        // position 1 gets 1 under DATA_REPORT_STATUS.
        override fun getFragmentForPage(position: Int): Fragment {
            var fragment = DataReportFragment()
            var bundle = Bundle()
            bundle.putInt(DataReportFragment.DATA_REPORT_STATUS, position)
            fragment.arguments = bundle
            return fragment
        }

        // convertView is not reused; a fresh TextView is inflated for every tab.
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            val textView = layoutInflater.inflate(R.layout.tab_main, container, false) as TextView
            textView.text = tabArray[position]
            return textView
        }

        // The page count comes from tabArray, the same array getViewForTab indexes, so labels and
        // pages stay aligned.
        override fun getCount(): Int {
            return tabArray.size
        }
    }
}

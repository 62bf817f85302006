/*
 * Lists the user's records in two swipeable tabs, outlay and income, and adds a menu action with
 * four time filters. initView styles the tab indicator and joins it to the view pager through
 * IndicatorViewPager. The inner adapter gives each tab an IncomeDetailFragment that is told its
 * type through arguments. Choosing a filter posts a CommonEvent on the default EventBus instead of
 * calling the fragments directly, so every registered subscriber receives it.
 */
package com.misato.hailagou.ui.income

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
import kotlinx.android.synthetic.main.activity_income_detail.*
import kotlin.properties.Delegates
import org.jetbrains.anko.toast

class IncomeDetailActivity : BaseActivity() {
    private val layoutResource = R.layout.activity_income_detail

    override fun getLayoutResource(): Int {
        return layoutResource
    }

    /**
     * The notNull delegate throws IllegalStateException if this is read before initView assigns
     * it.
     */
    var indicatorViewPager: IndicatorViewPager by Delegates.notNull()
    val onTransitionListener = OnTransitionTextListener()
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The first colour is used for the selected tab title and the second for the others.
        onTransitionListener.setColor(resources.getColor(R.color.c3), resources.getColor(R.color.c4))
        scrollIndicator.setOnTransitionListener(onTransitionListener)
        // The underline bar uses colour c1 and is 3dp high and 26dp wide. dp2px returns a float
        // that toInt truncates; at a density of 3, 3dp becomes 9 px.
        val colorBar = ColorBar(this, resources.getColor(R.color.c1), DisplayUtil.dp2px(this, 3f).toInt())
        colorBar.setWidth(DisplayUtil.dp2px(this, 26f).toInt())
        scrollIndicator.setScrollBar(colorBar)
        indicatorViewPager = IndicatorViewPager(scrollIndicator, viewPager)
        indicatorViewPager.adapter = IncomeAdapter(supportFragmentManager)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_income_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is nullable; a null item compares unequal and falls through to the superclass.
        if (item?.itemId == R.id.menuIncomeDetail) {
            doFilter()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    fun doFilter() {
        // The list order must match the when branches below. Position 0 is 7 days, 1 is 30 days,
        // 2 is older than a month and 3 is all.
        BottomDialog(this).show(arrayListOf("近7天收支", "近30天收支", "1个月前收支", "全部收支"), object : BottomDialog.OnItemClickListener {
            // Positions outside 0 to 3 match no branch and do nothing. The order of the toast and
            // the post within a branch makes no difference to the result.
            override fun onItemClick(itemPosition: Int) {
                when (itemPosition) {
                    0 -> {
                        EventBus.getDefault().post(CommonEvent(EventTypeConstant.INCOME_FILTER_WEEK))
                        toast("近7天收支")
                    }
                    1 -> {
                        toast("近30天收支")
                        EventBus.getDefault().post(CommonEvent(EventTypeConstant.INCOME_FILTER_MONTH))
                    }
                    2 -> {
                        toast("1个月前收支")
                        EventBus.getDefault().post(CommonEvent(EventTypeConstant.INCOME_FILTER_BEFORE_MONTH))
                    }
                    3 -> {
                        toast("全部收支")
                        EventBus.getDefault().post(CommonEvent(EventTypeConstant.INCOME_FILTER_ALL))
                    }
                }
            }
        })
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        super.initEvent(savedInstanceState)

    }

    /**
     * tabArray sets the tab count, and getViewForTab indexes it directly, so the pager must only
     * ask for positions 0 and 1.
     */
    inner class IncomeAdapter(fm: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fm) {
        val tabArray = arrayOf("支出", "收入")
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            val inflater = layoutInflater
            // convertView is ignored, so each call inflates a fresh tab view.
            val textview = inflater.inflate(R.layout.tab_main, container, false) as TextView
            textview.text = tabArray[position]
            return textview
        }

        override fun getCount(): Int {
            return tabArray.size
        }

        override fun getFragmentForPage(position: Int): Fragment {
            val fragment = IncomeDetailFragment()
            val bundle = Bundle()
            // Position 0 gets TYPE_OUTLAY and any other position gets TYPE_INCOME, which matches
            // the order of tabArray. A new fragment and bundle are built on every call.
            bundle.putString(IncomeDetailFragment.KEY_TAB_TYPE, if (position == 0) IncomeDetailFragment.TYPE_OUTLAY else IncomeDetailFragment.TYPE_INCOME)
            fragment.setArguments(bundle)
            return fragment
        }

    }
}

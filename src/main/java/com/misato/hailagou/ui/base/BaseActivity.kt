/*
 * Provides a shared activity base whose onCreate runs a fixed setup order: content view,
 * registration, toolbar, view, event and data hooks, keyboard listener, then status bar. When
 * isUseBaseLayout is true, the subclass layout is placed inside a common frame that holds the
 * toolbar. When it is false, the override of setContentView is bypassed, so toolbar and rootView
 * are not assigned here and initToolBar does nothing. loadData is the one reload entry point,
 * called by initData, by the retry in onLoadDataError and after a flagged onResume. The activity
 * is added to AppManager on creation and removed on destroy.
 */
package com.misato.hailagou.ui.base

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.drabera.hnacommon.activity.TXSwipeActivity
import com.drabera.hnacommon.annotation.Keyboard
import com.drabera.hnacommon.manager.AppManager
import com.drabera.hnacommon.manager.SystemBarTintManager
import com.drabera.hnacommon.utils.StringUtils
import com.drabera.taurusxi.kotlin.utils.KeyBoardUtils
import com.misato.hailagou.R
import com.misato.hailagou.ui.base.h5.H5Constant
import com.misato.hailagou.utils.BuildProperties
import com.misato.hailagou.utils.MiUiUtils
import com.misato.hailagou.view.progress.ProgressLayout
import kotlin.properties.Delegates
import me.imid.swipebacklayout.lib.SimpleSwipeListener
import org.jetbrains.anko.toast

/**
 * Activity基类
 */

abstract class BaseActivity : TXSwipeActivity() {
    protected val TAG: String by lazy { this.javaClass.simpleName }
    open var isUseBaseLayout: Boolean = true
    /**
     * Reads the bundle stored under CommonActivity.BUNDLE_EXTRA once, on first access. It is null
     * when there is no intent or no such extra, and a later setIntent does not refresh it.
     */
    protected val intentData: Bundle? by lazy { intent?.getBundleExtra(CommonActivity.BUNDLE_EXTRA) }
    protected var context: BaseActivity? = null
    protected var toolbar: Toolbar? = null
    open var isFullScreen = false
    protected var tosat: Toast? = null
    /**
     * Assigned only by the overriding setContentView; reading it before then throws
     * IllegalStateException.
     */
    var rootView: View by Delegates.notNull<View>()

    abstract protected fun getLayoutResource(): Int

    override fun needSwipeBack(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any layout exists, so a subclass must set it in an initializer or property
        // override, not in an init hook.
        if (isUseBaseLayout) {
            setContentView(getLayoutResource())
        } else {
            super.setContentView(getLayoutResource())
        }
        initBase()
        initToolBar(savedInstanceState)
        initView(savedInstanceState)
        initEvent(savedInstanceState)
        initData(savedInstanceState)
        setKeyBoardListener()
        // Kept last and limited to the base layout because initStatusBar writes rootView, which
        // only the overriding setContentView assigns.
        if (isUseBaseLayout) initStatusBar()
    }

    override fun setContentView(layoutResID: Int) {
        val rootView = layoutInflater.inflate(R.layout.activity_base, null)
        this.rootView = rootView
        val childView = layoutInflater.inflate(layoutResID, null)
        this.toolbar = rootView.findViewById<Toolbar>(R.id.activityToolBar)
        (rootView.findViewById<FrameLayout>(R.id.fragmentContainer)).addView(childView)
        super.setContentView(rootView)
    }

    protected open fun initToolBar(savedInstanceState: Bundle?) {
        if (toolbar != null) {
            actionBar?.setHomeButtonEnabled(true)
            // The title comes from this activity's manifest label; labelRes is 0 when the label is
            // absent or a literal string, and then the toolbar title is left as is.
            val ai = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            if (ai.labelRes != 0) {
                toolbar?.setTitle(ai.labelRes)
            }
            setSupportActionBar(toolbar)
            initActionBar(savedInstanceState)
            initActionBarOnclick(savedInstanceState)
        }
    }

    open fun initStatusBar() {
        if (isMIStatusBar()) {
            rootView.fitsSystemWindows = true
            SystemBarTintManager.setTranslucentStatus(this, true)
            val tintManager = SystemBarTintManager(this)
            tintManager.setStatusBarTintEnabled(true)
            tintManager.setStatusBarTintResource(R.color.c9)
            MiUiUtils.setStatusBarTextColor(this, 1)
        }
    }

    /**
     * True only when the activity is not full screen, runs on API 19 or later, and BuildProperties
     * reports MIUI V6 or newer.
     */
    fun isMIStatusBar(): Boolean {
        return !isFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (BuildProperties.getInstance().isAfterMiUiV6())
    }

    protected open fun initActionBar(savedInstanceState: Bundle?) {
        toolbar?.setNavigationIcon(R.mipmap.btn_top_back)
    }

    protected open fun initActionBarOnclick(savedInstanceState: Bundle?) {
        toolbar?.setNavigationOnClickListener { finish() }
    }

    protected fun initBase() {
        context = this
        // Locks every subclass to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        AppManager.getInstance().addActivity(this)
    }

    protected open fun initView(savedInstanceState: Bundle?) {}

    protected open fun initData(savedInstanceState: Bundle?) {
        loadData()
    }

    protected open fun loadData() {}

    /**
     * Needs a ProgressLayout with id progressLayout in the current hierarchy. Its retry action
     * switches back to loading and calls loadData again.
     */
    fun onLoadDataError() {
        findViewById<ProgressLayout>(R.id.progressLayout).showError {
            findViewById<ProgressLayout>(R.id.progressLayout).showLoading()
            loadData()
        }
    }

    protected open fun initEvent(savedInstanceState: Bundle?) { }

    private fun setKeyBoardListener() {
        val fields = javaClass.declaredFields;
        var flag = false;
        fields.indices
                .map { fields[it] }
                .firstOrNull { it.isAnnotationPresent(Keyboard::class.java) }
                ?.apply { flag = true }
        if (flag) {
            getSwipeBackLayout()?.addSwipeListener(object : SimpleSwipeListener() {
                override fun onScrollStateChange(state: Int, scrollPercent: Float) {
                    KeyBoardUtils.hideKeyBoard(this@BaseActivity)
                }
            })
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        // The flag is shared across screens and is cleared before reloading, so only the first
        // BaseActivity resumed after it is set calls loadData.
        if (H5Constant.isReloadData) {
            H5Constant.isReloadData = false
            loadData()
        }
    }

    /**
     * Keeps one Toast per activity, so repeated calls update and re-show the same instance instead
     * of creating new ones.
     */
    protected fun showShortToast(msg: String?) {
        if (context == null || msg == null) {
            return
        }
        if (tosat == null) {
            tosat = Toast.makeText(context, StringUtils.formatNull(msg), Toast.LENGTH_SHORT)
        }
        tosat?.setText(msg)
        tosat?.setDuration(Toast.LENGTH_SHORT)
        tosat?.show()
    }

    override fun onDestroy() {
        // Cleared first so checkContext reports false from here on.
        context = null
        AppManager.getInstance().removeActivity(this);
        super.onDestroy()
    }

    fun checkContext(): Boolean = context != null

    fun showCommonErrorToast() = toast(resources.getString(R.string.common_error_msg))

}

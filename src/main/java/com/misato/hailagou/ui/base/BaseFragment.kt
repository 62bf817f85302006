/*
 * Gives fragments a common view setup. onCreateView inflates a shared frame, adds the subclass
 * layout inside its ProgressLayout, then calls initView, initEvent and initData in that order;
 * initData defaults to loadData. rootView and progressLayout can be read only after onCreateView
 * has run.
 */
package com.misato.hailagou.ui.base

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.drabera.hnacommon.utils.StringUtils
import com.misato.hailagou.R
import com.misato.hailagou.view.progress.ProgressLayout
import java.io.Serializable
import kotlin.properties.Delegates
import org.jetbrains.anko.toast

/**
 * Fragment基类
 */

abstract class BaseFragment : Fragment(), Serializable {

    protected var hostActivity: Activity? = null

    protected abstract fun getLayoutResource(): Int

    var rootView: View by Delegates.notNull<View>()

    var progressLayout: ProgressLayout by Delegates.notNull<ProgressLayout>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets every subclass receive options-menu callbacks.
        setHasOptionsMenu(true);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_base, container, false)
        progressLayout = rootView.findViewById(R.id.progressLayout) as ProgressLayout
        // The subclass layout becomes a child of progressLayout, the view that onLoadDataError
        // switches between error and loading.
        progressLayout.addView(inflater.inflate(getLayoutResource(), null))
        initView(savedInstanceState)
        initEvent(savedInstanceState)
        initData()
        return rootView
    }

    protected open fun initView(savedInstanceState: Bundle?) {}
    protected open fun initData() {
        loadData()
    }

    protected open fun loadData() {}

    protected open fun initEvent(savedInstanceState: Bundle?) {}

    /**
     * isDetached reports only an explicit detach, so this stays true before attachment as well.
     */
    protected fun checkContext(): Boolean {
        return !isDetached
    }

    fun onLoadDataError() {
        progressLayout.showError {
            progressLayout.showLoading()
            loadData()
        }
    }

    fun showShortToast(msg: String?) {
        // Does nothing while hostActivity is null.
        if (hostActivity != null && msg != null) {
            Toast.makeText(hostActivity, StringUtils.formatNull(msg), Toast.LENGTH_SHORT).show()
        }
    }
    fun showRefreshFailureToast() = activity.toast(resources.getString(R.string.refresh_failure))
    fun showCommonErrorToast() = activity.toast(resources.getString(R.string.common_error_msg))
}

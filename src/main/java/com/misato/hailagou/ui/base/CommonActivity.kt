/*
 * Hosts a single BaseFragment chosen by the launching intent. FRAGMENT_CLASS carries the fragment
 * Class as a serializable extra, and BUNDLE_EXTRA carries its arguments. initView, which runs
 * inside BaseActivity.onCreate, creates the class reflectively and places it in
 * custom_content_layout under FRAGMENT_TAG. Activity results are forwarded to that fragment, and
 * setBockTouchAndBack turns the back key and swipe-back off or on together.
 */
package com.misato.hailagou.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.drabera.hnacommon.utils.MLog
import com.misato.hailagou.R
import kotlin.properties.Delegates

/**
 * 自定义Fragment Activity
 */

class CommonActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_custom
    companion object {
        val BUNDLE_EXTRA: String = "b_extra"
        val FRAGMENT_CLASS: String = "f_class"
        val FRAGMENT_TAG: String = "f_tag"
    }

    /**
     * Assigned only in updateFragment; reading it earlier throws IllegalStateException.
     */
    var fragment: BaseFragment by Delegates.notNull<BaseFragment>()

    override fun initView(savedInstanceState: Bundle?) {
        updateFragment()
    }

    var blockTouchAndBack: Boolean = false;

    override fun needSwipeBack(): Boolean = true

    private fun updateFragment() {
        intent?.let {
            val bundle: Bundle? = intentData

            val fragmentManager = supportFragmentManager
            val clz = it.getSerializableExtra(FRAGMENT_CLASS) as Class<*>
            val fragmentTransaction = fragmentManager.beginTransaction();
            try {
                // newInstance needs an accessible no-argument constructor; a failure here is only
                // logged.
                fragment = clz.newInstance() as BaseFragment
                if (bundle != null) {
                    fragment.arguments = bundle
                }
            } catch (e: Exception) {
                MLog.e(TAG, "类反射加载失败")
            }
            fragmentTransaction.replace(R.id.custom_content_layout, fragment, FRAGMENT_TAG);
            // Commits even after state has been saved, accepting that the change may be lost on
            // restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on so the hosted fragment sees the results of requests started from the
        // activity.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Returning true without calling super consumes the back press, so the activity
                // does not finish; other keys are unaffected.
                if (blockTouchAndBack) {
                    return true
                }
            }
            else -> {
            }
        }
        return super.onKeyDown(keyCode, keyEvent)
    }

    /**
     * 禁用返回键和左滑返回键 方法
     * @param block
     */
    fun setBockTouchAndBack(block: Boolean) {
        // Swipe-back takes the inverse of block, while the stored flag drives the back-key check
        // in onKeyDown.
        setSwipeBackEnable(!block)
        blockTouchAndBack = block
    }

}

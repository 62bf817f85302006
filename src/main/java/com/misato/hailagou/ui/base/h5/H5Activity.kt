/*
 * Shows a web page in a Tencent X5 WebView inside an activity, reading its title, address, item id
 * and close count from the launching intent. initView reads the arguments and configures the view.
 * loadData then either loads the given address with a device header and the locally stored cookie,
 * or takes the server lookup path when no address was passed. Every navigation is intercepted:
 * links with the app's scheme become native actions (back, remove, share, edit, income), tel:
 * links lead to a confirm dialog and a permission check, and other links are reloaded with the
 * same headers. The isSuccess and isDirect flags are shared by the load, the client callbacks and
 * the error view's retry, so a failed load shows the error layout and a retry starts the load the
 * same way as before.
 */
package com.misato.hailagou.ui.base.h5

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.manager.AppManager
import com.drabera.hnacommon.task.NetworkTask
import com.drabera.hnacommon.utils.Base64
import com.drabera.share.ShareHelper
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.CommodityApiImpl
import com.misato.hailagou.api.manager.ApiManager
import com.misato.hailagou.api.manager.LocalCookieManager
import com.misato.hailagou.constant.Constant
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.model.ShareModel
import com.misato.hailagou.ui.HomeActivity
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.ui.commodity.CommodityEditingActivity
import com.misato.hailagou.ui.income.IncomeManagerActivity
import com.misato.hailagou.utils.MaterialDialogUtils
import com.misato.hailagou.utils.isNetWorkConnected
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_h5.*
import org.jetbrains.anko.ctx
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class H5Activity : BaseActivity() {

    private val layoutResource: Int = R.layout.activity_h5
    var pageKey = ""
    var param = ""
    var title = ""
    var url = ""
    /**
     * Set to false by onReceivedError so that onPageFinished, which still fires after an error,
     * shows the error view instead of the content; each retry sets it back to true.
     */
    var isSuccess = true
    /**
     * True when an address came in the intent, so a retry calls loadUrl again rather than the full
     * loadData path.
     */
    var isDirect = false
    var phoneNum = ""
    /**
     * Read from the intent; when above zero, initView passes it to finishPreNumActivityExceptSelf
     * once the view is set up.
     */
    var numberOfClosePre = 0
    /**
     * Item id from the intent (0 if absent), used by the remove, share and edit commands that the
     * page triggers.
     */
    var goodsAcutionId = 0
    // Picasso holds its target weakly, so the share icon's target is kept here until it answers.
    var shareTarget: Target? = null
    /**
     * Holds the UA header; it is filled in initView before any load and sent with every loadUrl
     * call, both here and in the navigation override.
     */
    val extraHeaders = HashMap<String, String>()

    override fun getLayoutResource(): Int = layoutResource

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        progressLayout.showLoading()
        extraHeaders.put("UA", Constant.getDeviceUA(AppManager.getInstance().application))
        initArgs()
        initWebView()
        if (numberOfClosePre > 0) {
            AppManager.getInstance().finishPreNumActivityExceptSelf(numberOfClosePre)
        }
    }

    /**
     * An empty address, as from gotoH5ByKey, takes the requestServerUrl branch; otherwise the page
     * loads directly.
     */
    override fun loadData() {
        supportActionBar?.title = title
        if (TextUtils.isEmpty(url)) {
            isDirect = false
            requestServerUrl()
        } else {
            isDirect = true
            loadUrl()
        }
    }

    fun requestServerUrl() {

    }

    fun loadUrl() {
        if (ctx.isNetWorkConnected()) {
            // Cookies are set for ApiManager.sBaseURL, not for the page address, before the page
            // itself is requested.
            synCookies(this, ApiManager.sBaseURL)
            webView.loadUrl(url, extraHeaders)
        } else {
            // With no connection the WebView is never asked to load, so the error view with its
            // retry button is shown straight away.
            showErrorView()
        }
    }

    fun showErrorView() {
        // The retry lambda shows loading and clears the failure flag before reloading, so the next
        // onPageFinished can show content.
        progressLayout.showError({
            progressLayout.showLoading()
            isSuccess = true
            if (isDirect) {
                loadUrl()
            } else {
                loadData()
            }
        })
    }

    fun initArgs() {
        pageKey = intent.getStringExtra(H5Constant.KEY_PAGE_NAME) ?: ""
        param = intent.getStringExtra(H5Constant.KEY_PARAM) ?: ""
        title = intent.getStringExtra(H5Constant.KEY_TITLE) ?: ""
        url = intent.getStringExtra(H5Constant.KEY_ULR) ?: ""
        // Missing int extras default to 0, which leaves goodsAcutionId at 0 and skips closing
        // earlier activities.
        goodsAcutionId = intent.getIntExtra(H5Constant.KEY_PID, 0)
        numberOfClosePre = intent.getIntExtra(H5Constant.KEY_NUMBEROFCLOSEPRE, 0)
    }

    fun initWebView() {
        webViewSetting()
        webViewClient()
    }

    fun webViewSetting() {
        val webSetting = webView.getSettings()
        // 设置允许访问文件
        webSetting.setAllowFileAccess(true)
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        //将图片调整到适合webview的大小
        webSetting.setUseWideViewPort(true)
        webSetting.setSupportMultipleWindows(false)
        webSetting.setLoadWithOverviewMode(true)
        //启用缓存，
        webSetting.setAppCacheEnabled(true);
        // 设置可以使用localStorege
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true)//启用数据库
        webSetting.setJavaScriptEnabled(true)
        webSetting.setGeolocationEnabled(true)
        // Long.MAX_VALUE puts no practical size limit on the app cache.
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
    }

    fun synCookies(context: Context, url: String) {
        CookieSyncManager.createInstance(context);
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Session cookies are cleared before the local cookie is set, so only the stored cookie
        // from LocalCookieManager goes with the base URL.
        cookieManager.removeSessionCookie()
        cookieManager.setCookie(url, LocalCookieManager.getLocalCookie())
        // sync pushes the cookie change to the WebView's store before loadUrl runs.
        CookieSyncManager.getInstance().sync()
    }

    fun webViewClient() {
        webView.setWebViewClient(object : WebViewClient() {
            // Always returns true, so the WebView never navigates on its own; plain links are
            // loaded again through view.loadUrl so they carry extraHeaders.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.indexOf(H5Constant.SCHEME) != -1) {
                    val uri = Uri.parse(url)
                    val urlMap = H5Constant.parseUriQuery(uri.query)
                    if (H5Constant.PATH_ACTION.equals(uri.path)) { //说明是H5的界面
                        var action: String? = urlMap.get(H5Constant.KEY_ACTION)
                        if (H5Constant.ACTION_BACK.equals(action)) { //点击返回按钮
                            // reloadPre defaults to "0", which leaves H5Constant.isReloadData
                            // unchanged; a missing close count defaults to "", which just finishes
                            // this activity.
                            doActionBack(urlMap.get("reloadPre") ?: "0", urlMap.get(H5Constant.KEY_NUMBEROFCLOSEPRE) ?: "")
                        }
                    } else if (H5Constant.PATH_WEB_VIEW.equals(uri.path)) {
                        var webUrl = urlMap.get("url") ?: ""
                        if (!TextUtils.isEmpty(webUrl)) {
                            // The url query value goes through Base64.decodeScheme and is then
                            // compared with four fixed addresses; any other value falls through to
                            // an ACTION_VIEW intent for the original scheme uri.
                            webUrl = Base64.decodeScheme(webUrl)
                            when (webUrl) {
                                "app.shop.example/remove" -> {//下架
                                    shelveDown(goodsAcutionId)
                                    return true
                                }
                                "app.shop.example/share" -> { //分享
                                    loadShareData(goodsAcutionId)
                                    return true
                                }
                                "app.shop.example/edit" -> { //编辑
                                    startActivity<CommodityEditingActivity>(CommodityEditingActivity.COMMODITY_ID to goodsAcutionId)
                                    return true
                                }
                                "app.shop.example/income" -> { //我的收益
                                    startActivity<IncomeManagerActivity>()
                                    return true
                                }
                            }
                        }
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } else {
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                } else if (url != null && url.startsWith("tel:")) {
                    // Drops the four characters of "tel:", so "tel:12345" stores "12345".
                    phoneNum = url.substring(4)
                    doCallPhone()
                } else {
                    view?.loadUrl(url, extraHeaders)
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // onPageFinished fires after an error as well, so the flag set in onReceivedError
                // decides which view stays visible.
                if (isSuccess) {
                    progressLayout.showContent()
                } else {
                    showErrorView()
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                isSuccess = false
                showErrorView()
            }
        })
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity's views are still
        // attached.
        if (webView != null) {
            webView.destroy()
        }
        super.onDestroy()
    }


    companion object {
        /**
         * goodsAcutionId defaults to 0 for pages that have no item.
         */
        fun gotoH5ByUrl(context: Context, title: String, url: String, goodsAcutionId: Int = 0) {
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra(H5Constant.KEY_TITLE, title)
            intent.putExtra(H5Constant.KEY_ULR, url)
            intent.putExtra(H5Constant.KEY_PID, goodsAcutionId)
            context.startActivity(intent)
        }

        /**
         * No address is put in the intent, so loadData takes the requestServerUrl path for these
         * pages.
         */
        fun gotoH5ByKey(context: Context, key: String, param: String) {
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra(H5Constant.KEY_PAGE_NAME, key)
            intent.putExtra(H5Constant.KEY_PARAM, param)
            context.startActivity(intent)
        }

        /**
         * Request code that links the CALL_PHONE request in doCallPhone to
         * onRequestPermissionsResult.
         */
        val REQUEST_CODE_ASK_CALL_PHONE = 123
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_ASK_CALL_PHONE) {
            // Only the first result is checked, since only CALL_PHONE is requested; an empty
            // array, which is what a cancelled request gives, shows the tip toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone()
            } else {
                toast(resources.getString(R.string.permission_call_phone_tip))
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * "99" goes to HomeActivity; any other count n is passed as n + 1, so "2" passes 3 to
     * finishPreNumActivity. A value that is not a number makes toInt throw NumberFormatException.
     */
    fun doActionBack(reloadPre: String, numberOfClosePre: String) {
        if ("1" == reloadPre) {
            H5Constant.isReloadData = true
        }

        if (!TextUtils.isEmpty(numberOfClosePre)) {
            if ("99" == numberOfClosePre) {
                HomeActivity.GoHome(this)
            } else {
                AppManager.getInstance().finishPreNumActivity(numberOfClosePre.toInt() + 1)
            }
        } else {
            finish()
        }
    }

    fun doCallPhone() {
        if (!TextUtils.isEmpty(phoneNum)) {
            MaterialDialogUtils.showTipDialog(this, "您是否拨打电话:${phoneNum}", "", true,
                    "取消", "拨打") {
                // Runtime permission checks exist only from Android M on; on older versions the
                // permission granted at install covers ACTION_CALL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    var check = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        // The call continues in onRequestPermissionsResult once the user answers.
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CODE_ASK_CALL_PHONE)
                    } else {
                        callPhone()
                    }
                } else {
                    callPhone()
                }
            }
        }
    }

    /**
     * ACTION_CALL places the call at once, without opening the dialer, and needs CALL_PHONE.
     */
    fun callPhone() {
        val intent = Intent(Intent.ACTION_CALL)
        val data = Uri.parse("tel:${phoneNum}")
        intent.data = data
        startActivity(intent)
    }

    fun shelveDown(auctionIds: Int) {
        // The Int id is turned into a String by joining it to "".
        CommodityApiImpl.shelveDown("" + auctionIds, object : SimpleTXResponce<Int>() {
            override fun onSuccess(model: Int) {
                toast("下架成功")
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                }
            }

            // The result of checkContext is returned from onFinish on every request, whether it
            // succeeded or failed.
            override fun onFinish(task: NetworkTask): Boolean = checkContext()
        })
    }

    fun loadShareData(auctionId: Int) {
        CommodityApiImpl.share(LocalUserManager.getShopId(), auctionId, object : SimpleTXResponce<ShareModel>() {
            override fun onSuccess(model: ShareModel) {
                // The icon address is the stored prefix setting with model.auctionIcon added to
                // its end.
                var shareIconUrl = SettingHelper.getInstance().getString(Constant.KEY_SHARE_ICON_URL, "")
                shareIconUrl += model.auctionIcon
                Picasso.with(ctx).load(shareIconUrl).into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        // When the bitmap is null, no dialog is shown at all.
                        if (bitmap != null) {
                            val shareBean = H5Constant.parseUrlToShareBean(model.url)
                            shareBean.setIconBitmap(bitmap)
                            ShareHelper(this@H5Activity).showShareDialog(shareBean)
                        }
                    }

                    override fun onBitmapFailed(errorDrawable: Drawable?) {
                        // If the icon fails to load, the share dialog still opens, but without an
                        // icon bitmap.
                        ShareHelper(this@H5Activity).showShareDialog(H5Constant.parseUrlToShareBean(model.url))
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                }.apply { shareTarget = this })
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                } else {
                    // Used when the error comes with no message, so the user still gets some
                    // feedback.
                    toast("获取分享信息失败!")
                }
            }

            override fun onFinish(task: NetworkTask): Boolean = checkContext()

        })
    }

}

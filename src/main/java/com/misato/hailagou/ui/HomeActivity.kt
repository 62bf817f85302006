/*
 * Builds the seller's home dashboard: a grid of labelled entries and bottom tabs that open native
 * screens or in-app web pages, plus a header filled from a home-info request. initView shows the
 * loading state, and loadData clears it when its request finishes; loadData runs on every onResume
 * and on a reload event. initData fetches a static URL prefix, registers for update checks and may
 * schedule a one-time promotion dialog, whose images are prefixed with that stored value. The
 * activity subscribes to EventBus in onCreate and must unsubscribe in onDestroy; back presses need
 * a second press within two seconds to exit.
 */
package com.misato.hailagou.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.drabera.common.ad.AdBean
import com.drabera.common.ad.AdDialogHelper
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.imageLoader.ImageLoaderHelper
import com.drabera.hnacommon.imageLoader.RoundedCornersTransformation
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.manager.AppManager
import com.drabera.hnacommon.task.NetworkTask
import com.drabera.share.ShareHelper
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ApiImpl
import com.misato.hailagou.api.manager.ApiManager
import com.misato.hailagou.constant.Constant
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.moneyFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.model.ActivityModel
import com.misato.hailagou.model.HomeModel
import com.misato.hailagou.model.ShareModel
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.ui.base.h5.H5Activity
import com.misato.hailagou.ui.base.h5.H5Constant
import com.misato.hailagou.ui.commodity.CommodityManageActivity
import com.misato.hailagou.ui.income.IncomeManagerActivity
import com.misato.hailagou.ui.report.DataReportActivity
import com.misato.hailagou.ui.setting.SettingActivity
import com.misato.hailagou.ui.shop.ShopManageActivity
import com.misato.hailagou.utils.MaterialDialogUtils
import com.misato.hailagou.utils.ViewUtils
import com.misato.hailagou.view.progress.ProgressLayout
import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.UpdateManagerListener
import com.umeng.socialize.UMShareAPI
import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.toast

class HomeActivity : BaseActivity() {
    companion object {
        /**
         * NEW_TASK lets callers holding a non-Activity context start this screen. CLEAR_TOP
         * finishes any activities stacked above an existing HomeActivity in the task.
         */
        fun GoHome(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    /**
     * The layout is supplied by getLayoutResource rather than wrapped in the base class's layout,
     * and swipe-back is disabled for this root screen.
     */
    override var isUseBaseLayout: Boolean = false
    override fun getLayoutResource() = R.layout.activity_home
    override fun needSwipeBack() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with the unregister in onDestroy. EventBus delivers CommonEvent
        // posts to onEventMainThread while the activity is alive.
        EventBus.getDefault().register(this)
        val progressLayout: ProgressLayout = findViewById(R.id.progressLayout) as ProgressLayout
        // The ProgressLayout becomes rootView, the same view initView switches to loading and
        // loadData's onFinish switches back to content.
        rootView = progressLayout
        initStatusBar()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A delivered intent repeats the startup work in initData: the config request, the update
        // registration and the ad-dialog check. It does not rebuild the views.
        initData(null)
    }

    /**
     * Each grid entry is an included layout with the same child ids, so its label and icon are set
     * by looking up tv_home_item and iv_home_item inside that entry. Bottom tabs use tv_home_tab
     * and iv_home_tab with selector drawables.
     */
    override fun initView(savedInstanceState: Bundle?) {
        (findViewById(R.id.progressLayout) as ProgressLayout).showLoading()
        (findViewById<View>(R.id.tab_home_commodity_mag).findViewById(R.id.tv_home_item) as TextView).text = "商品管理"
        (findViewById<View>(R.id.tab_home_commodity_mag).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_spgl)
        (findViewById<View>(R.id.tab_home_order_mag).findViewById(R.id.tv_home_item) as TextView).text = "订单管理"
        (findViewById<View>(R.id.tab_home_order_mag).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_ddgl)
        (findViewById<View>(R.id.tab_home_shop_mag).findViewById(R.id.tv_home_item) as TextView).text = "店铺管理"
        (findViewById<View>(R.id.tab_home_shop_mag).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_dpgl)

        (findViewById<View>(R.id.tab_home_order_after).findViewById(R.id.tv_home_item) as TextView).text = "售后订单"
        (findViewById<View>(R.id.tab_home_order_after).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_shdd)
        (findViewById<View>(R.id.tab_home_my_income).findViewById(R.id.tv_home_item) as TextView).text = "我的收入"
        (findViewById<View>(R.id.tab_home_my_income).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_wdsr)
        (findViewById<View>(R.id.tab_home_data_report).findViewById(R.id.tv_home_item) as TextView).text = "数据报表"
        (findViewById<View>(R.id.tab_home_data_report).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_sjlb)

        (findViewById<View>(R.id.tab_home_setting).findViewById(R.id.tv_home_item) as TextView).text = "常用设置"
        (findViewById<View>(R.id.tab_home_setting).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_cysz)
        (findViewById<View>(R.id.tab_home_help).findViewById(R.id.tv_home_item) as TextView).text = "开店帮助"
        (findViewById<View>(R.id.tab_home_help).findViewById(R.id.iv_home_item) as ImageView).setImageResource(R.mipmap.ic_store_kdbz)

        (findViewById<View>(R.id.tab_home_preview).findViewById(R.id.tv_home_tab) as TextView).text = "预览"
        (findViewById<View>(R.id.tab_home_preview).findViewById(R.id.iv_home_tab) as ImageView).setImageResource(R.drawable.selector_home_tab_preview)
        (findViewById<View>(R.id.tab_home_source).findViewById(R.id.tv_home_tab) as TextView).text = "货源"
        (findViewById<View>(R.id.tab_home_source).findViewById(R.id.iv_home_tab) as ImageView).setImageResource(R.drawable.selector_home_tab_source)
        (findViewById<View>(R.id.tab_home_share).findViewById(R.id.tv_home_tab) as TextView).text = "分享"
        (findViewById<View>(R.id.tab_home_share).findViewById(R.id.iv_home_tab) as ImageView).setImageResource(R.drawable.selector_home_tab_share)
        // AppManager is asked to finish every activity it tracks except the last one, so screens
        // opened before the dashboard do not stay on the back stack.
        AppManager.getInstance().finishAllActivityExceptLast()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The config response is used only for its staticUrlPrefix. Failures fall through to the
        // default handling.
        ApiImpl.configInfo(object : SimpleTXResponce<ApiImpl.ConfigInfoModel>() {
            override fun onSuccess(model: ApiImpl.ConfigInfoModel) {
                super.onSuccess(model)
                // The stored prefix is later read in showAdDialog's onLoadImage and prepended to
                // each relative ad image URL. An empty string is the fallback when nothing has
                // been saved.
                SettingHelper.getInstance().saveString(Constant.KEY_SHARE_ICON_URL, model.staticUrlPrefix)
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
            }

            // All four requests in this class return checkContext() from onFinish, so the
            // activity's own check decides the result handed back to the network layer.
            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })
        checkUpdate()
        // The isShow flag is set in showAdDialog once an ad image starts loading. After that the
        // dialog is never scheduled again, even when initData reruns from onNewIntent.
        if (!LocalUserManager.getIsShow()) {
            // The ad request is delayed by 1500 ms by posting it on a view, so it runs on the main
            // thread after the layout is attached.
            findViewById<View>(R.id.tab_home_share).postDelayed({ showAdDialog() }, 1500)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing in onResume updates the header figures each time the user returns from a
        // management screen.
        loadData()
    }

    override fun loadData() {
        ApiImpl.homeInfo(object : SimpleTXResponce<HomeModel > () {

            override fun onSuccess(model: HomeModel) {
                // Total income is converted with moneyToYuanFormat and then moneyFormat. Weekly
                // income gets only moneyToYuanFormat followed by toString, so the two amounts are
                // formatted differently.
                ViewUtils.loadUrlForImage(findViewById(R.id.civ_userIcon) as CircleImageView, model.iconUrl, R.mipmap.img_head)
                (findViewById(R.id.tv_userName) as TextView).text = model.shopName
                (findViewById(R.id.tv_accumulated_income_money) as TextView).text = model.totalIncome.moneyToYuanFormat().moneyFormat()
                (findViewById(R.id.tvWeeklyOrder) as TextView).text = model.weeklyOrder.toString()
                (findViewById(R.id.tvWeeklyIncome) as TextView).text = model.weeklyIncome.moneyToYuanFormat().toString()
                (findViewById(R.id.tvTodayClient) as TextView).text = model.todayClient.toString()

                // Nullable strings from the response are stored as empty strings. shopId, sellerId
                // and identifyStatus are copied unchanged, and the preview and share requests
                // later read these ids back.
                LocalUserManager.getLocalUser().apply {
                    wxOpenId = model.openId ?: ""
                    weixin = model.weixin ?: ""
                    nickName = model.nickName ?: ""
                    loginName = model.loginName ?: ""
                    shopId = model.shopId
                    sellerId = model.sellerId
                    shopName = model.shopName ?: ""
                    mobileNumber = model.mobile ?: ""
                    iconUrl = model.iconUrl ?: ""

                    idCard = model.idCard ?: ""
                    idName = model.idName ?: ""

                    identifyStatus = model.identifyStatus
                }.let {
                    // apply returns the same user object, which let then saves in one step.
                    LocalUserManager.saveLocalUser(it)
                }

            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                toast("店铺信息请求失败")
            }

            // onFinish runs after success or error, so the loading view is always replaced by
            // content, even when only the error toast appears.
            override fun onFinish(task: NetworkTask): Boolean {
                (findViewById(R.id.progressLayout) as ProgressLayout).showContent()
                return checkContext()
            }
        })
    }

    /**
     * Several entries lead to the same screen. The avatar and the shop tab both open
     * ShopManageActivity, and the income row and the income tab both open IncomeManagerActivity.
     */
    override fun initEvent(savedInstanceState: Bundle?) {
        (findViewById(R.id.civ_userIcon) as CircleImageView).singleClick {
            ActivityCompat.startActivity(this@HomeActivity, Intent(this@HomeActivity, ShopManageActivity::class.java), null)
        }
        (findViewById(R.id.rl_accumulated_income) as RelativeLayout).singleClick {
            ActivityCompat.startActivity(this@HomeActivity, Intent(this@HomeActivity, IncomeManagerActivity::class.java), null)
        }
        findViewById<View>(R.id.tab_home_commodity_mag).singleClick {
            ActivityCompat.startActivity(this@HomeActivity, Intent(this@HomeActivity, CommodityManageActivity::class.java), null)
        }
        findViewById<View>(R.id.tab_home_order_mag).singleClick {
            // Web entries join ApiManager.sBaseURL with a fixed page path and pass a title for the
            // web screen.
            H5Activity.gotoH5ByUrl(this@HomeActivity, "订单管理", ApiManager.sBaseURL + "/page/orderlistwapp")
        }
        findViewById<View>(R.id.tab_home_shop_mag).singleClick {
            ActivityCompat.startActivity(this@HomeActivity, Intent(this@HomeActivity, ShopManageActivity::class.java), null)
        }
        findViewById<View>(R.id.tab_home_order_after).singleClick {
            H5Activity.gotoH5ByUrl(this@HomeActivity, "售后订单", ApiManager.sBaseURL + "/page/asorderlistwapp")
        }
        findViewById<View>(R.id.tab_home_my_income).singleClick {
            ActivityCompat.startActivity(this@HomeActivity, Intent(this@HomeActivity, IncomeManagerActivity::class.java), null)
        }
        findViewById<View>(R.id.tab_home_data_report).singleClick {
            ActivityCompat.startActivity(this@HomeActivity, Intent(this@HomeActivity, DataReportActivity::class.java), null)
        }

        findViewById<View>(R.id.tab_home_setting).singleClick {
            ActivityCompat.startActivity(this@HomeActivity, Intent(this@HomeActivity, SettingActivity::class.java), null)
        }
        findViewById<View>(R.id.tab_home_help).singleClick {
            // Unlike the other web entries, the help page uses a fixed absolute URL and ignores
            // sBaseURL.
            H5Activity.gotoH5ByUrl(this@HomeActivity, "开店帮助", "http://shop.example/page/storehelpapp")
        }

        findViewById<View>(R.id.tab_home_preview).singleClick {
            // The preview URL is built on each click from the seller and shop ids last saved by
            // loadData. Before the first successful home request it uses whatever ids are stored
            // locally.
            H5Activity.gotoH5ByUrl(this@HomeActivity, "预览", "${ApiManager.sBaseURL}/page?sellerId=${LocalUserManager.getSellerId()}&shopId=${LocalUserManager.getShopId()}")
        }
        findViewById<View>(R.id.tab_home_source).singleClick {
            H5Activity.gotoH5ByUrl(this@HomeActivity, "货源", ApiManager.sBaseURL + "/page/homepageapp")
        }
        findViewById<View>(R.id.tab_home_share).singleClick {
            // Sharing needs a server-built URL, so the dialog opens only after loadShareData's
            // request succeeds.
            loadShareData()
        }

    }

    /**
     * This holds the time of the last back press that showed the exit hint. Its starting value of
     * 0 makes the first press always show the hint.
     */
    var exitTime :Long = 0

    /**
     * Each ActivityModel becomes an AdBean, with its url used as the image path and href as the
     * click target. Request errors are ignored, so no dialog appears on failure.
     */
    fun showAdDialog(){
        ApiImpl.homeActvity(object :SimpleTXResponce<List<ActivityModel>>(){
            override fun onSuccess(model: List<ActivityModel>) {
                val adModels = mutableListOf<AdBean>()
                for (activityModel :ActivityModel in model){
                    adModels.add(AdBean().apply {
                        title=activityModel.title
                        imageUrl=activityModel.url
                        href=activityModel.href
                    })
                }

                AdDialogHelper(this@HomeActivity, adModels, object: AdDialogHelper.OnLoadAndClickListener {
                    override fun onClick(view: View) {
                        (view.getTag() as AdBean).let {
                            H5Activity.gotoH5ByUrl(this@HomeActivity, it.title, it.href)
                        }
                    }

                    override fun onLoadImage(imageView: ImageView, url: String) {
                        LocalUserManager.getLocalUser().let {
                            // The flag is saved the first time any ad image begins loading, which
                            // is what stops initData from scheduling the dialog again.
                            it.isShow=true
                            LocalUserManager.saveLocalUser(it)
                        }
                        // For example, with the prefix saved as the config's staticUrlPrefix and a
                        // url of "a.png", the loaded path is that prefix followed by "a.png". The
                        // image gets a colour placeholder and corners rounded with radius 10.
                        ImageLoaderHelper.getInstance().loadImage(imageView, (SettingHelper.getInstance().getString(Constant.KEY_SHARE_ICON_URL, "")+url), ColorDrawable(resources.getColor(R.color.c6)), RoundedCornersTransformation(10, 0))
                    }

                }).showAdDailog()
            }


            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
            }
        })
    }

    fun checkUpdate() {
         // The listener is registered on every initData call. A missing update does nothing.
         PgyUpdateManager.register(this, object : UpdateManagerListener() {
            override fun onNoUpdateAvailable() {
            }

            override fun onUpdateAvailable(result: String?) {
                // 将新版本信息封装到AppBean中
                val appBean = getAppBeanFromString(result)
                // The release note is shown in a confirm dialog. Only confirming starts the
                // download, using the bean's downloadURL.
                MaterialDialogUtils.showTipDialog(this@HomeActivity, appBean.releaseNote, "版本更新:", cancelText = "取消", confirmText = "确定") {
                    startDownloadTask(
                            this@HomeActivity,
                            appBean.downloadURL)
                }
            }
        })
    }

    fun loadShareData(){
        // The current shop and seller ids go to the share request. Its returned url is converted
        // into the share dialog's bean by H5Constant.parseUrlToShareBean.
        ApiImpl.homeShare(LocalUserManager.getShopId(),LocalUserManager.getSellerId(),object : SimpleTXResponce<ShareModel>(){
            override fun onSuccess(model: ShareModel) {
                ShareHelper(this@HomeActivity).showShareDialog(H5Constant.parseUrlToShareBean(model.url))
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
                // The server's message is shown when it is non-empty; otherwise a fixed failure
                // text appears.
                if (!TextUtils.isEmpty(errorMsg)) toast(errorMsg!!) else toast("获取分享信息失败!")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded to UMShareAPI so the share SDK receives authorization results
        // started from the share dialog.
        super.onActivityResult(requestCode, resultCode, data)
        // 授权结果回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The activity unregisters before super.onDestroy, so no events are delivered to it while
        // it is being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * EventBus finds this handler by its name and calls it on the main thread, so it can update
     * views directly. Only RELOAD_HOMEDATA triggers work; other event types are ignored.
     */
    fun onEventMainThread(event: CommonEvent) {
        when (event.type) {
            EventTypeConstant.RELOAD_HOMEDATA -> loadData()
        }
    }

    /**
     * Only the first back event of a press is handled here. Back events with a repeat count go to
     * the default handling, as do all other keys.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                // For example, a first press at t=10000 ms with exitTime 0 shows the hint and sets
                // exitTime to 10000. A press at 11500 ms (1500 ms later) exits. A press at 12500
                // ms instead shows the hint again and resets the timer.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    toast("再按一次退出")
                    exitTime = System.currentTimeMillis()
                } else {
                    // Exiting goes through AppManager.exitApp instead of finishing this activity
                    // alone.
                    AppManager.getInstance().exitApp()
                }
                // Returning true consumes the back key, so the default handling never finishes the
                // dashboard.
                return true
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}

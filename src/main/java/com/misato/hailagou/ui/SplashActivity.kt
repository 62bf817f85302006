/*
 * Shows a full-screen image banner with login, register and WeChat entry points, and moves on to
 * the home screen after a successful WeChat login. initView fills the banner from the images list,
 * and initData fetches config and saves its static URL prefix to settings. WeChat login runs in
 * two stages: doWeChatLogin gets an access token and openid through UMShareAPI OAuth, then
 * weChatLogin sends them to the server. The progress dialog and the wechatIsBack flag are shared
 * by the OAuth callbacks, the server callbacks and onResume. onActivityResult passes activity
 * results on to UMShareAPI.
 */
package com.misato.hailagou.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.manager.AppManager
import com.drabera.hnacommon.task.NetworkTask
import com.drabera.hnacommon.utils.DisplayUtil
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ApiImpl
import com.misato.hailagou.api.impl.LoginApiImpl
import com.misato.hailagou.constant.Constant
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.ui.login.LoginActivity
import com.misato.hailagou.ui.login.RegisterActivity
import com.misato.hailagou.utils.DialogUtils
import com.rey.material.widget.Button
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import org.jetbrains.anko.find
import org.jetbrains.anko.toast

import kotlin.properties.Delegates

class SplashActivity : BaseActivity() {
    override var isUseBaseLayout: Boolean = false
    override fun getLayoutResource() = R.layout.activity_splash
    override var isFullScreen: Boolean = true

    override fun needSwipeBack(): Boolean {
        return false
    }

    //维护起始页的图片集
    val images = arrayListOf<Int>(R.mipmap.img_start)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val banner = find<ConvenientBanner<Int>>(R.id.banner)
        banner.setPages(object : CBViewHolderCreator<BannerImageHolderView> {
            override fun createHolder(): BannerImageHolderView {
                return BannerImageHolderView()
            }
        }, images)

        // With only one image in the list, the size is 1, so the page indicator, its padding and
        // auto-turning are all skipped; adding a second image turns them on, with pages changing
        // every 3000 ms.
        if (images.size > 1) {
            banner.setPageIndicator(intArrayOf(R.drawable.shape_page_indicator, R.drawable.shape_page_indicator_focuse))
            setPageIndicatorPadding()
            banner.startTurning(3000)
        }
    }

    /* 设置页边图标 Point 间距*/
    fun setPageIndicatorPadding() {
        // the indicator container is a private field of ConvenientBanner
        val field = ConvenientBanner::class.java.getDeclaredField("loPageTurningPoint")
        // The container field is private, so access has to be forced; getDeclaredField throws if
        // the library has no field under that name.
        field.isAccessible = true
        // The banner is looked up again by id; this runs right after setPageIndicator, so the
        // container already holds the indicator points.
        val loPageTurningPoint = field.get(find<ConvenientBanner<Int>>(R.id.banner)) as LinearLayout
        for (i in 0..loPageTurningPoint.childCount - 1) {
            val point = loPageTurningPoint.getChildAt(i)
            // These are raw pixels, not dp: 20 on each side puts 40 px between neighbouring
            // points.
            point.setPadding(20, 0, 20, 0)
            point.requestLayout()
        }

        loPageTurningPoint.run {
            val screenHeight = DisplayUtil.getScreenHeight(this@SplashActivity)
            // Example: a 1920 px tall screen gives a padding of 640, and 30 dp at density 3 is 90
            // px, so bottomMargin becomes 550 px.
            val padding = screenHeight / 3
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = padding - DisplayUtil.dp2px(this@SplashActivity, 30f).toInt()
            requestLayout()
        }
    }



    override fun initEvent(savedInstanceState: Bundle?) {
        find<Button>(R.id.loginButton).singleClick {
            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
            ActivityCompat.startActivity(this@SplashActivity, intent, null)
        }
        find<Button>(R.id.registerButton).singleClick {
            val intent = Intent(this@SplashActivity, RegisterActivity::class.java)
            ActivityCompat.startActivity(this@SplashActivity, intent, null)
        }
        find<LinearLayout>(R.id.weChatLogin).singleClick {
            // If WeChat is not installed, the click does nothing and gives no feedback.
            if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)){
                doWeChatLogin()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        ApiImpl.configInfo(object : SimpleTXResponce<ApiImpl.ConfigInfoModel>() {
            override fun onSuccess(model: ApiImpl.ConfigInfoModel) {
                // An empty prefix leaves any value saved earlier unchanged.
                if(!TextUtils.isEmpty(model.staticUrlPrefix)){
                    //保存分享图标的Url到本地Setting
                    SettingHelper.getInstance().saveString(Constant.KEY_SHARE_ICON_URL,model.staticUrlPrefix)
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                super.onError(errorException, errorMsg)
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })

    }

    /**
     * Holds false from the start of a WeChat OAuth request until one of its callbacks runs.
     */
    var wechatIsBack:Boolean = true
    override fun onResume() {
        super.onResume()
        // 500 ms after the screen comes back, if no OAuth callback has reset the flag, the
        // progress dialog is closed so it does not stay on screen.
        this.find<LinearLayout>(R.id.weChatLogin).postDelayed({
            if(!wechatIsBack){
                DialogUtils.dismissProgress()
            }
        },500)
    }

    /*****************************微信登录*********************************/
    fun doWeChatLogin(){
        // Set before the dialog and the OAuth call so that onResume, on the return from WeChat,
        // sees a pending request.
        wechatIsBack = false
        DialogUtils.showProgressDialog(this, true)
        val mShareAPI = UMShareAPI.get(this)
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                wechatIsBack = true
                DialogUtils.dismissProgress()
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                wechatIsBack = true
                println("微信登录成功,获取用户信息 ${data?.keys}")
                // Both the token and the openid are needed for the server login; if either is
                // missing, only the dialog is closed.
                if(data!=null && data.containsKey("access_token") && data.containsKey("openid")){
                    weChatLogin(data.get("access_token")!!, data.get("openid")!!)
                }else{
                    DialogUtils.dismissProgress()
                }
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                wechatIsBack = true
                toast(resources.getString(R.string.wechat_login_error))
                DialogUtils.dismissProgress()
            }

        })
    }

    fun weChatLogin(accessToken:String, openId:String){
        LoginApiImpl.weChatLogin(accessToken,openId,object : SimpleTXResponce<Boolean>(){
            override fun onSuccess(model: Boolean) {
                // A false result leaves the user on this screen with no message; the dialog is
                // closed in onFinish.
                if(model == true){
                    LocalUserManager.saveLocalUserLogin(false)
                    HomeActivity.GoHome(this@SplashActivity)
                    finish()
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                } else {
                    toast(resources.getString(R.string.wechat_login_server_error))
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                // Runs after both success and error, so this is the one place that closes the
                // dialog opened in doWeChatLogin.
                DialogUtils.dismissProgress()
                return checkContext()
            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to the UMShareAPI instance that started the OAuth request.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    inner class BannerImageHolderView : Holder<Int> {
        /**
         * Reading this before createView assigns it throws; the banner calls createView before
         * UpdateUI.
         */
        var imageView: ImageView by Delegates.notNull()

        override fun UpdateUI(context: Context?, position: Int, data: Int) {
            imageView.setImageResource(data)
        }

        override fun createView(context: Context?): View? {
            imageView = ImageView(context)
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            return imageView
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var ret = true
        // The first Back press exits the whole app through AppManager instead of going back a
        // screen; repeated Back events and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                AppManager.getInstance().exitApp()
            }
        } else {
            ret = super.onKeyDown(keyCode, event)
        }
        return ret
    }
}

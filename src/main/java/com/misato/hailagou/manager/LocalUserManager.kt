/*
 * Keeps one LocalUserModel stored under Constant.LOCAL_USER through SettingHelper and gives typed
 * access to its fields. Every getter loads the stored model again, so a change to a returned model
 * is lost unless it is passed back to saveLocalUser. Each update method reads the model, changes
 * some fields and saves it back.
 */
package com.misato.hailagou.manager

import android.text.TextUtils

import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.misato.hailagou.constant.Constant

object LocalUserManager {

    fun getLocalUser(): LocalUserModel {
            // The stored object is cast to LocalUserModel, so anything else stored under this key
            // would throw ClassCastException.
            val obj = SettingHelper.getInstance().getObj(Constant.LOCAL_USER)
            // When nothing is stored, the defaults apply, such as sellerId 60 and isPhoneLogin
            // true.
            var localUserModel = LocalUserModel()
            if (obj != null) {
                localUserModel = obj as LocalUserModel
            }
            return localUserModel
    }

    fun saveLocalUser(localUser: LocalUserModel) {
        SettingHelper.getInstance().saveObj(Constant.LOCAL_USER, localUser)
    }

    /**
     * 当用户成功登录时候调用，标注本地用户登录情况
     * @param isPhoneLogin  是否为手机号登录
     */
    fun saveLocalUserLogin(isPhoneLogin: Boolean) {
        // The model is read first so that saving keeps every other stored field.
        val localUser = getLocalUser()
        localUser.isPhoneLogin = isPhoneLogin
        saveLocalUser(localUser)
    }

    /**
     * 获取本地用户登录情况
     * @return true为手机号登录
     */
    fun getLocalUserLogin(): Boolean = getLocalUser().isPhoneLogin

    fun getSellerId(): Int = getLocalUser().sellerId

    fun getShopId(): Int = getLocalUser().shopId

    /**
     * 清空本地用户信息
     */
    fun restartClearLocalUser() {
        // The cleared values differ from the defaults: sellerId becomes 0, while a never-saved
        // user reads 60. isPhoneLogin is left unchanged.
        val localUser = getLocalUser()
        localUser.iconUrl = ""
        localUser.shopName = ""
        localUser.loginName = ""
        localUser.sellerId = 0
        localUser.shopId = 0
        localUser.weixin = ""
        localUser.nickName = ""
        localUser.mobileNumber = ""
        localUser.wxOpenId = ""
        localUser.idCard = ""
        localUser.idName = ""
        localUser.identifyStatus = 0
        localUser.isShow = false
        saveLocalUser(localUser)
    }

    fun getIconUrl(): String = getLocalUser().iconUrl


    fun getLoginName(): String = getLocalUser().loginName

    fun getMobileNumber(): String = getLocalUser().mobileNumber

    fun getShopName(): String = getLocalUser().shopName

    fun getOpenId(): String = getLocalUser().wxOpenId

    fun getNickName(): String = getLocalUser().nickName

    fun getWeChat(): String = getLocalUser().weixin

    fun getIdCard(): String = getLocalUser().idCard

    fun getIdName(): String = getLocalUser().idName

    //是否绑定手机号
    fun getIsMobile(): Boolean = !TextUtils.isEmpty(getLocalUser().mobileNumber)

    //是否绑定微信号
    fun getIsWeChat(): Boolean = !TextUtils.isEmpty(getLocalUser().wxOpenId)

    fun getIdentifyStatus(): Int = getLocalUser().identifyStatus

    fun getIsShow(): Boolean = getLocalUser().isShow
}

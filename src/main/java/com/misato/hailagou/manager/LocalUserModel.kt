/*
 * Serializable holder of the local user's profile, shop ids and login flags. Every field has a
 * default, so a new instance is what callers get when nothing is stored.
 */
package com.misato.hailagou.manager

import java.io.Serializable

class LocalUserModel : Serializable {

    /**
     * 头像地址
     */
    var iconUrl: String = ""

    /**
     * 店铺名
     */
    var shopName: String = ""

    /**
     * 手机号
     */
    var loginName: String = ""

    /**
     * 绑定手机号
     */
    var mobileNumber: String = ""

    /**
     * 微信号openId
     */
    var wxOpenId: String = ""

    /**
     * 微信名称
     */
    var nickName: String = ""

    /**
     * 微信号
     */
    var weixin: String = ""
    var shopId: Int = 0

    /**
     * 登录成功的用户id，默认为60
     */
    var sellerId=60

    /**
     * Defaults to true, so a user who was never saved reads as a phone login.
     */
    var isPhoneLogin = true

    //认证状态
    var identifyStatus = 0


    var idName = ""//真实姓名


    var idCard = ""//身份证号

    var isShow=false

    companion object {
        val serialVersionUID = 1L
    }
}

/*
 * Collects a card holder's name, identity number, bank and card number, and sends them to
 * IncomeApiImpl.bindBankCard. The bank is picked on BankSelectActivity, which is started for a
 * result with SELECT_BANK_REQUEST_CODE, and onActivityResult shows the returned name as the item's
 * subtitle. The submit button runs checkInput first, which stores each field into the properties.
 * Only if that passes does it run doBindBankCard, which reads those properties, so the two must
 * run in that order.
 */
package com.misato.hailagou.ui.income

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.IncomeApiImpl
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.model.BindBankCard
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.view.SettingItemView
import com.misato.hailagou.view.XEditText
import com.rey.material.widget.Button

import org.jetbrains.anko.toast

class BindBankCardActivity : BaseActivity() {
    companion object {
        var SELECT_BANK_REQUEST_CODE = 100
            private set
    }

    override fun getLayoutResource() = R.layout.activity_bind_bank_card

    /**
     * Filled by checkInput from the views; these stay empty until it has run.
     */
    var accountName = ""
    var identityNo = ""
    var accountNo = ""
    var bakName = ""
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Card digits are shown in groups of four, and nonSeparatorText in checkInput reads them
        // back without the separators.
        findViewById<XEditText>(R.id.bankCardNum).setPattern(intArrayOf(4, 4, 4, 4, 4))
        findViewById<XEditText>(R.id.bankCardNum).setMaxLength(23)
        findViewById<XEditText>(R.id.bankCardIDCard).setMaxLength(18)
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        findViewById<SettingItemView>(R.id.selectBank).materialItemView.singleClick {
            startActivityForResult(Intent(this, BankSelectActivity::class.java), BindBankCardActivity.SELECT_BANK_REQUEST_CODE)
        }
        findViewById<Button>(R.id.bindWeChatButton).singleClick {
            if (checkInput()) {
                doBindBankCard()
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one with a toast, so at most
     * one prompt is shown per tap. For example, an empty name returns false before the identity
     * number is even read.
     */
    fun checkInput(): Boolean {
        accountName = findViewById<XEditText>(R.id.bankCardUserName).text.toString()
        if (TextUtils.isEmpty(accountName)) {
            toast("请输入真实姓名!")
            return false
        }
        identityNo = findViewById<XEditText>(R.id.bankCardIDCard).text.toString()
        if (TextUtils.isEmpty(identityNo)) {
            toast("请输入身份证号!")
            return false
        }
        // The bank name is read from the subtitle text on screen, which replaces whatever
        // onActivityResult stored in bakName.
        bakName = findViewById<SettingItemView>(R.id.selectBank).getItemSubTitle().text.toString()
        if (TextUtils.isEmpty(bakName)) {
            toast("请选择开户行!")
            return false
        }

        accountNo = findViewById<XEditText>(R.id.bankCardNum).nonSeparatorText
        if (TextUtils.isEmpty(accountNo)) {
            toast("请输入银行卡号!")
            return false
        }
        return true
    }

    fun doBindBankCard() {
        IncomeApiImpl.bindBankCard(accountName, accountNo, bakName, identityNo, object : SimpleTXResponce<BindBankCard>() {
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                // An error that carries no message gives the user no feedback.
                if (!errorMsg.isNullOrEmpty()) {
                    toast(errorMsg)
                }
            }

            // The reply is handled only while this screen is still there, as on the other
            // screens; the fields are not read again.
            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }

            override fun onSuccess(model: BindBankCard) {
                super.onSuccess(model)
                toast("银行卡绑定成功")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_BANK_REQUEST_CODE) {
            // A missing Intent or extra gives null here, and bakName then falls back to an empty
            // string.
            val result = data?.extras?.getString(BankSelectActivity.KEY_BANK_SELECT_RESULT)
            toast("选择的是:" + result)
            bakName = result ?: ""
            findViewById<SettingItemView>(R.id.selectBank).setSubTitle(result)
        }
    }
}

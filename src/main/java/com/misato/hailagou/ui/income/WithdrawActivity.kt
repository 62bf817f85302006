/*
 * Runs the withdrawal screen: it loads the balance and payout accounts, checks the typed amount
 * and SMS code, then sends the withdrawal request. initView shows a loading state until loadData's
 * response fills the balance tip and builds one radio button per account. The submit button runs
 * checkInput and then checkCaptcha, which store amount and captcha in fields that doWithdraw later
 * reads. When either text field gains focus, a keyboard listener scrolls the page to the bottom.
 */
package com.misato.hailagou.ui.income

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.ScrollView
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.drabera.hnacommon.utils.DisplayUtil
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.IncomeApiImpl
import com.misato.hailagou.extension.moneyFormat
import com.misato.hailagou.extension.moneyToFenFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.model.WithdrawInfoModel
import com.misato.hailagou.model.WithdrawOption
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.DialogUtils
import com.misato.hailagou.utils.MaterialDialogUtils
import com.misato.hailagou.view.VerificationCodeTextView
import kotlinx.android.synthetic.main.activity_withdraw.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.jetbrains.anko.toast

class WithdrawActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_withdraw

    companion object {
        var MIN_AMOUNT = "minAmount"
            private set
    }

    var captcha = ""
    /**提现金额 */
    var amount = 0.0
    /**总余额 */
    var totalMoney = 0.0
    /**最小提现额度 分 */
    var minAmount = 0
    /**
     * Set from the keyboard's open state, so focus changes only register a new scroll listener
     * while the keyboard is closed.
     */
    var isScrollBottom = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The 2000 fallback applies only when the intent has no extras at all; if extras exist but
        // lack this key, Bundle.getInt gives 0.
        minAmount = intent?.extras?.getInt(MIN_AMOUNT) ?: 2000
        progressLayout.showLoading()
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        allWithdrawBtn.setOnClickListener {
            // Fills the field with the whole balance parsed in loadData, with the cursor placed
            // after the last character.
            etMoney.setText("$totalMoney")
            etMoney.setSelection("$totalMoney".length)
        }
        withdrawBtn.singleClick {
            //验证输入框是否为空
            if (checkInput() && checkCaptcha()) {
                doWithdraw()
            }
        }

        tvGetCode.setVerificationCodeCallback(object : VerificationCodeTextView.ObtainVerificationCodeCallback {
            override fun doRequest(): Boolean {
                IncomeApiImpl.sms(LocalUserManager.getMobileNumber(), object : SimpleTXResponce<Boolean>() {
                    override fun onSuccess(model: Boolean) {
                        toast("短信已发送")
                    }

                    override fun onError(errorException: TXBaseException, errorMsg: String?) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            toast(errorMsg!!)
                        }
                    }

                    override fun onFinish(task: NetworkTask): Boolean {
                        return checkContext()
                    }
                })
                // Returns true right after starting the SMS request, before its result arrives.
                return true
            }
        })


        //输入框获取焦点时,滚动到最底部
        val onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && !isScrollBottom) {
                scrollView2Bottom(v as EditText)
            }
        }
        etMoney.onFocusChangeListener = onFocusChangeListener
        etVerification.onFocusChangeListener = onFocusChangeListener


    }

    /**
     * 软键盘弹出,滚动到最底部
     */
    fun scrollView2Bottom(editText: EditText) {
        // When the keyboard opens, the page is scrolled fully down, and focus is then posted back
        // to the field, because fullScroll with FOCUS_DOWN can move focus to the bottom view.
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                isScrollBottom = isOpen
                if (isOpen) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                    editText.post {
                        editText.requestFocus()
                    }

                }

            }
        })
    }

    override fun loadData() {
        IncomeApiImpl.withdraw(object : SimpleTXResponce<WithdrawInfoModel>() {
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                onLoadDataError()
            }

            override fun onSuccess(model: WithdrawInfoModel) {
                // The formatted balance has its commas stripped so it parses as a double; for
                // example, text of "1,234.50" becomes 1234.5.
                totalMoney = moneyFormat(moneyToYuanFormat(model.balance)).replace(",", "").toDouble()
                mostMoneyTip.text = "最多提现金额" + moneyFormat(moneyToYuanFormat(model.balance)) + " 元"
                addSelectItem(model.list)
                progressLayout.showContent()
                //判断是否绑定微信钱包
                if (model.list == null || model.list.size == 0) {
                    MaterialDialogUtils.showTipDialog(this@WithdrawActivity, "尚未未绑定微信钱包,请先绑定",
                            confirmText = "确认") {
                        finish()
                    }
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })



    }

    /**
     * 填充单选内容
     */
    fun addSelectItem(items: List<WithdrawInfoModel.ListBean>?) {
        items?.forEachIndexed { index, it ->
            val view = layoutInflater.inflate(R.layout.item_withdraw_select, null)
            (view as RadioButton).apply {
                // The view id is the list index, which RadioGroup reports as checkedRadioButtonId;
                // the tag holds the account id that doWithdraw sends.
                id = index
                tag = it.id
                isChecked = it.isIsDefault
                text = when (it.type) {
                    "alipay" -> "支付宝"
                    "weixin" -> "微信钱包"
                    "bak" -> "${it.bakName}${it.accountNo}"
                    else -> "微信钱包"
                }
            }
            val lp = DisplayUtil.dp2px(this, 45f).toInt()
            itemGroup.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp))

            // A divider is added only between items, so three accounts give two lines and a single
            // account gives none.
            if (index < items.size - 1) {
                val line = layoutInflater.inflate(R.layout.view_line, null)
                val lpLine = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1)
                itemGroup.addView(line, lpLine)
            }
        }
    }

    /**
     * 验证输入
     */
    fun checkInput(): Boolean {
        val strMoney = etMoney.text.toString()
        if (TextUtils.isEmpty(strMoney)) {
            toast("请输入提现金额!")
            return false
        }

        if (strMoney.contains(".")) {
            // Takes the text after the first dot: "12.345" gives "345" and is rejected, while
            // "12." gives an empty string and passes.
            val subStr = strMoney.substring(strMoney.indexOf(".") + 1, strMoney.length)
            if (subStr.length > 2) {
                toast("最多只能输入两位小数!")
                return false
            }
        }
        // Text that does not parse, such as a lone ".", becomes 0.0 and is rejected by the zero
        // check below.
        amount = strMoney.toDoubleOrNull() ?: 0.0
        if (amount == 0.0) {
            toast("金额不等于0!")
            return false
        }

        // Compared in the same units as totalMoney, so the "all" button's value passes this check.
        if (amount > totalMoney) {
            toast("输入金额不能大于最大提现金额!")
            return false
        }
        // The amount is converted to the unit of minAmount, and the amount must be strictly
        // greater: an amount equal to minAmount is refused.
        if (moneyToFenFormat(amount) <= minAmount) {
            toast("亲，提现金额必须大于${moneyFormat(moneyToYuanFormat(minAmount))}元哦~")
            return false
        }
        return true
    }

    fun checkCaptcha(): Boolean {
        captcha = etVerification.text.toString()
        if (TextUtils.isEmpty(captcha)) {
            toast("请输入短信验证码!")
            return false
        }
        return true
    }

    /**
     * 提现
     */
    fun doWithdraw() {
        // The RadioGroup reports -1 when no button is checked, which happens if no account came
        // back with its default flag set.
        if (itemGroup.checkedRadioButtonId == -1) {
            toast("请选择提现账户!")
            return
        }
        DialogUtils.showProgressDialog(this)
        // Reads the account id stored in the checked button's tag by addSelectItem.
        val radioId = itemGroup.findViewById<View>(itemGroup.checkedRadioButtonId).tag as Int
        IncomeApiImpl.doWithdraw(moneyToFenFormat(amount), radioId, captcha, object : SimpleTXResponce<WithdrawOption>() {
            override fun onSuccess(model: WithdrawOption) {
                toast("提现成功!")
                finish()
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                // The progress dialog is dismissed here, so it closes after both a success and an
                // error.
                DialogUtils.dismissProgress()
                return checkContext()
            }

        })
    }
}

/*
 * Shows the user's income figures and guards the entry to withdrawal. Each onResume calls
 * loadData, which fetches an IncomeModel, caches it in tempModel, fills six amount views and swaps
 * the loading state for content. The withdraw click reads that cached model, then checks mobile
 * binding and identity status in turn, and opens WithdrawActivity only when every check passes.
 * The other rows open their screens with no checks.
 */
package com.misato.hailagou.ui.income

import android.os.Bundle
import android.view.View
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.IncomeApiImpl
import com.misato.hailagou.extension.moneyFormat
import com.misato.hailagou.extension.moneyToYuanFormat
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.model.IncomeModel
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.ui.setting.SafetyVerificationActivity
import com.misato.hailagou.ui.shop.AutonymActivity
import com.misato.hailagou.utils.MaterialDialogUtils
import com.misato.hailagou.view.SettingItemView
import com.misato.hailagou.view.progress.ProgressLayout
import kotlinx.android.synthetic.main.activity_income_manager.*
import org.jetbrains.anko.startActivity

class IncomeManagerActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_income_manager

    override fun initView(savedInstanceState: Bundle?) {
        // The loading state stays until onSuccess calls showContent.
        progressLayout.showLoading()
        bindBankCard.visibility = View.GONE
    }

    /**
     * Stays null until the first successful load, and each later success replaces it; the withdraw
     * click reads it.
     */
    var tempModel: IncomeModel? = null

    override fun loadData() {
        IncomeApiImpl.myIncome(object : SimpleTXResponce<IncomeModel>() {
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                // On error tempModel is left unchanged, so the withdraw check keeps using the last
                // figures that loaded.
                onLoadDataError()
            }

            override fun onFinish(task: NetworkTask) = checkContext()

            override fun onSuccess(model: IncomeModel) {
                tempModel = model
                // Each amount is passed through moneyToYuanFormat and then moneyFormat before it
                // is shown.
                tvIncome.text = moneyFormat(model.income.moneyToYuanFormat())
                tvMonthIncome.text = moneyFormat(model.monthlyIncome.moneyToYuanFormat())
                tvTotalIncome.text = moneyFormat(model.totalIncome.moneyToYuanFormat())
                tvInDealIncome.text = moneyFormat(model.inDealIncome.moneyToYuanFormat())
                tvWithdrawingAmount.text = moneyFormat(model.withdrawingAmount.moneyToYuanFormat())
                tvWithdrawedAmount.text = moneyFormat(model.withdrawedAmount.moneyToYuanFormat())
                progressLayout.showContent()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // The data is fetched again every time the screen returns to the foreground, for example
        // after WithdrawActivity closes.
        loadData()
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // The checks run in a fixed order: minimum amount, then mobile binding, then
        // identityStatus equal to 2, then withdrawal. The amount check runs only once a model has
        // loaded. Equality fails it, so income 100 with minAmount 100 shows the tip dialog.
        rl_GotoWithdraw.singleClick {
            tempModel?.apply {
                //金额不能小于最小提现金额
                if (income <= minAmount) {
                    val min = moneyFormat(minAmount.moneyToYuanFormat())
                    MaterialDialogUtils.showTipDialog(this@IncomeManagerActivity, "亲，提现金额必须大于${min}元哦~", null, false, null, "确定")
                    // This leaves the whole click lambda, so none of the when branches below run.
                    return@singleClick
                }
            }
            when {
                //绑定手机号
                !LocalUserManager.getIsMobile() -> MaterialDialogUtils.showTipDialog(this@IncomeManagerActivity, "未绑定手机号,是否绑定", null, false, "否", "是", onPositiveClick = {
                    this@IncomeManagerActivity.startActivity<SafetyVerificationActivity>(SafetyVerificationActivity.TYPE to 2)
                })
            // 实名认证
                2 != LocalUserManager.getLocalUser().identifyStatus -> MaterialDialogUtils.showTipDialog(this@IncomeManagerActivity, "店铺未成功实名认证,是否去认证", null, false, "否", "是", onPositiveClick = {
                    this@IncomeManagerActivity.startActivity<AutonymActivity>()
                })
                else -> this@IncomeManagerActivity.startActivity<WithdrawActivity>(WithdrawActivity.MIN_AMOUNT to tempModel!!.minAmount)
            }

        }
        // These rows open their screens directly, without the loaded model or any of the withdraw
        // checks.
        redPacket.materialItemView.singleClick {
            startActivity<RedPacketActivity>()
        }
        incomeDetail.materialItemView.singleClick {
            startActivity<IncomeDetailActivity>()
        }
        withdrawDetail.materialItemView.singleClick {
            startActivity<WithdrawRecordActivity>()
        }
        bindBankCard.materialItemView.singleClick {
            startActivity<BindBankManagerActivity>()
        }
        bindWeChat.materialItemView.singleClick {
            startActivity<BindWeChatActivity>()
        }
    }
}

/*
 * Builds and queues the account, withdrawal, bank-card, captcha and red-packet requests for the
 * income screens. Every method follows the same order: it creates a BtNetworkTask with a path and
 * request type, adds a debug tag and text parameters, wraps the caller's callback in a
 * NetworkMiddleHandler, and then passes the task to the NetworkHelper instance as a JSON request.
 * The object has no fields, and no method returns a value, so results reach the caller only
 * through the callback it passed in. For a plain model the handler gets that class; for a list or
 * a Boolean it gets null plus a GsonType.
 */
package com.misato.hailagou.api.impl

import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.listener.TXResponce
import com.drabera.hnacommon.network.NetworkHelper
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.api.NetworkMiddleHandler
import com.misato.hailagou.api.manager.BtNetworkTask
import com.misato.hailagou.constant.GsonType
import com.misato.hailagou.model.BankModel
import com.misato.hailagou.model.BindBankCard
import com.misato.hailagou.model.ConsumeFlowModel
import com.misato.hailagou.model.IncomeDetalModel
import com.misato.hailagou.model.IncomeModel
import com.misato.hailagou.model.RedPacketModel
import com.misato.hailagou.model.WithdrawInfoModel
import com.misato.hailagou.model.WithdrawOption

/**
 * @description 收入api
 */
object IncomeApiImpl {

    /**
     * Sends no parameters, and the response is parsed as a single IncomeModel.
     */
    fun myIncome(networkResponse: TXResponce<IncomeModel>) {
        val networkTask = BtNetworkTask("/account/income", NetworkTask.GET)
        networkTask.setDebugTag("myIncome")
        networkTask.setNetworkResponse(NetworkMiddleHandler(IncomeModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Paging values go out as decimal text, so pageNo 2 and pageSize 20 are sent as "2" and "20".
     * The time strings and type are passed through unchanged, in whatever format the caller holds
     * them.
     */
    fun flows(startTime: String, endTime: String, type: String, pageNo: Int, pageSize: Int, networkResponse: TXResponce<IncomeDetalModel>) {
        val networkTask = BtNetworkTask("/account/flows", NetworkTask.GET)
        networkTask.setDebugTag("flows")
        networkTask.addParams("startTime", startTime)
        networkTask.addParams("endTime", endTime)
        networkTask.addParams("type", type)
        networkTask.addParams("pageNo", pageNo.toString())
        networkTask.addParams("pageSize", pageSize.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(IncomeDetalModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Uses the same path, tag and result type as the overload above and only adds the status
     * parameter. Callers that must not filter by status use the other overload, which sends no
     * status key at all.
     */
    fun flows(startTime: String, endTime: String, type: String, status: String, pageNo: Int, pageSize: Int, networkResponse: TXResponce<IncomeDetalModel>) {
        val networkTask = BtNetworkTask("/account/flows", NetworkTask.GET)
        networkTask.setDebugTag("flows")
        networkTask.addParams("startTime", startTime)
        networkTask.addParams("endTime", endTime)
        networkTask.addParams("type", type)
        networkTask.addParams("status", status)
        networkTask.addParams("pageNo", pageNo.toString())
        networkTask.addParams("pageSize", pageSize.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(IncomeDetalModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Takes a single timeType string instead of start and end times, and parses into
     * ConsumeFlowModel rather than the account flow model.
     */
    fun consumeFlows(timeType: String, pageNo: Int, pageSize: Int, networkResponse: TXResponce<ConsumeFlowModel>) {
        val networkTask = BtNetworkTask("/consume/flows", NetworkTask.GET)
        networkTask.setDebugTag("consumeFlows")
        networkTask.addParams("timeType", timeType)
        networkTask.addParams("pageNo", pageNo.toString())
        networkTask.addParams("pageSize", pageSize.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(ConsumeFlowModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Posts to the same /account/withdraw path that withdraw() reads. The request type
     * (POST here, GET there) is the only thing that sets the two requests apart. amount and id
     * go out as decimal text next to the captcha.
     */
    fun doWithdraw(amount: Int, id: Int, captcha: String, networkResponse: TXResponce<WithdrawOption>) {
        val networkTask = BtNetworkTask("/account/withdraw", NetworkTask.POST)
        networkTask.setDebugTag("doWithdraw")
        networkTask.addParams("captcha", captcha)
        // Int.toString gives plain decimal text with a leading minus for negatives, so 1500 goes
        // out as "1500". No unit conversion happens here.
        networkTask.addParams("amount", amount.toString())
        networkTask.addParams("id", id.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(WithdrawOption::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Keeps GET as the request type. Changing it would build the same task as doWithdraw() with
     * no amount, id or captcha.
     */
    fun withdraw(networkResponse: TXResponce<WithdrawInfoModel>) {
        val networkTask = BtNetworkTask("/account/withdraw", NetworkTask.GET)
        networkTask.setDebugTag("withdraw")
        networkTask.setNetworkResponse(NetworkMiddleHandler(WithdrawInfoModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun bankList(networkResponse: TXResponce<List<BankModel>>) {
        val networkTask = BtNetworkTask("/withdrawal/ways", NetworkTask.GET)
        networkTask.setDebugTag("bankList")
        // Type erasure means a List element type cannot be named by a plain class literal. The
        // class slot is therefore null, and GsonType.BankListType() is passed in its place.
        networkTask.setNetworkResponse(NetworkMiddleHandler<List<BankModel>>(null, networkResponse, GsonType.BankListType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Adds a card through /withdrawal/ways, the same path bankList() reads with GET. isDefault and
     * type are fixed, so every card bound here goes out as "false" and "bak" whatever the caller
     * holds.
     */
    fun bindBankCard(accountName: String, accountNo: String, bakName: String, identityNo: String, networkResponse: TXResponce<BindBankCard>) {
        // The four caller strings are sent in the same POST and none is checked for emptiness
        // before the task is queued.
        val networkTask = BtNetworkTask("/withdrawal/ways", NetworkTask.POST)
        networkTask.addParams("accountName", accountName)
        networkTask.addParams("accountNo", accountNo)
        networkTask.addParams("bakName", bakName)
        networkTask.addParams("identityNo", identityNo)
        networkTask.addParams("isDefault", "false")
        networkTask.addParams("type", "bak")
        networkTask.setDebugTag("bindBankCard")
        networkTask.setNetworkResponse(NetworkMiddleHandler(BindBankCard::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Posts only the mobile number. The Boolean result goes through a null class and
     * GsonType.BooleanType(), the same pattern every LoginApiImpl request uses.
     */
    fun sms(mobile: String, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask("/captcha/sms", NetworkTask.POST)
        networkTask.setDebugTag("sms")
        networkTask.addParams("mobile", mobile)
        networkTask.setNetworkResponse(NetworkMiddleHandler<Boolean>(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Takes a SimpleTXResponce where the other methods take TXResponce, and hands it to the same
     * NetworkMiddleHandler constructor with RedPacketModel as the target class.
     */
    fun redPacket(pageNo: Int, pageSize: Int, networkResponse: SimpleTXResponce<RedPacketModel>) {
        val networkTask = BtNetworkTask("/hongbaos", NetworkTask.GET)
        networkTask.setDebugTag("redPacket")
        networkTask.addParams("pageNo", pageNo.toString())
        networkTask.addParams("pageSize", pageSize.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(RedPacketModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }
}

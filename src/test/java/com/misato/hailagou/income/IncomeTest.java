/*
 * Drives the income overview and withdraw screens under Robolectric against the API server,
 * signing in or registering accounts through the API objects and waiting on their callbacks before
 * any screen opens. The helpers open each screen the way a user reaches it: the home tile opens
 * the income screen, and its withdraw row opens the withdraw screen. Each test therefore gets the
 * balance and bound accounts of the account it signed in with. Dialogs and toasts are matched on
 * their exact text. Two tests point ApiManager.sBaseURL at a local HttpServer so they get replies
 * StandInServer does not send.
 */
package com.misato.hailagou.income;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drabera.hnacommon.listener.SimpleTXResponce;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.impl.IncomeApiImpl;
import com.misato.hailagou.api.impl.LoginApiImpl;
import com.misato.hailagou.api.manager.ApiManager;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.model.IncomeModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.income.*;
import com.misato.hailagou.ui.setting.SafetyVerificationActivity;
import com.misato.hailagou.ui.shop.AutonymActivity;
import com.misato.hailagou.view.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The income overview and its withdraw gates, and the withdraw screen. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends AppTest {
    /**
     * Phone of the seeded account whose figures the overview and withdraw tests assert; the
     * no-argument signIn uses it.
     */
    static final String PHONE = "13800138000";

    /**
     * A one-slot array carries the callback's result to the polling test code; only onSuccess is
     * overridden, so on an error the slot stays false.
     */
    static SimpleTXResponce<Boolean> answer(final boolean[] done) {
        return new SimpleTXResponce<Boolean>() {
            @Override public void onSuccess(Boolean ok) { done[0] = ok; }
        };
    }

    /** The seeded phone account, signed in as LoginActivity leaves it. */
    static void signIn() { signIn(PHONE); }

    /**
     * The wait ends only once the login callback reports true.
     */
    static void signIn(String phone) {
        boolean[] done = {false};
        LoginApiImpl.INSTANCE.login(phone, "hlg123456", answer(done));
        waitFor(() -> done[0]);
        // The login flag is saved only after the server has accepted the credentials, matching
        // what the screens see after a sign-in through the UI.
        LocalUserManager.INSTANCE.saveLocalUserLogin(true);
    }

    /** A newly registered phone account: no income, no WeChat, no withdrawal account. */
    static void register(String phone) {
        // The register call reads the code that StandInServer.lastCode recorded for this phone, so
        // sendCode must finish before it runs.
        boolean[] sent = {false}, done = {false};
        LoginApiImpl.INSTANCE.sendCode(phone, "0", "1", answer(sent));
        waitFor(() -> sent[0]);
        LoginApiImpl.INSTANCE.register(StandInServer.lastCode(phone), phone, "pass1234", answer(done));
        waitFor(() -> done[0]);
    }

    /**
     * Advances the main looper by one second so that work posted with a delay of up to a second
     * runs before the next step.
     */
    static void tick() { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); }

    /**
     * Takes the newest dialog and asserts its message, so a test fails on the wrong dialog instead
     * of clicking its buttons; the cast assumes that dialog is a MaterialDialog.
     */
    static MaterialDialog dialog(String content) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(content, d.getContentView().getText().toString());
        return d;
    }

    /** The income screen as the home's income tile opens it, with its figures loaded. */
    static IncomeManagerActivity openIncome() {
        // Clearing the shop id lets the wait below detect that the home screen has fetched and
        // stored a fresh id; a leftover id from an earlier step would otherwise pass the wait at
        // once.
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        user.setShopId(0);
        LocalUserManager.INSTANCE.saveLocalUser(user);
        Activity home = launch(HomeActivity.class);
        waitFor(() -> LocalUserManager.INSTANCE.getShopId() != 0);
        home.findViewById(R.id.tab_home_my_income).performClick();
        IncomeManagerActivity income = (IncomeManagerActivity) follow(home);
        // getTempModel stays null until the overview data arrives, so this wait ensures the figure
        // views are filled before the screen is returned.
        waitFor(() -> income.getTempModel() != null);
        return income;
    }

    /** The withdraw screen as the income screen opens it for this account, with its data loaded. */
    static WithdrawActivity openWithdraw(String phone) {
        signIn(phone);
        IncomeManagerActivity income = openIncome();
        income.findViewById(R.id.rl_GotoWithdraw).performClick();
        WithdrawActivity w = (WithdrawActivity) follow(income);
        // A positive total is the sign that the withdraw data has loaded, so this helper only
        // suits accounts that have a balance.
        waitFor(() -> w.getTotalMoney() > 0);
        return w;
    }

    /** A server that answers every call with this data, for replies the stand-in never gives; the caller stops it. */
    static HttpServer answering(String data) throws Exception {
        // Wraps the given JSON in a success envelope with code 200, a message and a data field;
        // for example, data {"balance":0,"list":null} is sent as that object under "data".
        byte[] body = ("{\"code\":200,\"message\":\"success\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body with status 200 and its exact length, so any API call the
        // screen makes receives this data.
        s.createContext("/", ex -> { ex.sendResponseHeaders(200, body.length); ex.getResponseBody().write(body); ex.close(); });
        s.start();
        // Later API calls go to this server because the static base URL now points at it.
        ApiManager.sBaseURL = "http://127.0.0.1:" + s.getAddress().getPort();
        return s;
    }

    @Test
    public void overviewShowsYuanFiguresAndRowsOpenTheirScreens() {
        signIn();
        IncomeManagerActivity income = openIncome();
        IncomeModel[] model = {null};
        IncomeApiImpl.INSTANCE.myIncome(new SimpleTXResponce<IncomeModel>() {
            @Override public void onSuccess(IncomeModel m) { model[0] = m; }
        });
        waitFor(() -> model[0] != null);
        // The monthly figure depends on the server's current data, so the expected text is
        // computed from the same reply. Amounts arrive in fen and display in yuan with two
        // decimals: 4510 becomes 45.10.
        String month = String.format("%.2f", model[0].getMonthlyIncome() / 100.0);
        assertEquals(Arrays.asList("45.10", month, "86.30", "5.20", "21.00", "15.00"), Arrays.asList(text(income, R.id.tvIncome),
                text(income, R.id.tvMonthIncome), text(income, R.id.tvTotalIncome), text(income, R.id.tvInDealIncome),
                text(income, R.id.tvWithdrawingAmount), text(income, R.id.tvWithdrawedAmount)));
        // rows and screens are parallel arrays: clicking each row's inner item view must start the
        // screen at the same index.
        int[] rows = {R.id.redPacket, R.id.incomeDetail, R.id.withdrawDetail, R.id.bindBankCard, R.id.bindWeChat};
        Class<?>[] screens = {RedPacketActivity.class, IncomeDetailActivity.class, WithdrawRecordActivity.class,
                BindBankManagerActivity.class, BindWeChatActivity.class};
        for (int i = 0; i < rows.length; i++) {
            ((SettingItemView) income.findViewById(rows[i])).getMaterialItemView().performClick();
            assertStarted(income, screens[i]);
        }
        income.findViewById(R.id.rl_GotoWithdraw).performClick();
        Intent next = shadowOf(income).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());
        // The minimum amount reaches the withdraw screen as an extra in fen: 2000 fen is the 20.00
        // yuan floor that the gate dialog quotes.
        assertEquals(2000, next.getIntExtra(WithdrawActivity.Companion.getMIN_AMOUNT(), 0));
    }

    @Test
    public void withdrawIsGatedByMinimumBoundPhoneAndRealName() {
        // A freshly registered account has no income, so the withdraw click stops at the
        // minimum-amount dialog and starts nothing.
        register("13900139000");
        IncomeManagerActivity poor = openIncome();
        poor.findViewById(R.id.rl_GotoWithdraw).performClick();
        dialog("亲，提现金额必须大于20.00元哦~");
        assertNull(shadowOf(poor).getNextStartedActivity());

        signIn();
        IncomeManagerActivity income = openIncome();
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        // An empty mobile number brings up the bind-phone dialog. Its positive button opens safety
        // verification with type 2, the type SmsCodeTest uses to bind a phone.
        user.setMobileNumber("");
        LocalUserManager.INSTANCE.saveLocalUser(user);
        income.findViewById(R.id.rl_GotoWithdraw).performClick();
        dialog("未绑定手机号,是否绑定").getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(income).getNextStartedActivity();
        assertEquals(SafetyVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(SafetyVerificationActivity.Companion.getTYPE(), 0));

        user.setMobileNumber(PHONE);
        // With the phone restored, identify status 1 still does not pass the real-name gate, so
        // the next click shows the verification dialog, whose positive button opens
        // AutonymActivity.
        user.setIdentifyStatus(1);
        LocalUserManager.INSTANCE.saveLocalUser(user);
        // Lets posted work from the earlier dialog run before the next click.
        tick();
        income.findViewById(R.id.rl_GotoWithdraw).performClick();
        dialog("店铺未成功实名认证,是否去认证").getActionButton(DialogAction.POSITIVE).performClick();
        assertStarted(income, AutonymActivity.class);
    }

    @Test
    public void withdrawChecksItsInputsThenPostsTheAmountInFen() {
        WithdrawActivity w = openWithdraw(PHONE);
        // The seeded balance of 45.10 yuan appears in the tip with its unit.
        assertEquals("最多提现金额45.10 元", text(w, R.id.mostMoneyTip));
        RadioGroup accounts = w.findViewById(R.id.itemGroup);
        // The account list holds a WeChat wallet and a bank card, and the button checked at start
        // carries tag 1.
        assertEquals(Arrays.asList("微信钱包", "招商银行6225880123456789"), texts(accounts));
        assertEquals(1, accounts.findViewById(accounts.getCheckedRadioButtonId()).getTag());
        EditText money = w.findViewById(R.id.etMoney), code = w.findViewById(R.id.etVerification);
        // The fill-all button writes the balance without a trailing zero: 45.1, not 45.10.
        w.findViewById(R.id.allWithdrawBtn).performClick();
        assertEquals("45.1", money.getText().toString());

        // Each pair is an amount and the toast it must produce, in the order the checks run:
        // empty, more than two decimals, zero (a lone dot included), above the balance, exactly
        // the minimum, and finally a valid 20.06 that fails only because the SMS code is missing.
        // Because 20 is refused, the minimum is exclusive.
        String[][] refused = {{"", "请输入提现金额!"}, {"20.123", "最多只能输入两位小数!"}, {"0", "金额不等于0!"}, {".", "金额不等于0!"},
                {"45.11", "输入金额不能大于最大提现金额!"}, {"20", "亲，提现金额必须大于20.00元哦~"}, {"20.06", "请输入短信验证码!"}};
        for (String[] c : refused) {
            money.setText(c[0]);
            w.findViewById(R.id.withdrawBtn).performClick();
            // The typed amount serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], lastToast());
            tick();
        }
        w.findViewById(R.id.tvGetCode).performClick();
        // The wait ends on the sent-SMS toast, after which the recorded code can be read.
        waitFor(() -> "短信已发送".equals(lastToast()));
        code.setText(StandInServer.lastCode(PHONE));
        w.findViewById(R.id.withdrawBtn).performClick();
        // A successful withdrawal finishes the screen before the success toast is checked.
        waitFor(w::isFinishing);
        assertEquals("提现成功!", lastToast());

        IncomeManagerActivity after = launch(IncomeManagerActivity.class);
        waitFor(() -> after.getTempModel() != null);
        // 45.10 - 20.06 leaves 25.04 available, and the withdrawing figure grows from 21.00 to
        // 21.00 + 20.06 = 41.06.
        assertEquals("25.04", text(after, R.id.tvIncome));
        assertEquals("41.06", text(after, R.id.tvWithdrawingAmount));

        // A shop with only a bank card and over 1,000 yuan: the card is ticked, and 全部提现 fills in
        // the whole balance shown with its comma, which then goes to the card.
        WithdrawActivity all = openWithdraw("13700137000");
        // This balance is above 1,000 yuan, so the tip shows it with a thousands separator.
        assertEquals("最多提现金额1,741.22 元", text(all, R.id.mostMoneyTip));
        RadioGroup card = all.findViewById(R.id.itemGroup);
        assertEquals(Arrays.asList("工商银行6222020200112233445"), texts(card));
        // The card is the only account and starts checked, with tag 4.
        assertEquals(4, card.findViewById(card.getCheckedRadioButtonId()).getTag());
        all.findViewById(R.id.allWithdrawBtn).performClick();
        // The filled amount has no separator: 1741.22.
        assertEquals("1741.22", ((EditText) all.findViewById(R.id.etMoney)).getText().toString());
        all.findViewById(R.id.tvGetCode).performClick();
        // This wait watches for the recorded code rather than for a toast.
        waitFor(() -> StandInServer.lastCode("13700137000") != null);
        ((EditText) all.findViewById(R.id.etVerification)).setText(StandInServer.lastCode("13700137000"));
        all.findViewById(R.id.withdrawBtn).performClick();
        waitFor(all::isFinishing);
        IncomeManagerActivity emptied = launch(IncomeManagerActivity.class);
        waitFor(() -> emptied.getTempModel() != null);
        // Withdrawing the whole balance leaves 0.00 available.
        assertEquals("0.00", text(emptied, R.id.tvIncome));
    }

    @Test
    public void withoutAWithdrawalAccountTheTipSendsTheUserBack() throws Exception {
        // A fresh registration has no withdrawal account, so the screen shows the bind-WeChat
        // dialog, and its positive button finishes the screen.
        register("13900139001");
        WithdrawActivity w = launch(WithdrawActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        dialog("尚未未绑定微信钱包,请先绑定").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(w.isFinishing());

        // A server that sends no list at all for such a user.
        HttpServer noList = answering("{\"balance\":0,\"list\":null}");
        launch(WithdrawActivity.class);
        // The wait checks isShowing because the newest dialog may still be the one already closed
        // from the first launch.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        dialog("尚未未绑定微信钱包,请先绑定");
        noList.stop(0);
    }

    @Test
    public void withNoDefaultAccountAnAccountMustBePicked() throws Exception {
        // The only account is marked not default, with a 5000-fen (50.00 yuan) balance, so a valid
        // amount and code are still refused until an account is picked.
        HttpServer noDefault = answering("{\"balance\":5000,\"list\":[{\"id\":1,\"type\":\"weixin\",\"isDefault\":false}]}");
        WithdrawActivity w = launch(WithdrawActivity.class);
        waitFor(() -> w.getTotalMoney() > 0);
        ((EditText) w.findViewById(R.id.etMoney)).setText("20.06");
        ((EditText) w.findViewById(R.id.etVerification)).setText("123456");
        w.findViewById(R.id.withdrawBtn).performClick();
        assertEquals("请选择提现账户!", lastToast());
        noDefault.stop(0);
    }
}

/*
 * Robolectric tests for the data report screen, plus static helpers that sign in against the local
 * server, open Home and then the report, read each tab's texts, switch the period and drive the
 * withdraw button through its dialogs. SettingTest and ShopTest also use home(), setUser, enter
 * and pick, so changes to these helpers reach those tests too. open() builds on home() and returns
 * only once all three report pages (status 0, 1 and 2) show text, so every assertion reads loaded
 * figures. setUser rewrites the stored user between steps, and that is how the tests move the
 * withdraw button from one gate to the next. The last test restarts the server from an edited seed
 * file before signing in, so only it sees different figures.
 */
package com.misato.hailagou.report;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drabera.hnacommon.listener.SimpleTXResponce;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.impl.LoginApiImpl;
import com.misato.hailagou.api.manager.ApiManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.income.IncomeDetailActivity;
import com.misato.hailagou.ui.income.WithdrawActivity;
import com.misato.hailagou.ui.report.DataReportActivity;
import com.misato.hailagou.ui.report.DataReportFragment;
import com.misato.hailagou.ui.setting.SafetyVerificationActivity;
import com.misato.hailagou.ui.shop.AutonymActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


import server.StandInServer;

import static com.misato.hailagou.manager.LocalUserManager.INSTANCE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataReportTest extends AppTest {


    /** Signs in (by phone, or by WeChat with the given openId) and opens Home once it has saved the shop. */
    public static Activity home(String openId) {
        // A one-element array lets the anonymous callback hand its result to the lambda below,
        // since captured locals must be effectively final; only onSuccess writes it, so the wait
        // ends only when login reports true.
        final boolean[] ok = {false};
        SimpleTXResponce<Boolean> done = new SimpleTXResponce<Boolean>() {
            @Override public void onSuccess(Boolean b) { ok[0] = b; }
        };
        if (openId == null) LoginApiImpl.INSTANCE.login("13800138000", "hlg123456", done);
        else LoginApiImpl.INSTANCE.weChatLogin("token", openId, done);
        waitFor(() -> ok[0]);
        INSTANCE.saveLocalUserLogin(openId == null);
        LocalUserModel user = INSTANCE.getLocalUser();
        user.setShow(true);   // no ad dialog over the screens under test
        INSTANCE.saveLocalUser(user);
        Activity home = launch(HomeActivity.class);
        // A shop id other than 0 means Home has received and saved the shop.
        waitFor(() -> INSTANCE.getShopId() != 0);
        // Home loads twice (initData and onResume): let the second answer land before a test changes the user.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        return home;
    }

    /**
     * Overwrites only the mobile number and identify status of the stored user; an empty mobile
     * stands for no bound phone, and in these tests status 2 is the one that lets a withdrawal
     * through.
     */
    public static void setUser(String mobile, int identifyStatus) {
        LocalUserModel user = INSTANCE.getLocalUser();
        user.setMobileNumber(mobile);
        user.setIdentifyStatus(identifyStatus);
        INSTANCE.saveLocalUser(user);
    }

    /**
     * Sets the text on the view directly, with no key events, and then taps the button.
     */
    public static void enter(Activity a, int field, String text, int button) {
        ((android.widget.TextView) a.findViewById(field)).setText(text);
        tap(a, button);
    }

    /**
     * Clicks the child at that index in the newest dialog's item list, so index 1 is the second
     * entry, for example "近30天统计" in the period dialog.
     */
    public static void pick(int item) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_items)).getChildAt(item).performClick();
    }

    /**
     * Matches each fragment by getStatus and returns its root view; a missing page fails the test
     * with an AssertionError instead of returning null.
     */
    static View page(DataReportActivity a, int status) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DataReportFragment && ((DataReportFragment) f).getStatus() == status) return f.getView();
        throw new AssertionError("no page " + status);
    }

    /**
     * Returns at most count texts: asking for 5 on a page that holds only "暂无相关记录" yields that
     * one-element list.
     */
    static List<String> at(DataReportActivity a, int status, int count) {
        List<String> t = texts(page(a, status));
        return t.subList(0, Math.min(count, t.size()));
    }

    static DataReportActivity open(String openId) {
        Activity home = home(openId);
        home.findViewById(R.id.tab_home_data_report).performClick();
        DataReportActivity report = (DataReportActivity) follow(home);
        // Pages 0, 1 and 2 load separately, so each is waited on until it has text.
        waitFor(() -> !texts(page(report, 0)).isEmpty() && !texts(page(report, 1)).isEmpty() && !texts(page(report, 2)).isEmpty());
        return report;
    }

    static void pickThirtyDays(DataReportActivity report) {
        // The menu item opens the period dialog, and its three entries are checked before index 1
        // is picked.
        shadowOf(report).clickMenuItem(R.id.menuIncomeDetail);
        assertEquals(Arrays.asList("近7天统计", "近30天统计", "取消"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pick(1);
        // The 7-day figures differ (page 0 starts with 7 visitors, not 12), so this wait cannot
        // pass on the figures that were already shown.
        waitFor(() -> at(report, 0, 2).contains("12") && at(report, 1, 2).contains("12") && at(report, 2, 2).contains("609.28"));
    }

    static String tapWithdraw(DataReportActivity report) {
        // Runs a second of pending main-looper work so that earlier posts have settled before the
        // tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page(report, 2).findViewById(R.id.ll_data_withdraw_deposit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Returns null when the tap left no dialog showing; the tests read that as the tap going
        // straight on to the withdraw screen.
        if (!dialog.isShowing()) return null;
        // The positive button is what starts the next screen that the calling test then checks;
        // the content text is read afterwards from the same dialog object.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog.getContentView().getText().toString();
    }

    @Test
    public void tabsShowTheStandInFiguresForTheChosenPeriod() {
        DataReportActivity report = open(null);
        assertEquals("近7天统计", report.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("访客人数", "7", "浏览次数", "10", "近7天访客排行榜", "纯棉短袖T恤", "4", "高腰牛仔裤", "2"), at(report, 0, 9));
        // subList(2, 5) skips the first label and its value and checks the successful-orders
        // figure and the ranking heading.
        assertEquals(Arrays.asList("成功订单", "5", "近7天订排行榜"), at(report, 1, 5).subList(2, 5));
        pickThirtyDays(report);
        assertEquals("近30天统计", report.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("访客人数", "12", "浏览次数", "16", "近30天访客排行榜", "纯棉短袖T恤", "6"), at(report, 0, 7));
        assertEquals(Arrays.asList("付款订单", "12", "成功订单", "9", "近30天订排行榜"), at(report, 1, 5));
        assertEquals(Arrays.asList("总销售额", "609.28", "利润收入", "54.40", "收支明细", "提现"), at(report, 2, 6));
    }

    @Test
    public void incomeEntryAndWithdrawGates() {
        DataReportActivity report = open(null);
        pickThirtyDays(report);   // 54.40 of profit, above the 20.00 minimum
        page(report, 2).findViewById(R.id.ll_data_income).performClick();
        assertStarted(report, IncomeDetailActivity.class);
        // With an empty mobile, the phone gate comes first even though status 2 would pass the
        // verification gate.
        setUser("", 2);
        assertEquals("未绑定手机号,是否绑定", tapWithdraw(report));
        Intent bind = shadowOf(report).getNextStartedActivity();
        assertEquals(SafetyVerificationActivity.class.getName(), bind.getComponent().getClassName());
        // Type 2 is the binding flow; SettingTest sees the same type from the settings binding
        // row.
        assertEquals(2, bind.getIntExtra(SafetyVerificationActivity.Companion.getTYPE(), -1));
        // With a phone bound but status 1, the next gate is real-name verification.
        setUser("13800138000", 1);
        assertEquals("店铺未成功实名认证,是否去认证", tapWithdraw(report));
        assertStarted(report, AutonymActivity.class);
        setUser("13800138000", 2);
        // The dialog from the previous step is closed, so that it cannot pass as the answer when
        // this tap shows no new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(tapWithdraw(report));
        Intent withdraw = shadowOf(report).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        // The minimum passed on is the seed's minWithdraw value of 2000, unchanged.
        assertEquals(2000, withdraw.getIntExtra(WithdrawActivity.Companion.getMIN_AMOUNT(), -1));
    }

    @Test
    public void newShopHasEmptyRankingsAndTooLittleToWithdraw() {
        // This new WeChat openId gets a shop with no figures: each ranking page shows only the
        // empty placeholder, and profit is 0.00.
        DataReportActivity report = open("oWxNewReportShop");
        assertEquals(Arrays.asList("暂无相关记录"), at(report, 0, 5));
        assertEquals(Arrays.asList("暂无相关记录"), at(report, 1, 5));
        assertEquals(Arrays.asList("总销售额", "0.00", "利润收入", "0.00"), at(report, 2, 4));
        assertEquals("亲，提现金额必须大于20.00元哦~", tapWithdraw(report));
        // Below the minimum, the button starts nothing and only shows the message.
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    @Test
    public void withNoMinimumFromTheServerTwentyYuanStillApplies() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");   // no minimum, and 18.80 of profit in the last 7 days
        // The replacements match exact text, spacing included; if the seed file's format differs,
        // replace changes nothing and the test runs on the unedited seed.
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replace("\"minWithdraw\": 2000", "\"minWithdraw\": 0").replace("\"payDaysAgo\": 0.1", "\"payDaysAgo\": 8.0").getBytes(StandardCharsets.UTF_8));
        // The seed property is read while the server starts and is cleared right after, so later
        // server starts use the default seed.
        System.setProperty("standin.seed", seed.toString());
        // The app's base URL is pointed at the newly started server before signing in.
        ApiManager.sBaseURL = StandInServer.start(0);
        System.clearProperty("standin.seed");
        DataReportActivity report = open(null);
        // Profit of 18.80 is under 20.00 even though the server reports a minimum of 0, so the
        // 20.00 message is expected.
        waitFor(() -> at(report, 2, 4).equals(Arrays.asList("总销售额", "210.56", "利润收入", "18.80")));
        setUser("13800138000", 2);
        assertEquals("亲，提现金额必须大于20.00元哦~", tapWithdraw(report));
        assertNull(shadowOf(report).getNextStartedActivity());
    }
}

/*
 * Tests the income screens that hold lists: withdraw records, income detail tabs, red packets,
 * bank cards, and WeChat binding. signIn and register come from IncomeTest through the static
 * import. The helpers work together: rows counts records shown, row binds one row, filter picks a
 * period from the menu's bottom dialog, and pull starts a swipe refresh without a gesture. The
 * lists page their data: binding the last row asks for the next page, so row calls and shrinking
 * the page size with setPageSize change how many records end up loaded. The umeng.* system
 * properties steer the WeChat authorisation results and are cleared after each test.
 */
package com.misato.hailagou.income;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabera.hnacommon.listener.SimpleTXResponce;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.impl.IncomeApiImpl;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.model.IncomeDetalModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.income.*;
import com.misato.hailagou.view.SettingItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.misato.hailagou.income.IncomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Withdraw records, income detail, red packets, bank cards and binding WeChat. */
@RunWith(RobolectricTestRunner.class)
public class IncomeListsTest extends AppTest {

    @After
    public void clearSignIn() {
        // These JVM-wide properties are set by the WeChat test, and clearing them keeps their
        // authorisation results out of later tests.
        for (String k : new String[]{"umeng.wechat.installed", "umeng.auth.result", "umeng.auth.access_token", "umeng.auth.openid", "umeng.auth.name"}) {
            System.clearProperty(k);
        }
    }

    /**
     * getCount includes footer views, so they are subtracted. For example, three records plus one
     * footer give 4 − 1 = 3. Headers are not subtracted, so this equals the record count only
     * while the list has none.
     */
    static int rows(ListView list) { return list.getCount() - list.getFooterViewsCount(); }

    /** A row's texts, bound as the list binds it (binding the last row asks for the next page). */
    static List<String> row(ListView list, int i) { return texts(list.getAdapter().getView(i, null, list)); }

    /** Picks a period in the BottomDialog that the menu's filter item opens. */
    static void filter(Activity a, int item) {
        // The items' order is shown by the titles asserted below: index 0 is the last 7 days, 1
        // the last 30 days, 2 more than a month ago, and 3 everything.
        shadowOf(a).clickMenuItem(R.id.menuIncomeDetail);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_items)).getChildAt(item).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /**
     * SwipeRefreshLayout keeps its listener in the private field mListener, so the field is read
     * by reflection and onRefresh is called directly. If the support library renames the field,
     * getDeclaredField throws NoSuchFieldException.
     */
    static void pull(View swipe) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void withdrawRecordsShowThePeriodPickedAndPage() {
        signIn();
        WithdrawRecordActivity a = launch(WithdrawRecordActivity.class);
        ListView list = a.findViewById(R.id.withdrawRecordListView);
        waitFor(() -> rows(list) == 3);
        List<String> first = row(list, 0);
        // The time must look like "MM-dd HH:mm". The actual text is the failure message, so a
        // mismatch shows what was shown instead.
        assertTrue(first.get(1), first.get(1).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("提现至 微信钱包", "-21.00", "提现中"), Arrays.asList(first.get(0), first.get(2), first.get(3)));
        assertEquals(Arrays.asList("-25.00", "提现失败"), row(list, 1).subList(2, 4));
        assertEquals(Arrays.asList("-15.00", "提现成功"), row(list, 2).subList(2, 4));

        filter(a, 0);
        waitFor(() -> rows(list) == 1);
        assertEquals("近7天提现记录", text(a, R.id.tvTitle));
        filter(a, 2);
        waitFor(() -> rows(list) == 0);
        assertEquals("1月前提现记录", text(a, R.id.tvTitle));
        assertTrue(texts(a.findViewById(R.id.progressLayout)).contains("暂无数据"));
        // With pages of two, the 30-day filter first shows two records. Binding the second, which
        // is the last row, fetches page two, bringing the count to three.
        a.setPageSize(2);
        filter(a, 1);
        waitFor(() -> rows(list) == 3);   // two pages: the list binding its last row asks for the second
        assertEquals("近30天提现记录", text(a, R.id.tvTitle));
        assertEquals("-15.00", row(list, 2).get(2));
    }

    @Test
    public void incomeDetailTabsReloadWithThePostedPeriodPageAndRefresh() throws Exception {
        signIn();
        IncomeDetailActivity a = launch(IncomeDetailActivity.class);
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        Fragment out = null, in = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments are told apart by their tab_type argument: "withdraw" marks the spending
            // tab, and anything else is taken as the income tab.
            if ("withdraw".equals(f.getArguments().getString("tab_type"))) out = f; else in = f;
        }
        View outView = out.getView(), inView = in.getView();
        ListView outList = outView.findViewById(R.id.incomeDetailListView), inList = inView.findViewById(R.id.incomeDetailListView);
        waitFor(() -> rows(inList) == 5 && texts(outView).contains("暂无记录"));
        List<String> r = row(inList, 0);
        assertEquals(Arrays.asList("订单收入,订单编号:HL20240004", "+3.60"), Arrays.asList(r.get(0), r.get(2)));
        // An income row has exactly three texts: the label with the order number, a middle text,
        // and the signed amount.
        assertEquals(3, r.size());

        filter(a, 1);
        // Picking a period toasts its name, and both tabs reload with that period.
        assertEquals("近30天收支", lastToast());
        waitFor(() -> rows(inList) == 9 && rows(outList) == 1);
        assertEquals("-15.00", row(outList, 0).get(2));
        assertEquals(Arrays.asList("近30天支出明细", "近30天收入明细"),
                Arrays.asList(((TextView) outView.findViewById(R.id.tvTitle)).getText().toString(), ((TextView) inView.findViewById(R.id.tvTitle)).getText().toString()));
        filter(a, 2);
        waitFor(() -> rows(inList) == 4 && rows(outList) == 0);
        assertEquals("1月前收入明细", ((TextView) inView.findViewById(R.id.tvTitle)).getText().toString());
        filter(a, 3);
        waitFor(() -> rows(inList) == 10 && rows(outList) == 1);
        assertEquals("全部收入明细", ((TextView) inView.findViewById(R.id.tvTitle)).getText().toString());
        // Binding row 9, the last of the first ten, asks for the next page, which adds three more
        // rows for 13 in total.
        row(inList, 9);
        waitFor(() -> rows(inList) == 13);
        pull(inView.findViewById(R.id.swipeRefreshLayout));
        // A refresh starts again from the first page, so the list drops back to ten rows.
        waitFor(() -> rows(inList) == 10);

        IncomeDetalModel[] inDeal = {null};   // the flows asked for by status: the three orders still in deal
        IncomeApiImpl.INSTANCE.flows("0", "0", "income", "0", 1, 10, new SimpleTXResponce<IncomeDetalModel>() {
            @Override public void onSuccess(IncomeDetalModel m) { inDeal[0] = m; }
        });
        waitFor(() -> inDeal[0] != null);
        assertEquals(3, inDeal[0].getTotalCount());
    }

    @Test
    public void redPacketsListPagesAndShowTheEmptyText() throws Exception {
        signIn();
        RedPacketActivity a = launch(RedPacketActivity.class);
        ListView list = a.findViewById(R.id.redPacketListView);
        waitFor(() -> rows(list) == 3);
        List<String> r = row(list, 0);
        // Each packet row shows its name, its amount and its status; the three rows cover unused,
        // used and expired.
        assertEquals(Arrays.asList("周末满减红包", "3.00", "未使用"), Arrays.asList(r.get(0), r.get(2), r.get(3)));
        assertEquals(Arrays.asList("5.00", "已使用"), row(list, 1).subList(2, 4));
        assertEquals(Arrays.asList("节日红包", "8.00", "已失效"), Arrays.asList(row(list, 2).get(0), row(list, 2).get(2), row(list, 2).get(3)));
        a.setPageSize(2);
        pull(a.findViewById(R.id.swipeRefreshLayout));
        // Three packets at two per page take pages 1 and 2, so after the refresh the page number
        // reaches 2 with all three rows shown.
        waitFor(() -> rows(list) == 3 && a.getPageNo() == 2);
        assertEquals("节日红包", row(list, 2).get(0));

        // A newly registered account has no packets, so the empty text appears instead of rows.
        register("13900139003");
        RedPacketActivity none = launch(RedPacketActivity.class);
        waitFor(() -> texts(none.findViewById(R.id.progressLayout)).contains("暂无数据"));
    }

    @Test
    public void bankCardsListAndANewCardIsCheckedBoundAndListed() throws Exception {
        signIn();
        BindBankManagerActivity cards = launch(BindBankManagerActivity.class);
        ListView list = cards.findViewById(R.id.bankCardListView);
        waitFor(() -> list.getCount() == 2);
        // The card number shows only its first and last four digits, in groups with a trailing
        // space. The bank name and the review status come before it.
        assertEquals(Arrays.asList("招商银行", "已审核", "6225 **** **** 6789 "), row(list, 0));
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals(0xff84ccc9, ((GradientDrawable) first.getBackground()).getColor().getDefaultColor());
        assertEquals(0xffff7b7b, ((GradientDrawable) second.getBackground()).getColor().getDefaultColor());

        shadowOf(cards).clickMenuItem(R.id.menuBankCardAdd);
        BindBankCardActivity bind = (BindBankCardActivity) follow(cards);
        // Each entry is an optional "viewIdName:value" to type in before pressing the button,
        // followed by the toast expected for the next field still missing. The null first entry
        // presses the button with nothing filled.
        String[][] fields = {{null, "请输入真实姓名!"}, {"bankCardUserName:张小美", "请输入身份证号!"}, {"bankCardIDCard:110105199003071239", "请选择开户行!"}};
        for (String[] f : fields) {
            if (f[0] != null) {
                // The id is looked up by its resource name at runtime, so the table can name
                // fields as strings.
                int id = bind.getResources().getIdentifier(f[0].split(":")[0], "id", bind.getPackageName());
                ((EditText) bind.findViewById(id)).setText(f[0].split(":")[1]);
            }
            tick();
            bind.findViewById(R.id.bindWeChatButton).performClick();
            assertEquals(f[1], lastToast());
        }
        SettingItemView bank = bind.findViewById(R.id.selectBank);
        bank.getMaterialItemView().performClick();
        ShadowActivity.IntentForResult request = shadowOf(bind).peekNextStartedActivityForResult();
        Activity select = follow(bind);
        shadowOf((ListView) select.findViewById(R.id.bankListView)).performItemClick(1);
        assertTrue(select.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to bind by hand.
        shadowOf(bind).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("招商银行1", bank.getItemSubTitle().getText().toString());
        tick();
        bind.findViewById(R.id.bindWeChatButton).performClick();
        assertEquals("请输入银行卡号!", lastToast());
        ((EditText) bind.findViewById(R.id.bankCardNum)).setText("6222021234567890");
        tick();
        bind.findViewById(R.id.bindWeChatButton).performClick();
        waitFor(() -> "银行卡绑定成功".equals(lastToast()));

        pull(cards.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> list.getCount() == 3);
        // The new card number 6222021234567890 is masked to its first four and last four digits,
        // giving "6222 **** **** 7890 ", and it is listed as the third card.
        assertEquals(Arrays.asList("招商银行1", "已审核", "6222 **** **** 7890 "), row(list, 2));
    }

    @Test
    public void bindWeChatAuthorisesPostsAndShowsTheNickname() {
        register("13900139002");
        BindWeChatActivity a = launch(BindWeChatActivity.class);
        // The texts are taken from the whole window starting at index 1, so the first text found
        // is skipped.
        assertEquals(Arrays.asList("微信", "未绑定", "点击授权绑定"), texts(a.findViewById(R.id.bindWeChatTitle).getRootView()).subList(1, 4));
        System.setProperty("umeng.wechat.installed", "true");
        // These properties set what the authorisation reports: a completed result with a token and
        // an openid.
        System.setProperty("umeng.auth.result", "complete");
        System.setProperty("umeng.auth.access_token", "token");
        System.setProperty("umeng.auth.openid", "oWx9StandInSeed0001");
        a.findViewById(R.id.bindWeChatButton).performClick();
        // The first openid already belongs to another account, so binding is refused and the
        // status stays unbound.
        waitFor(() -> "该微信已绑定其他账号".equals(lastToast()));
        assertEquals("未绑定", text(a, R.id.bindWeChatStatus));

        System.setProperty("umeng.auth.openid", "oWx9NewBind0002");
        System.setProperty("umeng.auth.name", "小新");
        tick();
        a.findViewById(R.id.bindWeChatButton).performClick();
        waitFor(() -> "小新".equals(text(a, R.id.bindWeChatStatus)));
        // After a successful bind the status shows the WeChat nickname and the bind button is
        // hidden. The openid and nickname are also saved in LocalUserManager.
        assertEquals(View.GONE, a.findViewById(R.id.bindWeChatButton).getVisibility());
        assertEquals("oWx9NewBind0002", LocalUserManager.INSTANCE.getOpenId());
        assertEquals("小新", LocalUserManager.INSTANCE.getNickName());

        launch(HomeActivity.class);   // Home's reload takes the server's name for the new WeChat
        waitFor(() -> "微信用户".equals(LocalUserManager.INSTANCE.getNickName()));
        // A newly launched bind screen reads the nickname that Home's reload saved, not the one
        // from the authorisation.
        assertEquals("微信用户", text(launch(BindWeChatActivity.class), R.id.bindWeChatStatus));
    }
}

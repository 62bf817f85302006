/*
 * Tests CommodityManageActivity's two tabs of CommodityListFragment against the local test server
 * after login: tab 0 lists commodities on the shelf and tab 1 those taken off it. Helpers find
 * each tab's fragment by its pager tag. They read row names and checked flags from the adapter's
 * data rather than from views, and drive taps, pulls, dialogs and popups, idling the looper after
 * each. Shelving, deleting and placing on top are checked through the lists the server sends back.
 * Failures are produced with offline and followed by retry on the tab's error state.
 */
package com.misato.hailagou.commodity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabera.hnacommon.keyValueModel.utils.SettingHelper;
import com.drabera.hnacommon.listener.SimpleTXResponce;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.impl.LoginApiImpl;
import com.misato.hailagou.api.manager.LocalCookieManager;
import com.misato.hailagou.constant.Constant;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.model.AuctionListModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.base.h5.H5Activity;
import com.misato.hailagou.ui.commodity.CommodityEditingActivity;
import com.misato.hailagou.ui.commodity.CommodityListFragment;
import com.misato.hailagou.ui.commodity.CommodityManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The on-shelf and off-shelf lists, batch management and the row actions. */
@RunWith(RobolectricTestRunner.class)
public class CommodityListTest extends AppTest {

    /**
     * Set by open, by follow from the home screen, or from an ActivityController.
     */
    private CommodityManageActivity manage;

    /**
     * Logs in through LoginApiImpl and waits until the cookie manager holds a cookie, which later
     * requests send. Also called by CommodityEditSearchTest.
     */
    static void login() {
        LoginApiImpl.INSTANCE.login("13800138000", "hlg123456", new SimpleTXResponce<Boolean>());
        waitFor(() -> !LocalCookieManager.INSTANCE.getLocalCookie().isEmpty());
    }

    @Test
    public void homeTileListsShelvesPagesRefreshesAndOpensItem() {
        login();
        HomeActivity home = launch(HomeActivity.class);
        // Waiting for shop id 8 lets the home screen's loading finish before its tile is tapped.
        waitFor(() -> LocalUserManager.INSTANCE.getShopId() == 8);
        home.findViewById(R.id.tab_home_commodity_mag).performClick();
        manage = (CommodityManageActivity) follow(home);
        // The first page holds 20 on-shelf rows. The 3 off-shelf rows fit one page, so tab 1 has
        // no footer.
        waitFor(() -> names(0).size() == 20 && names(1).size() == 3);
        assertEquals("纯棉短袖T恤", names(0).get(0));
        assertEquals(Arrays.asList("儿童绘本", "瑜伽垫", "旧款保温饭盒"), names(1));
        assertEquals("正在加载中...", footer(0));
        assertNull(footer(1));
        // Building row 19, the last of page one, asks for page two. One more row arrives (21) and
        // the footer changes to its end text.
        row(0, 19);
        waitFor(() -> names(0).size() == 21);
        assertEquals("没有更多了", footer(0));
        // A refresh goes back to page one (20 rows), and the loading footer returns.
        pull(0);
        waitFor(() -> names(0).size() == 20);
        assertEquals("正在加载中...", footer(0));
        // Outside batch mode, a row click opens H5Activity on a product page URL built from the
        // server base and the row's id, 101.
        list(0).performItemClick(row(0, 0), 0, 0);
        Intent h5 = shadowOf(manage).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(StandInServer.baseUrl() + "/page/prodetailafterapp?pid=101", h5.getStringExtra("url"));
    }

    @Test
    public void invalidRowOffersDeleteEmptyListAndErrorRetry() {
        open();
        tapTab(1);
        // A valid off-shelf row bound into the view of the invalid row loses its mark.
        ListView off = list(1);
        // Row 2 of the off-shelf list is invalid and gets a cover drawable. Passing that view as
        // convertView for valid row 0 must clear it, or recycled rows would keep the mark.
        View reused = off.getAdapter().getView(2, null, off);
        assertNotNull(cover(reused));
        assertNull(cover(off.getAdapter().getView(0, reused, off)));
        // Tapping the invalid row asks whether to delete it; confirming removes it.
        list(1).performItemClick(row(1, 2), 2, 2);
        confirm("该商品已失效,是否删除商品");
        waitFor(() -> names(1).equals(Arrays.asList("儿童绘本", "瑜伽垫")));
        assertEquals("删除商品", lastToast());

        // A refresh with the server out of reach leaves the error state, and retry lists the rows
        // again.
        offline(() -> pull(1));
        retry(1);

        // Removing all checked off-shelf rows empties tab 1, which then shows its empty state.
        click(R.id.tv_commodity_batch);
        click(R.id.cb_commodity_checked_all);
        click(R.id.ll_commodity_batch_remove);
        waitFor(() -> state(1, R.id.progress_empty_text) != null);
        assertEquals("暂无数据", ((TextView) state(1, R.id.progress_empty_text)).getText().toString());
    }

    @Test
    public void batchShelvesDownUpAndDeletesSelected() {
        open();
        click(R.id.tv_commodity_batch);
        // Entering batch mode hides the batch-manage bar, shows the exit bar and shows each row's
        // check box.
        assertEquals(View.GONE, bar());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_commodity_batch_exit).getVisibility());
        assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.fl_commodity_checked).getVisibility());
        list(0).performItemClick(row(0, 0), 0, 0);
        list(0).performItemClick(row(0, 2), 2, 2);
        // In batch mode a row click toggles its checked flag instead of opening the row; rows 0
        // and 2 were clicked.
        assertEquals(Arrays.asList(true, false, true), checks(0).subList(0, 3));
        click(R.id.ll_commodity_batch_remove);
        // Removing on tab 0 takes the two checked rows off the shelf: 21 - 2 = 19, under the page
        // size of 20.
        waitFor(() -> names(0).size() == 19 && !names(0).contains("纯棉短袖T恤") && !names(0).contains("轻薄防晒衣"));
        assertEquals("下架成功", lastToast());
        assertNull(footer(0));   // all shown and under a page: the footer goes
        assertEquals(View.VISIBLE, bar());

        tapTab(1);
        // Tab 1 now holds its 3 rows plus the 2 taken off.
        waitFor(() -> names(1).size() == 5);
        assertEquals("上架", ((TextView) manage.findViewById(R.id.tv_commodity_batch_remove)).getText().toString());
        click(R.id.tv_commodity_batch);
        click(R.id.cb_commodity_checked_all);
        assertEquals(Arrays.asList(true, true, true, true, true), checks(1));
        click(R.id.ll_commodity_batch_remove);
        // Of the five checked rows, only this one stays off the shelf.
        waitFor(() -> names(1).equals(Arrays.asList("旧款保温饭盒")));
        assertEquals("上架成功", lastToast());

        tapTab(0);
        // Back on tab 0 the list reloads with the rows put back on the shelf.
        waitFor(() -> names(0).size() == 20 && names(0).contains("纯棉短袖T恤"));
        click(R.id.tv_commodity_batch);
        list(0).performItemClick(row(0, 0), 0, 0);
        list(0).performItemClick(row(0, 1), 1, 1);
        click(R.id.ll_commodity_batch_del);
        confirm("是否确定将当前选中的商品删除");
        // 19 + 4 shelved = 23; deleting 2 leaves 21, of which the first page shows 20.
        waitFor(() -> !names(0).contains("纯棉短袖T恤") && !names(0).contains("高腰牛仔裤") && names(0).size() == 20);
        assertEquals("删除商品", lastToast());
    }

    @Test
    public void leavingBatchModeOrTabClearsSelection() {
        open();
        click(R.id.tv_commodity_batch);
        click(R.id.cb_commodity_checked_all);
        // Exit clears every checked flag and hides the check boxes; the select-all box starts
        // unchecked on the next entry.
        click(R.id.tv_commodity_exit);
        assertEquals(View.VISIBLE, bar());
        assertEquals(View.GONE, row(0, 0).findViewById(R.id.fl_commodity_checked).getVisibility());
        assertFalse(checks(0).contains(true));
        click(R.id.tv_commodity_batch);
        assertFalse(((CheckBox) manage.findViewById(R.id.cb_commodity_checked_all)).isChecked());
        list(0).performItemClick(row(0, 0), 0, 0);
        // Changing tab leaves batch mode, and coming back to tab 0 finds the row's check cleared.
        tapTab(1);
        assertEquals(View.VISIBLE, bar());
        tapTab(0);
        waitFor(() -> row(0, 0).findViewById(R.id.fl_commodity_checked).getVisibility() == View.GONE);
        assertFalse(checks(0).contains(true));
    }

    @Test
    public void batchModeOutlivesPagingAndResumeAndTheBusLetsGoOnFinish() {
        login();
        // Built with a controller rather than launch so the test can pause, resume and destroy it.
        ActivityController<CommodityManageActivity> controller = Robolectric.buildActivity(CommodityManageActivity.class).setup();
        manage = controller.get();
        waitFor(() -> names(0).size() == 20 && names(1).size() == 3);
        click(R.id.tv_commodity_batch);
        list(0).performItemClick(row(0, 0), 0, 0);
        row(0, 19);   // the last row asks for the next page
        // The checked row and batch mode must survive both the page-two load started by row 19 and
        // a pause and resume.
        controller.pause().resume();
        assertEquals(Arrays.asList(true, false), checks(0).subList(0, 2));
        assertEquals(View.VISIBLE, row(0, 1).findViewById(R.id.fl_commodity_checked).getVisibility());
        // Kept before destroy, when the fragment can still be found by its tag.
        CommodityListFragment shown = tab(0);
        controller.pause().stop().destroy();
        // After destroy the fragment must no longer be registered on the default bus, or it would
        // keep receiving events.
        assertFalse(EventBus.getDefault().isRegistered(shown));
    }

    @Test
    public void morePopupPlacesTopDeletesAndShelves() {
        open();
        // Failures without a message show none; after a shelving one the list reloads.
        offline(() -> more(0, 1, R.id.popMostTop));
        offline(() -> more(0, 0, R.id.popDown));
        // The failed shelving leaves tab 0 in its error state, and retry lists it again.
        retry(0);
        more(0, 1, R.id.popMostTop);
        // Placing row 1 on top moves 高腰牛仔裤 to position 0.
        waitFor(() -> names(0).get(0).equals("高腰牛仔裤"));
        assertEquals("置顶商品", lastToast());
        more(0, 0, R.id.popDelete);
        confirm("是否确定将当前选中的商品删除");
        waitFor(() -> !names(0).contains("高腰牛仔裤"));
        more(0, 0, R.id.popDown);
        waitFor(() -> !names(0).contains("纯棉短袖T恤"));
        assertEquals("下架成功", lastToast());
        tapTab(1);
        waitFor(() -> names(1).contains("纯棉短袖T恤"));
        // Item 0 only opens the popup; on the off-shelf tab its shelving item reads "上架".
        View up = more(1, 0, 0);
        assertEquals("上架", ((TextView) up.findViewById(R.id.tv_popDown)).getText().toString());
        // The same popup view is used for the tap made while offline.
        offline(() -> up.findViewById(R.id.popDown).performClick());
        retry(1);
        more(1, 0, R.id.popDown);
        waitFor(() -> !names(1).contains("纯棉短袖T恤"));
        assertEquals("上架成功", lastToast());
    }

    @Test
    public void shareOpensShareDialogAndEditOpensEditing() {
        open();
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        user.setShopId(8);   // as the home screen saves it
        LocalUserManager.INSTANCE.saveLocalUser(user);
        // The share icon base is set to the test server's /img/ path so the dialog's image load is
        // answered locally.
        SettingHelper.getInstance().saveString(Constant.INSTANCE.getKEY_SHARE_ICON_URL(), StandInServer.baseUrl() + "/img/");
        row(0, 0).findViewById(R.id.ll_commodity_share).performClick();
        // Picasso batches its answers 200 ms on the clock that the main looper advances.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog counts only once it is showing and holds the share_wechat target.
            return d != null && d.isShowing() && d.findViewById(R.id.share_wechat) != null;
        });
        row(0, 0).findViewById(R.id.ll_commodity_edit).performClick();
        Intent edit = shadowOf(manage).getNextStartedActivity();
        assertEquals(CommodityEditingActivity.class.getName(), edit.getComponent().getClassName());
        // The edit button passes row 0's id, 101, under the COMMODITY_ID key.
        assertEquals(101, edit.getIntExtra(CommodityEditingActivity.Companion.getCOMMODITY_ID(), 0));
    }

    private void open() {
        login();
        manage = launch(CommodityManageActivity.class);
        waitFor(() -> names(0).size() == 20 && names(1).size() == 3);
    }

    private int bar() {
        return manage.findViewById(R.id.ll_commodity_batch_manage).getVisibility();
    }

    private CommodityListFragment tab(int i) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so a
        // tab's fragment is found without holding the adapter.
        return (CommodityListFragment) manage.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_commodtiy_viewpager + ":" + i);
    }

    private ListView list(int t) {
        return tab(t).getView().findViewById(R.id.list_view);
    }

    /**
     * Read from the adapter's data, so rows off screen count too.
     */
    private List<String> names(int t) {
        List<String> out = new ArrayList<>();
        for (AuctionListModel.ResultBean b : tab(t).getCommodityListAdapter().getListData()) out.add(b.getName());
        return out;
    }

    private List<Boolean> checks(int t) {
        List<Boolean> out = new ArrayList<>();
        for (AuctionListModel.ResultBean b : tab(t).getCommodityListAdapter().getListData()) out.add(b.isChecked());
        return out;
    }

    private View row(int t, int pos) {
        ListView lv = list(t);
        ShadowLooper.idleMainLooper();
        // A visible row is taken as laid out. Any other is built by the adapter without a
        // convertView, which also runs whatever loading getView starts for that position.
        if (pos >= lv.getFirstVisiblePosition() && pos <= lv.getLastVisiblePosition()) return lv.getChildAt(pos - lv.getFirstVisiblePosition());
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static Object cover(View row) {
        return ((ImageView) row.findViewById(R.id.iv_commodity_icon_cover)).getDrawable();
    }

    private String footer(int t) {
        ListView lv = list(t);
        // A list without a footer view has no footer text; otherwise the footer is the list
        // adapter's last position.
        if (lv.getFooterViewsCount() == 0) return null;
        View v = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        return ((TextView) v.findViewById(R.id.loading_text)).getText().toString();
    }

    private View state(int t, int id) {
        View v = tab(t).getView().findViewById(id);
        // Null unless present and VISIBLE, because ProgressLayout inflates state views on first
        // use and hides them with GONE.
        return v != null && v.getVisibility() == View.VISIBLE ? v : null;
    }

    /** The list's load failed: the error state shows, and its retry lists the rows again. */
    private void retry(int t) {
        // Waits for the error view to be present and visible, then taps it to retry.
        waitFor(() -> state(t, R.id.progress_error_text) != null);
        state(t, R.id.progress_error_text).performClick();
        // Done only when the error state is gone and the list shows again.
        waitFor(() -> state(t, R.id.progress_error_text) == null && list(t).isShown());
    }

    private void pull(int t) {
        try {
            // The refresh listener is read from the private field, as in the search tests.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(tab(t).getView().findViewById(R.id.pullRefreshLayout))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        manage.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void tapTab(int i) {
        ((ViewGroup) manage.findViewById(R.id.scrollIndicator)).getChildAt(i).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Checks that the latest dialog's message matches before tapping its confirm button.
     */
    private static void confirm(String content) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(content, ((TextView) d.findViewById(R.id.tv_dialog_content)).getText().toString());
        d.findViewById(R.id.tv_dialog_enter).performClick();
    }

    /** Opens the row's more popup and taps the item with this id (none for 0); gives the popup. */
    private View more(int t, int pos, int item) {
        row(t, pos).findViewById(R.id.ll_commodity_more).performClick();
        View popup = tab(t).getPopupWindow().getContentView();
        // With item 0 nothing is tapped, so the popup stays open for the caller.
        if (item != 0) popup.findViewById(item).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return popup;
    }
}

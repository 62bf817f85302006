/*
 * Drives CommodityEditingActivity and SearchActivity against the local test server, after
 * CommodityListTest.login has stored a session cookie. The current activity is kept in screen.
 * edit launches editing for an auction id and waits for its two SKU rows. sku idles the looper
 * before reading a row. search types into the search field and taps the search button, and shown
 * reads a text only while its view is on screen. Server answers arrive on other threads, so
 * results are awaited with waitFor rather than asserted right after a click.
 */
package com.misato.hailagou.commodity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.manager.ApiManager;
import com.misato.hailagou.ui.commodity.CommodityEditingActivity;
import com.misato.hailagou.ui.commodity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a commodity's SKU profits, and the commodity search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")   // room for both SKU rows of the edited commodity
public class CommodityEditSearchTest extends AppTest {

    /**
     * Set by edit or by launch in the search tests; read by root, sku, search, shown and click.
     */
    private Activity screen;

    @Test
    public void editingShowsSkusUpdatesPriceAndSaves() {
        CommodityListTest.login();
        edit(104);
        assertEquals("真丝围巾", text(root(), R.id.tv_commodity_name));
        assertEquals("2", text(root(), R.id.tv_commodity_buy_num));
        View first = sku(0);
        // The first row, in the order of the ids: spec, stock 33, cost 36.0, profit range 1.8~9.0,
        // tax 0.72, profit 3.6 and selling price 40.32 = 36.0 + 0.72 + 3.6.
        assertEquals("规格:标准 33 36.0 1.8~9.0 0.72 3.6 40.32", String.join(" ", text(first, R.id.tv_commodity_attr_standard),
                text(first, R.id.tv_commodity_attr_inventory), text(first, R.id.tv_commodity_attr_cost),
                text(first, R.id.tv_commodity_attr_profit_scope), text(first, R.id.tv_commodity_attr_tax),
                text(first, R.id.et_commodity_attr_profit), text(first, R.id.tv_commodity_attr_selling)));
        // Second row: with profit 4.1 the price is 45.92, so its cost plus tax is 41.82.
        assertEquals("4.1 45.92", text(sku(1), R.id.et_commodity_attr_profit) + " " + text(sku(1), R.id.tv_commodity_attr_selling));
        ((EditText) first.findViewById(R.id.et_commodity_attr_profit)).setText(".");   // typing "0.5" starts so
        // A lone "." counts as zero profit: 36.0 + 0.72 = 36.72. The price is recomputed as the
        // text changes, not only on save.
        assertEquals("36.72", text(first, R.id.tv_commodity_attr_selling));
        ((EditText) first.findViewById(R.id.et_commodity_attr_profit)).setText("6");
        // 36.72 - 0 + 6 = 42.72.
        assertEquals("42.72", text(first, R.id.tv_commodity_attr_selling));
        // offline returns only once NetworkHelper has logged the failed request, so the next save
        // starts after the first has finished.
        offline(() -> click(R.id.tv_commodity_editing_save));   // a failure without a message is not shown
        click(R.id.tv_commodity_editing_save);
        // The row then reads "6.0" rather than the typed "6", which shows it was bound again from
        // data after the save; the wait covers both that and the toast.
        waitFor(() -> "修改成功".equals(lastToast()) && text(sku(0), R.id.et_commodity_attr_profit).equals("6.0"));
        // The untouched second row keeps its 4.1.
        assertEquals("4.1", text(sku(1), R.id.et_commodity_attr_profit));
    }

    @Test
    public void batchProfitKeepsToRangeAndServerRefusalIsShown() {
        CommodityListTest.login();
        edit(104);
        click(R.id.tv_commodity_editing_set);
        Dialog d = ShadowDialog.getLatestDialog();
        // The batch dialog shows one range for all rows, 2.3~9.0 here.
        assertEquals("2.3~9.0", text(d.getWindow().getDecorView(), R.id.tv_dialog_profit));
        // A value above the top (9.5) and a lone "." (zero, under 2.3) are both refused with the
        // same toast, and the dialog stays open. reset clears the earlier toast so each pass
        // checks its own.
        for (String outside : new String[]{"9.5", "."}) {
            ShadowToast.reset();
            ((EditText) d.findViewById(R.id.et_dialog)).setText(outside);
            d.findViewById(R.id.tv_dialog_enter).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("请在利润范围内设置利润", lastToast());
        }
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_dialog)).setText("5");
        d.findViewById(R.id.tv_dialog_enter).performClick();
        ShadowLooper.idleMainLooper();
        // Profit 5 reaches both rows, each keeping its own cost and tax: 36.72 + 5 = 41.72 and
        // 41.82 + 5 = 46.82.
        assertEquals("5.0 41.72", text(sku(0), R.id.et_commodity_attr_profit) + " " + text(sku(0), R.id.tv_commodity_attr_selling));
        assertEquals("5.0 46.82", text(sku(1), R.id.et_commodity_attr_profit) + " " + text(sku(1), R.id.tv_commodity_attr_selling));

        ((EditText) sku(1).findViewById(R.id.et_commodity_attr_profit)).setText("1");
        click(R.id.tv_commodity_editing_save);
        waitFor(() -> lastToast().contains("的利润须在"));
    }

    @Test
    public void searchListsMatchesAndOpensEditing() {
        CommodityListTest.login();
        screen = launch(SearchActivity.class);
        click(R.id.tv_search);
        // An empty query is refused with a toast before any request is made.
        assertEquals("请输入要搜索的商品", lastToast());
        search("杯");
        waitFor(() -> "共2条数据".equals(text(root(), R.id.tv_search_amount)));
        ListView lv = screen.findViewById(R.id.searchListView);
        waitFor(() -> lv.getChildCount() > 0);
        assertEquals("保温水杯", text(lv.getChildAt(0), R.id.tv_commodity_name));
        assertEquals("63.84~69.44", text(lv.getChildAt(0), R.id.tv_commodity_price));
        // Clicking the second match starts editing with auctionId 115 in the intent; the activity
        // is only checked, not launched.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommodityEditingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(115, edit.getIntExtra("auctionId", 0));

        search("不存在的东西");
        waitFor(() -> "共0条数据".equals(text(root(), R.id.tv_search_amount)));
        // With no match, the list's empty state must be visible with its message.
        assertEquals("暂无搜索结果~", shown(R.id.progress_empty_text));
    }

    @Test
    public void searchPagesRefreshesAndRetriesAfterError() throws Exception {
        CommodityListTest.login();
        screen = launch(SearchActivity.class);
        // The adapter is used directly: calling getView on a loaded row stands for scrolling to
        // it.
        SearchActivity.SearchAuctionAdapter adapter = ((SearchActivity) screen).getAdapter();
        ListView lv = screen.findViewById(R.id.searchListView);
        search("60");   // the stand-in answers the seller's own id with all 24 of the seller's commodities
        // Pages hold 10 rows. Building the last loaded row (9, then 19) asks for the next page,
        // and 24 = 10 + 10 + 4 ends the paging.
        waitFor(() -> adapter.getCount() == 10);
        adapter.getView(9, null, lv);
        waitFor(() -> adapter.getCount() == 20);
        adapter.getView(19, null, lv);
        waitFor(() -> adapter.getCount() == 24);
        assertEquals("共24条数据", text(root(), R.id.tv_search_amount));
        // Position 24 is past the 24 rows, so the list adapter gives the footer, which reads
        // "没有更多了" once the last page has come.
        assertEquals("没有更多了", text(lv.getAdapter().getView(24, null, lv), R.id.loading_text));
        // SwipeRefreshLayout keeps its listener in a private field; reading it by reflection lets
        // the test refresh without a touch gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout pull = screen.findViewById(R.id.pullRefreshLayout);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) f.get(pull);
        refresh.onRefresh();
        // A refresh starts again from the first page, so the count falls back to 10.
        waitFor(() -> adapter.getCount() == 10);
        offline(refresh::onRefresh);
        // A failed refresh must still stop the refresh indicator.
        assertFalse(pull.isRefreshing());

        String base = ApiManager.sBaseURL;
        // Port 9 on the local host refuses the connection, so the search fails and the error state
        // shows. The base URL is restored before the retry tap so that the retry lists the two
        // matches.
        ApiManager.sBaseURL = "http://127.0.0.1:9";
        search("杯");
        waitFor(() -> shown(R.id.progress_error_text) != null);
        ApiManager.sBaseURL = base;
        screen.findViewById(R.id.progress_error_text).performClick();
        waitFor(() -> adapter.getCount() == 2 && lv.isShown());
    }

    private void edit(int auctionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityEditingActivity.class).putExtra("auctionId", auctionId);
        screen = launch(CommodityEditingActivity.class, intent);
        ListView lv = screen.findViewById(R.id.lv_commodity_attr);
        // Both rows must be laid out; the class's h900dp qualifier gives the list room for them.
        waitFor(() -> lv.getChildCount() == 2);
    }

    private View root() {
        return screen.getWindow().getDecorView();
    }

    private View sku(int i) {
        // Idling first lets posted list updates land. Both rows fit on screen, so the child index
        // equals the row position.
        ShadowLooper.idleMainLooper();
        return ((ListView) screen.findViewById(R.id.lv_commodity_attr)).getChildAt(i);
    }

    private void search(String query) {
        ((EditText) screen.findViewById(R.id.searchXEditText)).setText(query);
        click(R.id.tv_search);
    }

    private String shown(int id) {
        View v = screen.findViewById(id);
        // Null when the view is absent or not shown, as for a ProgressLayout state view that has
        // not been inflated yet.
        return v != null && v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // One second of looper time lets the click's posted work and short delays run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

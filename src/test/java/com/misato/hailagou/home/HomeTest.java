/*
 * Tests the home screen against the server the app talks to. signIn logs in through LoginApiImpl
 * and waits for its callback, and home() launches HomeActivity and waits until the shop name has
 * been fetched and shown. The tests then check the shown figures, the tiles that open screens or
 * web pages, the reload event, the back-to-exit timing, the ad dialog, sharing and the update
 * dialog. The system properties "pgyer.update" and "umeng.wechat.installed" steer the update check
 * and whether WeChat counts as installed. They are cleared after each test because they are
 * JVM-wide. signIn and settle are public and are also called from H5Test.
 */
package com.misato.hailagou.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper;
import com.drabera.hnacommon.listener.SimpleTXResponce;
import com.drabera.hnacommon.task.NetworkTask;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.impl.LoginApiImpl;
import com.misato.hailagou.api.impl.ShopApiImpl;
import com.misato.hailagou.api.manager.ApiManager;
import com.misato.hailagou.api.manager.LocalCookieManager;
import com.misato.hailagou.constant.Constant;
import com.misato.hailagou.event.CommonEvent;
import com.misato.hailagou.event.EventTypeConstant;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.base.h5.H5Activity;
import com.misato.hailagou.ui.commodity.CommodityManageActivity;
import com.misato.hailagou.ui.income.IncomeManagerActivity;
import com.misato.hailagou.ui.report.DataReportActivity;
import com.misato.hailagou.ui.setting.SettingActivity;
import com.misato.hailagou.ui.shop.ShopManageActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @After
    public void clearProperties() {
        // Without this, a property set in one test would still steer the update dialog or WeChat
        // checks in every later test in the same JVM.
        System.clearProperty("pgyer.update");
        System.clearProperty("umeng.wechat.installed");
    }

    /** Signs in and keeps the image prefix, as the splash and login screens leave them. */
    public static void signIn() {
        // A one-element array lets the anonymous callback record completion, since a captured
        // local must be effectively final.
        boolean[] done = {false};
        LoginApiImpl.INSTANCE.login("13800138000", "hlg123456", new SimpleTXResponce<Boolean>() {
            @Override
            public boolean onFinish(NetworkTask task) {
                // The assignment both marks the login done and supplies true as onFinish's return
                // value.
                return done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        SettingHelper.getInstance().saveString(Constant.INSTANCE.getKEY_SHARE_ICON_URL(), ApiManager.sBaseURL + "/img/");
    }

    static HomeActivity home() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        // The shop name appearing is the sign that the shop-info request finished and was bound,
        // so tests can read the rest of the screen after this point.
        waitFor(() -> "小美的好物店".equals(text(home, R.id.tv_userName)));
        return home;
    }

    /** Like waitFor, letting the clock run too (image loads hand over through delayed messages). */
    public static void settle(Callable<Boolean> condition) {
        // Each poll first moves the main looper clock forward 100 ms and then checks. For example,
        // a hand-over posted 250 ms ahead fires on the third poll, after 300 ms.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    static boolean loaded(ImageView view) {
        // A null drawable, or one of any other class, counts as not yet loaded.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /**
     * Robolectric returns null when the click started nothing, so a tile that opens no screen
     * fails with a NullPointerException in the callers.
     */
    static Intent next(Activity a, int tile) {
        a.findViewById(tile).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsShopFiguresAndSavesThem() {
        HomeActivity home = home();
        // The texts are in the layout's traversal order, which is why values and their labels
        // alternate unevenly. For example, "7" comes before "本周订单" while "累计收入(元)" comes before
        // "86.30".
        assertEquals(Arrays.asList("小美的好物店", "累计收入(元)", "86.30", "7", "本周订单", "20.3", "本周收入(元)", "3", "今日访客"),
                texts(home.getWindow().getDecorView()).subList(0, 9));
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        // Checks that the shop response was persisted into the local user: shop id 8, seller id
        // 60, the shop name, a relative icon path, the mobile number and identify status 2.
        assertEquals(Arrays.asList(8, 60, "小美的好物店", "shop/head.png", "13800138000", 2),
                Arrays.asList(user.getShopId(), user.getSellerId(), user.getShopName(), user.getIconUrl(), user.getMobileNumber(), user.getIdentifyStatus()));
        assertNull("no update named, no dialog", ShadowDialog.getLatestDialog());
        settle(() -> loaded((ImageView) home.findViewById(R.id.civ_userIcon)));
    }

    @Test
    public void tilesAndTabsOpenTheirScreens() {
        HomeActivity home = home();
        String base = ApiManager.sBaseURL;
        // screens and types are parallel arrays. The avatar opens ShopManageActivity, as the shop
        // tile does.
        int[] screens = {R.id.tab_home_commodity_mag, R.id.tab_home_shop_mag, R.id.tab_home_my_income, R.id.tab_home_data_report, R.id.tab_home_setting, R.id.civ_userIcon};
        Class<?>[] types = {CommodityManageActivity.class, ShopManageActivity.class, IncomeManagerActivity.class, DataReportActivity.class, SettingActivity.class, ShopManageActivity.class};
        for (int i = 0; i < screens.length; i++) assertEquals(types[i].getName(), next(home, screens[i]).getComponent().getClassName());
        int[] pages = {R.id.tab_home_order_mag, R.id.tab_home_order_after, R.id.tab_home_preview, R.id.tab_home_source, R.id.tab_home_help};
        // The preview URL is built from the saved seller id 60 and shop id 8. The help page uses a
        // fixed host, not the base URL.
        String[] urls = {base + "/page/orderlistwapp", base + "/page/asorderlistwapp", base + "/page?sellerId=60&shopId=8", base + "/page/homepageapp", "http://shop.example/page/storehelpapp"};
        String[] titles = {"订单管理", "售后订单", "预览", "货源", "开店帮助"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = next(home, pages[i]);
            assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("url"));
            assertEquals(titles[i], page.getStringExtra("title"));
        }
    }

    @Test
    public void reloadEventReloadsAndFailureToasts() {
        HomeActivity home = home();
        boolean[] done = {false};
        // The shop is renamed on the server before the event is posted, so the new name can only
        // appear if the reload fetches again instead of reusing saved data.
        ShopApiImpl.INSTANCE.shopName("小美的新店", new SimpleTXResponce<Boolean>() {
            @Override
            public boolean onFinish(NetworkTask task) {
                return done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        EventBus.getDefault().post(new CommonEvent(EventTypeConstant.INSTANCE.getRELOAD_HOMEDATA(), null));
        waitFor(() -> "小美的新店".equals(text(home, R.id.tv_userName)));
        assertEquals("小美的新店", LocalUserManager.INSTANCE.getLocalUser().getShopName());

        // Emptying the cookie makes the next shop request fail. The name saved before stays in
        // place, showing that a failed reload does not overwrite the local user.
        LocalCookieManager.INSTANCE.saveCookie("");
        EventBus.getDefault().post(new CommonEvent(EventTypeConstant.INSTANCE.getRELOAD_HOMEDATA(), null));
        waitFor(() -> "店铺信息请求失败".equals(lastToast()));
        assertEquals("小美的新店", LocalUserManager.INSTANCE.getLocalUser().getShopName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity home = home();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", lastToast());
        assertFalse(home.isFinishing());
        // Moving the last press 2100 ms into the past puts it outside the two-second window, so
        // the next press counts as a first press again.
        home.setExitTime(System.currentTimeMillis() - 2100);
        org.robolectric.shadows.ShadowToast.reset();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", lastToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void adDialogShowsActivitiesOnceAndOpensThePage() {
        HomeActivity home = home();
        // The ad dialog is delayed: nothing shows at 1400 ms, and the next 100 ms brings it.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        ViewPager pager = ad.findViewById(com.drabera.common.ad.R.id.viewPager);
        settle(() -> pager.getChildCount() == 2 && loaded((ImageView) pager.getChildAt(0)) && loaded((ImageView) pager.getChildAt(1)));
        // The ad is 64 dp narrower than the screen, with its height at four thirds of its width
        // under integer division. For example, 480 px wide at density 1.5 gives 480 − 96 = 384,
        // and a height of 384 × 4 / 3 = 512.
        int width = home.getResources().getDisplayMetrics().widthPixels - (int) (64 * home.getResources().getDisplayMetrics().density);
        assertEquals(width * 4 / 3, ad.findViewById(com.drabera.common.ad.R.id.adRootContent).getLayoutParams().height);
        assertTrue(LocalUserManager.INSTANCE.getIsShow());

        pager.getChildAt(0).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("新人开店礼", page.getStringExtra("title"));
        assertEquals(ApiManager.sBaseURL + "/page/homepageapp", page.getStringExtra("url"));
        // The dialog closes within 500 ms of a page being tapped.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(ad.isShowing());

        launch(HomeActivity.class);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // A second HomeActivity, given 2000 ms, creates no new dialog: the latest one is still the
        // first ad.
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareTabSharesTheShopOrToastsWhy() {
        System.setProperty("umeng.wechat.installed", "true");
        // lastShared is cleared so that the assertions read this test's share and not one left
        // over from earlier.
        UMShareAPI.lastShared = null;
        HomeActivity home = home();
        home.findViewById(R.id.tab_home_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        settle(() -> "分享成功".equals(lastToast()));
        assertEquals("小美的好物店", UMShareAPI.lastShared.get("title"));
        assertEquals("快来逛逛我的小店", UMShareAPI.lastShared.get("content"));
        assertEquals(ApiManager.sBaseURL + "/page?sellerId=60&shopId=8", UMShareAPI.lastShared.get("url"));

        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        // Shop id 99 is unknown to the server, which answers that the shop does not exist.
        user.setShopId(99);
        LocalUserManager.INSTANCE.saveLocalUser(user);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.tab_home_share).performClick();
        waitFor(() -> "店铺不存在".equals(lastToast()));
        // Once the server is stopped, the share-info request cannot complete, which leads to the
        // failure toast.
        StandInServer.stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.tab_home_share).performClick();
        waitFor(() -> "获取分享信息失败!".equals(lastToast()));
    }

    @Test
    public void updateDialogStartsTheDownload() {
        // The update JSON carries a release note and a download URL. The dialog shows the note,
        // and confirming it queues one DownloadManager request for exactly that URL.
        System.setProperty("pgyer.update", "{\"releaseNote\":\"修复若干问题\",\"downloadURL\":\"http://127.0.0.1/app.apk\"}");
        HomeActivity home = home();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("版本更新:", "修复若干问题", "确定")));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://127.0.0.1/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}

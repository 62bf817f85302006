/*
 * Exercises the in-app web page screen under Robolectric. Each test launches H5Activity,
 * NativeAppActivity or CommonActivity from an intent, then reaches the system WebView under the
 * page through web(). It calls the page's WebViewClient callbacks directly to act out loads,
 * errors and taps on links, and asserts on the loaded URL, the headers, started intents, dialogs
 * and toasts. State shared with other tests includes the cookie store, the saved LocalUserModel
 * and H5Constant's reload flag, which is reset by hand after use. A page must be open before
 * link() is called, because the client only exists once the activity has set it on the WebView.
 */
package com.misato.hailagou.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.home.HomeTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.manager.ApiManager;
import com.misato.hailagou.api.manager.LocalCookieManager;
import com.misato.hailagou.constant.Constant;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.base.CommonActivity;
import com.misato.hailagou.ui.base.h5.H5Activity;
import com.misato.hailagou.ui.base.h5.H5Constant;
import com.misato.hailagou.ui.base.h5.NativeAppActivity;
import com.misato.hailagou.ui.commodity.CommodityEditingActivity;
import com.misato.hailagou.ui.income.IncomeManagerActivity;
import com.misato.hailagou.ui.report.DataReportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * launch, idle, texts, waitFor, lastToast and assertStarted are used unqualified and are not
 * statically imported, so they come from AppTest.
 */
@RunWith(RobolectricTestRunner.class)
public class H5Test extends AppTest {

    /**
     * Puts the fixed title, the URL and the product id under H5Constant's keys, using KEY_ULR as
     * it stands. Callers pass 0 as pid when the page has no product.
     */
    static H5Activity open(String url, int pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        intent.putExtra(H5Constant.INSTANCE.getKEY_TITLE(), "页面");
        intent.putExtra(H5Constant.INSTANCE.getKEY_ULR(), url);
        intent.putExtra(H5Constant.INSTANCE.getKEY_PID(), pid);
        return launch(H5Activity.class, intent);
    }

    /** The system WebView that the page's WebView runs on. */
    static WebView web(Activity a) {
        // The view with id webView is the SDK WebView, and its getView() is cast to the platform
        // WebView because Robolectric's ShadowWebView and client lookups only attach to that
        // class. If another kind of view came back, the cast would throw ClassCastException.
        return (WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.webView)).getView();
    }

    static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The page follows a link, as a tap in it does. */
    static void link(Activity a, String url) {
        // A true return means the app handled the URL itself instead of letting the WebView
        // navigate. idle() then runs the queued main-looper work so that started activities,
        // dialogs and toasts can be seen.
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url));
        idle();
    }

    static boolean shows(Activity a, String text) {
        // contains needs an exact element match, so a text that only appears inside a longer
        // string does not count.
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    static boolean shows(android.app.Dialog d, String text) {
        return texts(d.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void loadsWithHeaderAndCookieThenShowsContentOrErrorWithRetry() {
        LocalCookieManager.INSTANCE.saveCookie("USERCOOK=abc123");
        String url = ApiManager.sBaseURL + "/page/orderlistwapp";
        H5Activity h5 = open(url, 0);
        ShadowWebView page = shadowOf(web(h5));
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(Constant.INSTANCE.getDeviceUA(h5), page.getLastAdditionalHttpHeaders().get("UA"));
        assertEquals("USERCOOK=abc123", CookieManager.getInstance().getCookie(ApiManager.sBaseURL));
        View webView = h5.findViewById(R.id.webView);
        // The WebView stays hidden until the first onPageFinished, so a half-loaded page is never
        // shown.
        assertEquals(View.GONE, webView.getVisibility());

        WebViewClient client = page.getWebViewClient();
        client.onPageFinished(web(h5), url);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The error is reported before the finish call. That order makes the finish show the retry
        // text rather than reveal the content.
        client.onReceivedError(web(h5), -2, "net::ERR", url);
        client.onPageFinished(web(h5), url);
        assertTrue(shows(h5, "加载失败，点击重试"));
        // Loading about:blank first makes the retry observable: the last loaded URL only returns
        // to url if the retry click reloads it.
        web(h5).loadUrl("about:blank");
        h5.findViewById(R.id.progress_error_text).performClick();
        assertEquals(url, page.getLastLoadedUrl());
        client.onPageFinished(web(h5), url);
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A link within the base host is also claimed by the app, which reloads it itself and
        // sends the UA header again.
        link(h5, ApiManager.sBaseURL + "/page/homepageapp");
        assertEquals(ApiManager.sBaseURL + "/page/homepageapp", page.getLastLoadedUrl());
        assertNotNull(page.getLastAdditionalHttpHeaders().get("UA"));

        // With no active network, a newly opened page loads nothing and shows the retry text at
        // once. This setting also applies to every page opened later in this test.
        shadowOf((ConnectivityManager) h5.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        H5Activity offline = open(url, 0);
        assertNull(shadowOf(web(offline)).getLastLoadedUrl());
        assertTrue(shows(offline, "加载失败，点击重试"));
    }

    @Test
    public void hilagouLinksRunTheirActions() {
        HomeTest.signIn();
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        // The shop id is set to 8 so that it matches the shopId in the page URL.
        user.setShopId(8);
        LocalUserManager.INSTANCE.saveLocalUser(user);
        String url = ApiManager.sBaseURL + "/page/prodetailafterapp?pid=101&shopId=8";
        H5Activity below = open(url, 101), h5 = open(url, 101);

        link(h5, "hilagou://app/webview?url=" + b64("app.shop.example/edit"));
        Intent edit = shadowOf(h5).getNextStartedActivity();
        assertEquals(CommodityEditingActivity.class.getName(), edit.getComponent().getClassName());
        // The product id 101 given to open() travels on to the editing screen.
        assertEquals(101, edit.getIntExtra(CommodityEditingActivity.Companion.getCOMMODITY_ID(), 0));
        link(h5, "hilagou://app/webview?url=" + b64("app.shop.example/income"));
        assertStarted(h5, IncomeManagerActivity.class);
        link(h5, "hilagou://app/webview?url=" + b64("app.shop.example/remove"));
        // The remove action calls the server, and its success toast arrives asynchronously, so the
        // test waits for it instead of asserting at once.
        waitFor(() -> "下架成功".equals(lastToast()));
        link(h5, "hilagou://app/webview?url=" + b64("app.shop.example/share"));
        HomeTest.settle(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog(), "微信好友"));
        // A hilagou address with no query string parses to a share bean whose title is null.
        assertNull(H5Constant.INSTANCE.parseUrlToShareBean("hilagou://app/action").getTitle());   // an address with no query
        link(h5, "hilagou://app/webview?url=" + b64("other.example/x"));
        // A webview link to a host outside the app's pages is handed to the system as ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(h5).getNextStartedActivity().getAction());

        // reloadPre=1 sets H5Constant's shared reload flag, and numberOfClosePre=1 finishes the
        // page below as well as this one.
        link(h5, "hilagou://app/action?name=back&reloadPre=1&numberOfClosePre=1");
        assertTrue(H5Constant.INSTANCE.isReloadData());
        H5Constant.INSTANCE.setReloadData(false);
        assertTrue(h5.isFinishing() && below.isFinishing());
        H5Activity upper = open(url, 0), top = open(url, 0);
        link(top, "hilagou://app/action?name=back");
        assertTrue(top.isFinishing());
        assertFalse(upper.isFinishing() || H5Constant.INSTANCE.isReloadData());
        // Asking to close 99 pages, more than are open here, ends with HomeActivity being started.
        link(upper, "hilagou://app/action?name=back&numberOfClosePre=99");
        assertStarted(upper, HomeActivity.class);
    }

    @Test
    public void telLinkAsksThenCallsWhenGranted() {
        H5Activity h5 = open(ApiManager.sBaseURL + "/page/homepageapp", 0);
        link(h5, "tel:4001234567");
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(ask, "您是否拨打电话:4001234567"));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(h5).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(h5).getLastRequestedPermission().requestCode;
        // The permission prompt is taken off the started-activity queue here, so the next reads of
        // that queue see only the call intent, or nothing.
        shadowOf(h5).getNextStartedActivity(); // the system's permission prompt
        h5.onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未获得拨打电话权限，请在设置中开启", lastToast());
        // A denial only toasts and starts no activity.
        assertNull(shadowOf(h5).getNextStartedActivity());
        h5.onRequestPermissionsResult(code, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(h5).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void deepLinkOpensThePage() {
        String target = ApiManager.sBaseURL.substring("http://".length()) + "/page/prodetailafterapp?pid=101&shopId=8";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hilagou://app/webview?url=" + b64(target) + "&title=" + b64("商品详情") + "&numberOfClosePre=2"));
        assertEquals(NativeAppActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(RuntimeEnvironment.getApplication(), NativeAppActivity.class);
        Activity deep = launch(NativeAppActivity.class, link);
        Intent page = shadowOf(deep).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://" + target, page.getStringExtra("url"));
        assertEquals("商品详情", page.getStringExtra("title"));
        // The pid 101 is read out of the target URL's query, and numberOfClosePre=2 from the link
        // itself.
        assertEquals(101, page.getIntExtra(H5Constant.INSTANCE.getKEY_PID(), 0));
        assertEquals(2, page.getIntExtra(H5Constant.INSTANCE.getKEY_NUMBEROFCLOSEPRE(), 0));
        assertTrue(deep.isFinishing());

        for (String scheme : new String[]{"http://", "https://"}) {
            link.setData(Uri.parse("hilagou://app/webview?url=" + b64(scheme + target) + "&title=" + b64("商品详情")));
            assertEquals(scheme + target, shadowOf(launch(NativeAppActivity.class, link)).getNextStartedActivity().getStringExtra("url"));
        }
    }

    @Test
    public void commonActivityHostsTheFragmentAndBlocksBack() {
        Bundle args = new Bundle();
        args.putInt(DataReportFragment.Companion.getDATA_REPORT_STATUS(), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
        intent.putExtra(CommonActivity.Companion.getFRAGMENT_CLASS(), DataReportFragment.class);
        intent.putExtra(CommonActivity.Companion.getBUNDLE_EXTRA(), args);
        CommonActivity host = launch(CommonActivity.class, intent);
        android.support.v4.app.Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.custom_content_layout);
        assertTrue(shown instanceof DataReportFragment);
        assertEquals(1, shown.getArguments().getInt(DataReportFragment.Companion.getDATA_REPORT_STATUS()));
        // While setBockTouchAndBack is true, a back press leaves the activity open.
        host.setBockTouchAndBack(true);
        back(host);
        assertFalse(host.isFinishing());
        host.setBockTouchAndBack(false);
        back(host);
        assertTrue(host.isFinishing());
    }

    /**
     * Both the press and the release are sent, because the platform's default back handling acts
     * when the key is released after being tracked on the press.
     */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

/*
 * Robolectric tests of shared library pieces as the app uses them. One test covers the key-value
 * store and the user and cookie managers kept in it. Another covers two views whose height follows
 * an exact width. A third covers JSON requests' cache keys and Cookie header. Each test gets
 * AppTest's server start and stop.
 */
package com.drabera.hnacommon;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import com.android.volley.Request;
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper;
import com.drabera.hnacommon.layout.ThridFourFrameImageView;
import com.drabera.hnacommon.layout.ThridFourFrameLayoutLayout;
import com.drabera.hnacommon.network.request.JsonBaseRequest;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.api.manager.LocalCookieManager;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest extends AppTest {

    @Test
    public void storeKeepsStringsAndObjectsAcrossARestart() throws Exception {
        SettingHelper store = SettingHelper.getInstance();
        store.saveString("key", "first");
        store.saveString("key", "second");
        store.saveString("gone", "x");
        // Saving null removes the key: after the reload, getString falls back to its default
        // "none".
        store.saveString("gone", null);
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        user.setShopName("小美的好物店");
        user.setShopId(8);
        LocalUserManager.INSTANCE.saveLocalUser(user);
        LocalCookieManager.INSTANCE.saveCookie(Arrays.asList("USERCOOK=abc"));

        // Another start of the app: nothing kept in memory, the store opened anew from its file.
        Field instance = SettingHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        store = SettingHelper.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        assertEquals("second", store.getString("key", null));
        assertEquals("none", store.getString("gone", "none"));
        // A key saved as a string gives null from getObj.
        assertNull(store.getObj("key"));
        assertEquals(8, LocalUserManager.INSTANCE.getShopId());
        assertEquals("USERCOOK=abc", LocalCookieManager.INSTANCE.getLocalCookie());
        // The user and cookie kept above must be enough for StartActivity to go on to
        // HomeActivity.
        Activity start = launch(StartActivity.class);
        // Advancing the main looper 2100 ms runs what StartActivity posts for that time, including
        // the start of the next screen.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertStarted(start, HomeActivity.class);
    }

    @Test
    public void fourThreeViewsTakeTheirHeightFromAnExactWidth() {
        Context c = RuntimeEnvironment.getApplication();
        for (View v : new View[]{new ThridFourFrameImageView(c), new ThridFourFrameLayoutLayout(c)}) {
            // With an exact width of 1001 the height is 1001 * 3 / 4 = 750.75, kept as 750. The
            // AT_MOST limit of 10 on the height is not applied.
            v.measure(MeasureSpec.makeMeasureSpec(1001, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10, MeasureSpec.AT_MOST));
            assertEquals(1001, v.getMeasuredWidth());
            assertEquals(750, v.getMeasuredHeight());
            try {
                // A width that is only AT_MOST must throw IllegalStateException. fail is reached
                // only if measure returns normally.
                v.measure(MeasureSpec.makeMeasureSpec(1001, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                fail("a width that is not exact has no 4:3 height");
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void requestsKeepTheirOwnCacheKeyAndSendTheirCookie() throws Exception {
        // Two GET requests differing only in path must get different cache keys. The requests are
        // never queued, so nothing is fetched; only the key and headers are read.
        JsonBaseRequest a = new JsonBaseRequest(Request.Method.GET, "http://127.0.0.1/account/income", null, null);
        assertNotEquals(a.getCacheKey(), new JsonBaseRequest(Request.Method.GET, "http://127.0.0.1/account/flows", null, null).getCacheKey());
        // The string given to setSendCookie comes back unchanged, trailing semicolon included, as
        // the Cookie header.
        a.setSendCookie("USERCOOK=abc;");
        assertEquals("USERCOOK=abc;", a.getHeaders().get("Cookie"));
    }
}

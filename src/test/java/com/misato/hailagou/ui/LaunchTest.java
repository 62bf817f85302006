/*
 * Robolectric tests of where StartActivity leads after its delay: with no stored shop name it goes
 * to SplashActivity after about two seconds, and with a stored one it goes to HomeActivity.
 */
package com.misato.hailagou.ui;

import android.app.Activity;

import com.misato.hailagou.AppTest;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void signedOutGoesToSplashAfterTwoSeconds() {
        Activity start = launch(StartActivity.class);
        // Nothing has started at 1.9 s but something has by 2.1 s, which places the switch between
        // those two times.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(start).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Activity splash = follow(start);
        assertTrue(splash instanceof SplashActivity);
        // Only prints the splash texts; nothing checks them.
        System.out.println(texts(splash.getWindow().getDecorView()));
    }

    @Test
    public void storedShopNameGoesHome() {
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        user.setShopName("小店");
        LocalUserManager.INSTANCE.saveLocalUser(user);
        Activity start = launch(StartActivity.class);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertStarted(start, HomeActivity.class);
    }
}

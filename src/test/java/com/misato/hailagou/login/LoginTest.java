/*
 * Drives the splash, login and WeChat sign-in screens under Robolectric. Before a tap, signIn
 * writes the WeChat authorisation outcome into system properties under umeng.*, and these are
 * cleared after every test so one test's outcome cannot carry into the next. Phone login goes
 * through the real login screen against the server. setPhoneLogin changes the saved user's
 * phone-login flag before a screen is launched.
 */
package com.misato.hailagou.login;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabera.hnacommon.keyValueModel.utils.SettingHelper;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.constant.Constant;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.SplashActivity;
import com.misato.hailagou.ui.login.LoginActivity;
import com.misato.hailagou.ui.login.RegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /**
     * Clears all four properties that signIn sets, so a test that never calls signIn starts with
     * WeChat reported as not installed.
     */
    @After
    public void clearSignIn() {
        for (String key : new String[]{"umeng.wechat.installed", "umeng.auth.result", "umeng.auth.access_token", "umeng.auth.openid"}) {
            System.clearProperty(key);
        }
    }

    /**
     * Sets the text in one step, unlike the digit-by-digit phone input in seededLoginOpensHome.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void setPhoneLogin(boolean phoneLogin) {
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        // The user is saved back so the changed flag persists for screens launched afterwards.
        user.setPhoneLogin(phoneLogin);
        LocalUserManager.INSTANCE.saveLocalUser(user);
    }

    /**
     * The tests use result to pick the outcome: complete, cancel or error. The openid and access
     * token go along with it.
     */
    static void signIn(String result, String openId) {
        System.setProperty("umeng.wechat.installed", "true");
        System.setProperty("umeng.auth.result", result);
        System.setProperty("umeng.auth.access_token", "token-1");
        System.setProperty("umeng.auth.openid", openId);
    }

    @Test
    public void splashShowsBannerSavesConfigOpensScreensAndBackExits() {
        SplashActivity splash = launch(SplashActivity.class);
        // The banner's first child is its ViewPager, and that pager's first page must be an image.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) splash.findViewById(R.id.banner)).getChildAt(0);
        assertTrue(pager.getChildAt(0) instanceof ImageView);
        // The share icon URL is saved from the splash screen's config fetch, so the test waits for
        // it before comparing it with the server base URL plus /img/.
        waitFor(() -> SettingHelper.getInstance().getString(Constant.INSTANCE.getKEY_SHARE_ICON_URL(), null) != null);
        assertEquals(StandInServer.baseUrl() + "/img/", SettingHelper.getInstance().getString(Constant.INSTANCE.getKEY_SHARE_ICON_URL(), null));
        tap(splash, R.id.loginButton);
        assertStarted(splash, LoginActivity.class);
        tap(splash, R.id.registerButton);
        assertStarted(splash, RegisterActivity.class);
        // Back is delivered straight to onKeyDown, and it finishes the splash screen.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void seededLoginOpensHome() {
        setPhoneLogin(false);
        LoginActivity login = launch(LoginActivity.class);
        EditText phone = login.findViewById(R.id.xet_login_phone);
        // Inserting each digit at the cursor makes the field format as typing would, grouping the
        // number 3-4-4 as 138 0013 8000.
        for (char digit : "13800138000".toCharArray()) phone.getText().insert(phone.getSelectionEnd(), String.valueOf(digit));
        assertEquals("138 0013 8000", phone.getText().toString());
        type(login, R.id.xet_login_password, "hlg123456");
        tap(login, R.id.tv_login);
        // Success finishes the login screen, starts home and sets the saved login flag.
        waitFor(login::isFinishing);
        assertStarted(login, HomeActivity.class);
        assertTrue(LocalUserManager.INSTANCE.getLocalUserLogin());
    }

    @Test
    public void loginChecksStopBeforeSendingAndWrongPasswordShowsServerMessage() {
        LoginActivity login = launch(LoginActivity.class);
        // The first three checks stop before any request (empty phone, invalid number, empty
        // password), so no progress dialog exists yet.
        tap(login, R.id.tv_login);
        assertEquals("请输入手机号", lastToast());
        type(login, R.id.xet_login_phone, "12345678901");
        tap(login, R.id.tv_login);
        assertEquals("手机号有误:12345678901", lastToast());
        type(login, R.id.xet_login_phone, "13800138000");
        tap(login, R.id.tv_login);
        assertEquals("请输入密码", lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.xet_login_password, "wrong-one");
        tap(login, R.id.tv_login);
        // A wrong password does reach the server: the progress dialog shows and then closes, the
        // server's message is toasted, and the screen stays without starting anything.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("手机号或密码错误", lastToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatFromSplashAndLoginOpensHome() {
        // WeChat sign-in reaches home from both entry points, yet the saved login flag stays
        // false, unlike phone login.
        signIn("complete", "oWx9StandInSeed0001");
        SplashActivity splash = launch(SplashActivity.class);
        tap(splash, R.id.weChatLogin);
        waitFor(splash::isFinishing);
        assertStarted(splash, HomeActivity.class);
        assertFalse(LocalUserManager.INSTANCE.getLocalUserLogin());

        // With phone login on, the login screen's WeChat button still leads to home.
        setPhoneLogin(true);
        LoginActivity login = launch(LoginActivity.class);
        tap(login, R.id.ll_login_weChat);
        waitFor(login::isFinishing);
        assertStarted(login, HomeActivity.class);
        assertFalse(LocalUserManager.INSTANCE.getLocalUserLogin());
    }

    @Test
    public void failedOrCancelledWeChatClosesDialogAndStays() {
        LoginActivity login = launch(LoginActivity.class);
        tap(login, R.id.ll_login_weChat);
        // With no properties set, WeChat counts as not installed, so no progress dialog is
        // created.
        assertNull("not installed: nothing starts", ShadowDialog.getLatestDialog());
        signIn("cancel", "x");
        tap(login, R.id.ll_login_weChat);
        // Cancelling creates the progress dialog and then closes it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        signIn("error", "x");
        // Toasts are cleared so the error toast is the newest one.
        ShadowToast.reset();
        tap(login, R.id.ll_login_weChat);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.wechat_login_error), lastToast());

        // The splash screen gets the same error outcome: its dialog closes, nothing finishes and
        // nothing starts.
        SplashActivity splash = launch(SplashActivity.class);
        tap(splash, R.id.weChatLogin);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(splash.isFinishing() || login.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

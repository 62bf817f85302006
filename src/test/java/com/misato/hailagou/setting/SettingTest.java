/*
 * Robolectric tests for the settings screen, reached from Home through DataReportTest.home. They
 * cover a phone user who renames, opens password change, clears the cache and logs out; a WeChat
 * user who binds a phone; and a phone user who binds WeChat through umeng.* system properties that
 * answer the authorization. safety() checks that the next started screen is
 * SafetyVerificationActivity with the given type: 1 from the password row and 2 from the binding
 * row. clear() runs after each test so these properties cannot leak into another test.
 */
package com.misato.hailagou.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.manager.LocalCookieManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.report.DataReportTest;
import com.misato.hailagou.ui.SplashActivity;
import com.misato.hailagou.ui.StartActivity;
import com.misato.hailagou.ui.setting.NicknameActivity;
import com.misato.hailagou.ui.setting.SafetyVerificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.misato.hailagou.manager.LocalUserManager.INSTANCE;
import static com.misato.hailagou.report.DataReportTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {

    @After
    public void clear() throws Exception {
        // These are the same four umeng.* keys that phoneUserBindsWeChat sets.
        for (String k : new String[]{"wechat.installed", "auth.result", "auth.openid", "auth.access_token"}) System.clearProperty("umeng." + k);
    }

    static Activity settings(Activity home) {
        home.findViewById(R.id.tab_home_setting).performClick();
        return follow(home);
    }

    static Intent safety(Activity s, int type) {
        // Robolectric records started intents without running them, so the test reads the intent
        // and checks its target and extra itself.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(SafetyVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra(SafetyVerificationActivity.Companion.getTYPE(), -1));
        return next;
    }

    @Test
    public void phoneUserRenamesAndLogsOut() {
        Activity s = settings(DataReportTest.home(null));
        assertEquals(Arrays.asList("设置", "登录账号", "13800138000", "昵称", "小美", "微信", "小美", "修改密码", "清除缓存", "退出登录"), texts(s.getWindow().getDecorView()));

        tap(s, R.id.ll_setting_name);
        Intent edit = shadowOf(s).getNextStartedActivity();
        // The captured intent is launched by hand, so the nickname screen receives the extras the
        // settings screen put in it.
        Activity nick = launch(NicknameActivity.class, edit);
        enter(nick, R.id.et_setting_nickname, "", R.id.tv_setting_nickname);
        assertEquals("请输入昵称", lastToast());
        enter(nick, R.id.et_setting_nickname, "阿美", R.id.tv_setting_nickname);
        waitFor(nick::isFinishing);
        assertEquals("更改成功", lastToast());
        // The new nickname is expected even though the result code is RESULT_CANCELED.
        shadowOf(s).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("阿美", text(s, R.id.tv_setting_wxName));

        tap(s, R.id.ll_setting_change);
        safety(s, 1);
        tap(s, R.id.ll_setting_clean);
        // The toast is checked only after the looper has run 700 ms of posted work.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals("已清除", lastToast());
        tap(s, R.id.tv_setting_exit);
        assertStarted(s, SplashActivity.class);
        assertTrue(s.isFinishing());
        // Logging out empties the cookie and the stored shop name; with no shop name, a fresh
        // StartActivity goes to Splash after about two seconds, as in LaunchTest.
        assertEquals("", LocalCookieManager.INSTANCE.getLocalCookie());
        assertEquals("", INSTANCE.getShopName());
        Activity start = launch(StartActivity.class);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertStarted(start, SplashActivity.class);
    }

    @Test
    public void weChatUserBindsPhone() {
        Activity s = settings(DataReportTest.home("oWxSettingUser"));
        assertEquals(Arrays.asList("设置", "登录账号", "昵称", "微信用户", "绑定手机号", "清除缓存", "退出登录"), texts(s.getWindow().getDecorView()));
        tap(s, R.id.ll_setting_binding);
        Intent bind = safety(s, 2);
        DataReportTest.setUser("13900139000", 0);   // as the binding flow leaves it
        shadowOf(s).receiveResult(bind, Activity.RESULT_OK, null);
        assertEquals("13900139000", text(s, R.id.tv_setting_binding));
        tap(s, R.id.ll_setting_binding);
        // Once a phone is bound, tapping the row starts nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void phoneUserBindsWeChat() {
        Activity home = DataReportTest.home(null);
        LocalUserModel user = INSTANCE.getLocalUser();
        // With the openId cleared, the WeChat row shows an empty nickname and a visible icon.
        user.setWxOpenId("");
        INSTANCE.saveLocalUser(user);
        Activity s = settings(home);
        assertEquals("", text(s, R.id.tv_setting_wxNick));
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv_setting_wxNick).getVisibility());
        // The properties make WeChat appear installed and answer the authorization as complete,
        // with this token and openId.
        System.setProperty("umeng.wechat.installed", "true");
        System.setProperty("umeng.auth.result", "complete");
        System.setProperty("umeng.auth.access_token", "token");
        System.setProperty("umeng.auth.openid", "oWx9StandInSeed0001");
        tap(s, R.id.ll_setting_weChat);
        waitFor(() -> "小美".equals(text(s, R.id.tv_setting_wxNick)));
        waitFor(INSTANCE::getIsWeChat);   // the home reloaded
    }
}

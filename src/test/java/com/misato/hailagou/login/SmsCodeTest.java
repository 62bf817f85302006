/*
 * Covers the flows that send an SMS verification code: registration, forgotten password, changing
 * the saved phone's password and binding a phone. After requesting a code, a test reads the code
 * StandInServer.lastCode recorded for the phone and types it in. It then proves the result by
 * logging in through LoginApiImpl with the new credentials. Validation runs as ordered tables of
 * field, text and expected toast, where each row fills in one more valid input so the next check
 * fires.
 */
package com.misato.hailagou.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabera.hnacommon.exception.TXBaseException;
import com.drabera.hnacommon.listener.SimpleTXResponce;
import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.api.impl.LoginApiImpl;
import com.misato.hailagou.manager.LocalUserManager;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.ui.HomeActivity;
import com.misato.hailagou.ui.base.h5.H5Activity;
import com.misato.hailagou.ui.SplashActivity;
import com.misato.hailagou.ui.login.LoginActivity;
import com.misato.hailagou.ui.login.RegisterActivity;
import com.misato.hailagou.ui.setting.ChangePasswordActivity;
import com.misato.hailagou.ui.setting.SafetyVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static com.misato.hailagou.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest extends AppTest {

    /** Taps "获取验证码" and waits for the stand-in's answer. */
    static void requestCode(Activity activity, int id) {
        // Resetting toasts first makes the wait end on this request's toast rather than an earlier
        // one.
        ShadowToast.reset();
        tap(activity, id);
        waitFor(() -> lastToast() != null);
    }

    /**
     * Returns "ok" on success or the server's error message, so callers compare outcomes as
     * strings.
     */
    static String login(String phone, String password) {
        String[] out = {null};
        LoginApiImpl.INSTANCE.login(phone, password, new SimpleTXResponce<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                out[0] = "ok";
            }

            @Override
            public void onError(TXBaseException e, String message) {
                out[0] = message;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /**
     * The type picks the safety screen's purpose; these tests use 1 to change the saved phone's
     * password and 2 to bind a phone.
     */
    static Activity safety(int type) {
        Intent intent = new Intent().putExtra(SafetyVerificationActivity.Companion.getTYPE(), type);
        return launch(SafetyVerificationActivity.class, intent);
    }

    /** From a safety screen whose code was sent: code, next, new password. */
    static Activity verifyAndChange(Activity safety, String phone, String password, String done) {
        type(safety, R.id.xet_safety_code, StandInServer.lastCode(phone));
        tap(safety, R.id.tv_safety_verification_next);
        // The change screen starts only after the code check replies, hence the wait before
        // following it.
        waitFor(() -> shadowOf(safety).peekNextStartedActivity() != null);
        Activity change = follow(safety);
        type(change, R.id.xet_change_password, password);
        type(change, R.id.xet_change_again, password);
        // Toasts are reset so that the wait catches the change result, which must equal done.
        ShadowToast.reset();
        tap(change, R.id.tv_change);
        waitFor(() -> lastToast() != null);
        assertEquals(done, lastToast());
        return change;
    }

    @Test
    public void registerWithCodeOpensHome() {
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.xet_register_phone, "13912345678");
        requestCode(register, R.id.tv_register_getCode);
        assertEquals("验证码已发送", lastToast());
        type(register, R.id.xet_register_code, StandInServer.lastCode("13912345678"));
        type(register, R.id.xet_register_password, "abc123");
        type(register, R.id.xet_register_again, "abc123");
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        offline(() -> tap(register, R.id.tv_register));   // a failure without a message keeps the form
        assertFalse(register.isFinishing());
        // Back online, the same tap registers, finishes the form and opens home.
        tap(register, R.id.tv_register);
        waitFor(register::isFinishing);
        assertEquals("注册成功", lastToast());
        assertStarted(register, HomeActivity.class);
        // The new account then logs in with the password it registered.
        assertEquals("ok", login("13912345678", "abc123"));
    }

    @Test
    public void codeButtonCountsDownThenOffersResend() {
        RegisterActivity register = launch(RegisterActivity.class);
        // The label stays unchanged after local refusals and after the server refuses an already
        // registered number.
        tap(register, R.id.tv_register_getCode);
        assertEquals("请输入手机号", lastToast());
        type(register, R.id.xet_register_phone, "12345678901");
        tap(register, R.id.tv_register_getCode);
        assertEquals("手机号有误:12345678901", lastToast());
        assertEquals("获取验证码", text(register, R.id.tv_register_getCode));
        type(register, R.id.xet_register_phone, "13800138000");
        requestCode(register, R.id.tv_register_getCode);
        assertEquals("该手机号已注册", lastToast());
        assertEquals("获取验证码", text(register, R.id.tv_register_getCode));
        type(register, R.id.xet_register_phone, "13912345678");
        ShadowToast.reset();
        // Clicked without waiting for a reply so the countdown can be read from the start: 60秒
        // first, 1秒 after 59 seconds, and 重新发送 at 60.
        register.findViewById(R.id.tv_register_getCode).performClick();
        assertEquals("60秒", text(register, R.id.tv_register_getCode));
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals("1秒", text(register, R.id.tv_register_getCode));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新发送", text(register, R.id.tv_register_getCode));
    }

    @Test
    public void registerChecksStopInOrderAndAgreementOpens() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Each row holds a field id as a string (empty for none), the text to type and the
        // expected toast. Rows fix one field at a time, so the toasts show the check order: phone,
        // code, password, repeat, length, match, agreement. Length is checked only after both
        // fields are filled, so abc12 twice gives the length toast.
        String[][] steps = {
                {"", "", "请输入手机号"},
                {"" + R.id.xet_register_phone, "2391234567", "手机号有误"},
                {"" + R.id.xet_register_phone, "13912345678", "请输入验证码"},
                {"" + R.id.xet_register_code, "123456", "请输入密码"},
                {"" + R.id.xet_register_password, "abc12", "请再次输入密码"},
                {"" + R.id.xet_register_again, "abc12", "密码长度至少为6位"},
                {"" + R.id.xet_register_password, "abc123", "两次密码不一致"},
                {"" + R.id.xet_register_again, "abc123", "请勾选同意相关协议"},
        };
        for (String[] step : steps) {
            // Field ids are stored in the table as strings and parsed back here.
            if (!step[0].isEmpty()) type(register, Integer.parseInt(step[0]), step[1]);
            tap(register, R.id.tv_register);
            assertEquals(step[2], lastToast());
        }
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        tap(register, R.id.tv_register);
        // With every check passed the request goes out, and the reply toast mentions the
        // verification code.
        waitFor(() -> !"请勾选同意相关协议".equals(lastToast()));
        assertTrue(lastToast().contains("验证码"));
        tap(register, R.id.tv_service_agreement);
        assertStarted(register, H5Activity.class);
    }

    @Test
    public void forgotPasswordSetsNewPassword() {
        Activity login = launch(LoginActivity.class);
        tap(login, R.id.tv_login_forget);
        Activity forgot = follow(login);
        type(forgot, R.id.xet_safety_phone, "13800138000");
        requestCode(forgot, R.id.tv_safety_getCode);
        assertEquals("验证码已发送", lastToast());
        // A code that was never issued is refused with the server's message while the screen
        // stays; the real code is used next.
        type(forgot, R.id.xet_safety_code, "000000");
        tap(forgot, R.id.tv_safety_verification_next);
        waitFor(() -> !"验证码已发送".equals(lastToast()));
        assertEquals("验证码错误或已过期", lastToast());
        Activity change = verifyAndChange(forgot, "13800138000", "newpass1", "修改成功");
        // Success closes both the change and forgot screens and leaves the login screen open;
        // after that the old password fails.
        assertTrue(change.isFinishing() && forgot.isFinishing() && !login.isFinishing());
        assertEquals("手机号或密码错误", login("13800138000", "hlg123456"));
        assertEquals("ok", login("13800138000", "newpass1"));
    }

    @Test
    public void changePasswordOfSavedPhoneChecksFieldsInOrder() {
        LocalUserModel user = LocalUserManager.INSTANCE.getLocalUser();
        user.setMobileNumber("13800138000");
        LocalUserManager.INSTANCE.saveLocalUser(user);
        Activity safety = safety(1);
        // Type 1 shows the saved phone instead of asking for one.
        assertEquals("13800138000", text(safety, R.id.tv_safety_phone));
        requestCode(safety, R.id.tv_safety_getCode);
        type(safety, R.id.xet_safety_code, StandInServer.lastCode("13800138000"));
        tap(safety, R.id.tv_safety_verification_next);
        waitFor(() -> shadowOf(safety).peekNextStartedActivity() != null);
        Activity change = follow(safety);
        String[][] steps = {
                {"", "", "请输入密码"},
                {"" + R.id.xet_change_password, "abc12", "请再次输入密码"},
                {"" + R.id.xet_change_again, "abc12", "密码长度至少为6位"},
                {"" + R.id.xet_change_password, "abc123", "两次密码不一致"},
        };
        for (String[] step : steps) {
            if (!step[0].isEmpty()) type(change, Integer.parseInt(step[0]), step[1]);
            tap(change, R.id.tv_change);
            assertEquals(step[2], lastToast());
        }
        // Matching the repeat field clears the last check, so the change goes to the server.
        type(change, R.id.xet_change_again, "abc123");
        ShadowToast.reset();
        tap(change, R.id.tv_change);
        waitFor(() -> lastToast() != null);
        assertEquals("修改成功", lastToast());
        // A successful change starts the splash screen, and the new password then logs in.
        assertStarted(change, SplashActivity.class);
        assertEquals("ok", login("13800138000", "abc123"));
    }

    @Test
    public void bindPhoneSavesItOnLocalUser() {
        assertEquals("ok", login("13800138000", "hlg123456"));
        Activity safety = safety(2);
        type(safety, R.id.xet_safety_phone, "13912345678");
        requestCode(safety, R.id.tv_safety_getCode);
        Activity change = verifyAndChange(safety, "13912345678", "bindpw1", "设置成功");
        assertTrue(change.isFinishing() && safety.isFinishing());
        // The bound number is saved on the local user and becomes a login name with the password
        // set while binding.
        assertEquals("13912345678", LocalUserManager.INSTANCE.getMobileNumber());
        assertEquals("ok", login("13912345678", "bindpw1"));
    }
}

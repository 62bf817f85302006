/*
 * Robolectric tests for shop management: the avatar taken by camera or gallery, then cropped,
 * shown and uploaded; the name and WeChat id forms; the announcement counter; and the real-name
 * form with its status states. device() runs before each test: it mounts external storage,
 * registers Media under the authority "media" and empties FileProvider's static folder cache.
 * photo() plays both the picker and the cropper, answering each request with a JPEG written by
 * image(). Several tests then wait for Home to reload and read the stored user.
 */
package com.misato.hailagou.shop;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misato.hailagou.AppTest;
import com.misato.hailagou.R;
import com.misato.hailagou.manager.LocalUserModel;
import com.misato.hailagou.report.DataReportTest;
import com.misato.hailagou.ui.shop.AutonymActivity;
import com.misato.hailagou.ui.shop.EditweChatNameActivity;
import com.misato.hailagou.ui.shop.ShopManageActivity;
import com.misato.hailagou.ui.shop.ShopNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static com.misato.hailagou.manager.LocalUserManager.INSTANCE;
import static com.misato.hailagou.report.DataReportTest.enter;
import static com.misato.hailagou.report.DataReportTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTest {

    /** The device's media scanner, asked about a file:// camera output: the file stays where it is. */
    public static class Media extends ContentProvider {
        /**
         * Ignores the method name and extras and answers with a file Uri built from arg, so the
         * caller gets back the same path it sent.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under the authority "media".
        Robolectric.buildContentProvider(Media.class).create("media");
        // FileProvider keeps the folders it serves for good; each test's app has folders of its own.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static; getDeclaredField throws NoSuchFieldException if the
        // library has no field by that name.
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    /** The camera or the cropper writes a picture there. */
    static Uri image(Uri at) throws Exception {
        // Writing through the content resolver handles both the file Uri used for the gallery and
        // the content Uri given for camera and crop output; try-with-resources closes the stream.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(at)) {
            // A 40 by 30 bitmap compressed as JPEG at quality 90 is enough for the app to treat
            // the result as a picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return at;
    }

    /** Taps the row, picks camera (0) or gallery (1), answers with a picture, then answers the crop; gives the crop's output. */
    static Uri photo(Activity a, int row, int choice) throws Exception {
        tap(a, row);
        pick(choice);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Intent picked = null;
        // For the camera, the app names the output Uri in EXTRA_OUTPUT and the result carries no
        // data; for the gallery, the result's data points to a file in the cache dir.
        if (choice == 0) image(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        else picked = new Intent().setData(image(Uri.fromFile(new File(a.getCacheDir(), "picked.jpg"))));
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A gallery crop must crop exactly the Uri that was picked.
        if (picked != null) assertEquals(picked.getData(), crop.intent.getData());
        // The crop also writes to the Uri the app gave in EXTRA_OUTPUT, and that Uri is returned
        // so callers can check where it lives.
        Uri output = image(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return output;
    }

    static Activity shop(String openId) {
        Activity home = DataReportTest.home(openId);
        home.findViewById(R.id.tab_home_shop_mag).performClick();
        return follow(home);
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedShownAndUploaded() throws Exception {
        Activity s = shop(null);
        assertEquals("[店铺管理, 店铺头像, 店铺名称, 小美的好物店, 微信号, xiaomei_shop, 店铺公告, 实名认证]", texts(s.getWindow().getDecorView()).toString());
        // Choice 0 takes the camera path and choice 1 the gallery path; before is read again each
        // round, so each upload must produce a new icon URL.
        for (int choice = 0; choice < 2; choice++) {
            String before = INSTANCE.getIconUrl();
            photo(s, R.id.ll_shop_icon, choice);
            assertNotNull(((ImageView) s.findViewById(R.id.civ_shop_icon)).getDrawable());
            waitFor(() -> !INSTANCE.getIconUrl().equals(before));   // the home reloaded
            assertEquals("头像上传成功", lastToast());
            try (InputStream in = new URL(StandInServer.baseUrl() + "/img/" + INSTANCE.getIconUrl()).openStream()) {
                // 0xFF 0xD8 is the JPEG start-of-image marker, read from the file the server now
                // serves.
                assertTrue(in.read() == 0xFF && in.read() == 0xD8);   // a JPEG
            }
        }
    }

    @Test
    public void avatarOutlivesTheScreenRecreatedWhileTheCameraIsOpen() throws Exception {
        Activity s = shop(null);
        tap(s, R.id.ll_shop_icon);
        pick(0);
        // The shot is written and the screen is then built anew from the same intent, as after the
        // camera app caused it to be recreated.
        Intent camera = shadowOf(s).getNextStartedActivityForResult().intent;
        Uri shot = image(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity again = launch(ShopManageActivity.class, s.getIntent());
        // onActivityResult is protected, so reflection calls it on the new instance with null
        // data, as a camera returns.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(again, ShopManageActivity.Companion.getCODE_CAMERA_REQUEST(), Activity.RESULT_OK, null);
        // The crop request of the new instance must carry the shot's Uri, so the camera output Uri
        // has to survive into that instance.
        assertEquals(shot, shadowOf(again).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void nameWeChatAndAnnouncement() {
        Activity s = shop(null);
        tap(s, R.id.ll_shop_name);
        Intent edit = shadowOf(s).getNextStartedActivity();
        Activity name = launch(ShopNameActivity.class, edit);
        enter(name, R.id.et_shop_name, "", R.id.tv_shop_name);
        assertEquals("请输入店铺名称", lastToast());
        enter(name, R.id.et_shop_name, "小美的新店", R.id.tv_shop_name);
        waitFor(name::isFinishing);
        shadowOf(s).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("小美的新店", text(s, R.id.tv_shop_name));

        tap(s, R.id.ll_shop_weChat);
        edit = shadowOf(s).getNextStartedActivity();
        Activity weChat = launch(EditweChatNameActivity.class, edit);
        for (String bad : new String[]{"", "mei1", "123456", "小美的微信号"}) {
            enter(weChat, R.id.et_weChat_name, bad, R.id.tv_weChat_name);
            // The three-argument assertEquals uses bad as the failure message, so a failure names
            // the input; only the empty input gets the "请输入微信名" toast.
            assertEquals(bad, bad.isEmpty() ? "请输入微信名" : "微信名不合法", lastToast());
        }
        enter(weChat, R.id.et_weChat_name, "mei_2024", R.id.tv_weChat_name);
        waitFor(weChat::isFinishing);
        shadowOf(s).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("mei_2024", text(s, R.id.tv_shop_weChat));

        s.findViewById(R.id.ll_shop_announcement).performClick();
        Activity notice = follow(s);
        ((TextView) notice.findViewById(R.id.et_shop_announcement)).setText("新品上架");
        // "新品上架" is 4 characters, so the counter reads 4 of 200.
        assertEquals("4/200字", text(notice, R.id.tv_word_number));
    }

    @Test
    public void realNameFormChecksPhotosAndSubmits() throws Exception {
        // This openId gets a shop that is not yet verified.
        Activity s = shop("oWxAutonymShop");
        assertEquals("去认证", text(s, R.id.tv_shop_autonym_status));
        s.findViewById(R.id.ll_shop_autonym).performClick();
        Activity a = follow(s);
        // The checks run in order: name first, then the ID number, then the server rejects the
        // missing photos, which is why that toast is waited for.
        enter(a, R.id.xet_autonym_name, "", R.id.tv_submit);
        assertEquals("请输入姓名", lastToast());
        enter(a, R.id.xet_autonym_name, "李四", R.id.tv_submit);
        assertEquals("请输入身份证号码", lastToast());
        enter(a, R.id.xet_autonym_id, "320106198805124321", R.id.tv_submit);
        waitFor(() -> "参数缺失: img1".equals(lastToast()));   // no photos yet
        Uri front = photo(a, R.id.iv_autonym_positive, 0);
        assertEquals("content", front.getScheme());   // the ID photo stays in the app's own cache...
        assertFalse(new File(a.getCacheDir(), front.getLastPathSegment()).exists());   // ...until it is read
        photo(a, R.id.iv_autonym_negative, 1);
        tap(a, R.id.tv_submit);
        waitFor(a::isFinishing);
        assertEquals("上传成功", lastToast());
        waitFor(() -> INSTANCE.getIdentifyStatus() == 2);   // the home reloaded
        // The ID number is shown as its first four and last four digits with the middle masked.
        assertEquals("[实名认证, 认证状态, 认证成功, 真实姓名, 李四, 身份证号, 3201 **** **** **** 4321]",
                texts(launch(AutonymActivity.class).getWindow().getDecorView()).toString());
    }

    @Test
    public void realNameStates() {
        // No sign-in here: the stored user alone decides the screen, with status 1 showing under
        // review and 3 showing failed.
        LocalUserModel user = INSTANCE.getLocalUser();
        user.setIdName("张小美");
        user.setIdCard("110105199003071239");
        user.setIdentifyStatus(1);
        INSTANCE.saveLocalUser(user);
        assertEquals("[实名认证, 认证状态, 审核中, 真实姓名, 张小美, 身份证号, 1101 **** **** **** 1239]", texts(launch(AutonymActivity.class).getWindow().getDecorView()).toString());
        user.setIdentifyStatus(3);
        INSTANCE.saveLocalUser(user);
        Activity a = launch(AutonymActivity.class);
        assertEquals("认证失败", text(a, R.id.tv_autonym_status));
        // In the failed state, the retry button reveals the form and hides itself.
        tap(a, R.id.tv_autonym_again);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_autonym_layout2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_autonym_again).getVisibility());
    }
}

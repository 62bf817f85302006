// Stand-in for the Umeng social SDK's sign-in and share API (not served here): answers from system properties.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings (Java system properties):
 * umeng.wechat.installed / umeng.qq.installed / umeng.sina.installed: "true" when that app counts as installed;
 * umeng.auth.result: complete, cancel or error (unset: error, no sign-in service here);
 * umeng.auth.access_token, umeng.auth.openid, umeng.auth.name, umeng.auth.iconurl: the signed-in account.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    /** What the last successful share sent: platform, title, content, url, image. */
    public static volatile Map<String, Object> lastShared;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String app = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "qq"
                : platform == SHARE_MEDIA.SINA ? "sina" : "wechat";
        // This reads the umeng.<app>.installed property instead of checking the device, as the SDK
        // does. QZONE uses the qq setting like QQ, and any platform other than QQ, QZONE and SINA
        // falls back to wechat.
        return Boolean.parseBoolean(System.getProperty("umeng." + app + ".installed", "false"));
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    /** Nothing to do: the answers never go through another activity here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void share(Activity activity, final SHARE_MEDIA platform, String title, String content, String url,
                      Bitmap image, final UMShareListener listener) {
        final boolean installed = isInstall(activity, platform);
        if (installed) {
            Map<String, Object> shared = new HashMap<>();
            shared.put("platform", platform);
            shared.put("title", title);
            shared.put("content", content);
            shared.put("url", url);
            shared.put("image", image);
            lastShared = shared;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalStateException(platform + " app is not installed"));
                }
            }
        });
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        // Every call gets the same configured answer whatever the platform, and with
        // umeng.auth.result unset it always fails. The SDK instead opens the platform's own
        // sign-in and reports what the user did there.
        final String result = System.getProperty("umeng.auth.result", "error");
        final Map<String, String> data = new HashMap<>();
        putIfSet(data, "access_token", "umeng.auth.access_token");
        putIfSet(data, "openid", "umeng.auth.openid");
        putIfSet(data, "name", "umeng.auth.name");
        putIfSet(data, "screen_name", "umeng.auth.name");
        putIfSet(data, "iconurl", "umeng.auth.iconurl");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("complete".equals(result)) {
                    listener.onComplete(platform, action, data);
                } else if ("cancel".equals(result)) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onError(platform, action, new IllegalStateException("sign-in failed: " + result));
                }
            }
        });
    }

    private static void putIfSet(Map<String, String> data, String key, String property) {
        String value = System.getProperty(property);
        if (value != null) {
            data.put(key, value);
        }
    }
}

// Stand-in for the Pgyer update service's callback and helpers (not served here): parses the update JSON, downloads through DownloadManager.
package com.pgyersdk.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject json = new JSONObject(result);
            return new AppBean(json.optString("releaseNote"), json.optString("downloadURL"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not an update description: " + result, e);
        }
    }

    public static void startDownloadTask(Activity activity, String url) {
        // The SDK downloads the APK and offers it for install itself; this stub only hands the URL
        // to DownloadManager.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}

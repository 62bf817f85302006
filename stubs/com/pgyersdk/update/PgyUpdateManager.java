// Stand-in for the Pgyer update service's check (not served here): the system property "pgyer.update" names the available update.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class PgyUpdateManager {
    /**
     * Answers on the main thread: onUpdateAvailable with the JSON of "pgyer.update"
     * ({"versionName","versionCode","releaseNote","downloadURL"}; the app reads releaseNote and downloadURL) when it is set, else onNoUpdateAvailable.
     */
    public static void register(Activity activity, final UpdateManagerListener listener) {
        final String update = System.getProperty("pgyer.update");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(update)) {
                    listener.onNoUpdateAvailable();
                } else {
                    listener.onUpdateAvailable(update);
                }
            }
        });
    }
}

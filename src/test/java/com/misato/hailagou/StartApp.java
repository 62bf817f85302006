package com.misato.hailagou;

import android.app.Activity;
import android.content.Intent;

import com.misato.hailagou.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The start command (README): the app in its host, Robolectric, launched from StartActivity as the
 * launcher intent does, signed out, against the stand-in server; prints where it lands and what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() {
        System.out.println("Stand-in server at " + StandInServer.baseUrl()
                + " (seeded login: phone 13800138000, password hlg123456)");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity start = launch(StartActivity.class, launcher);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Activity screen = follow(start);
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
    }
}

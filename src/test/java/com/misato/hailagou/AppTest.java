package com.misato.hailagou;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misato.hailagou.api.manager.ApiManager;
import com.misato.hailagou.listener.SingleClickListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Shared setup of the app's tests: the stand-in server on a free local port with ApiManager pointed at it,
 * and helpers that let the main looper run while the app's requests are answered.
 */
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        ApiManager.sBaseURL = StandInServer.start(0);
    }

    /** Also drops the screens that a test left registered on the bus, so they don't answer the next test's events. */
    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive from other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action with the server out of reach, until a request has failed and its answer has run. */
    public static void offline(Runnable action) {
        String base = ApiManager.sBaseURL;
        ApiManager.sBaseURL = "http://127.0.0.1:9";
        ShadowLog.clear();
        action.run();
        waitFor(() -> ShadowLog.getLogsForTag("NetworkHelper").stream().anyMatch(log -> log.type == Log.ERROR));
        ApiManager.sBaseURL = base;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /** The activity that the given one started last, launched as the system would. */
    public static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void assertStarted(Activity from, Class<?> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A second after the last tap, so that SingleClickListener takes it; then what the tap posted runs. */
    public static void tap(Activity activity, int id) {
        ShadowLooper.idleMainLooper(SingleClickListener.DEFAULT_INTERVAL, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}

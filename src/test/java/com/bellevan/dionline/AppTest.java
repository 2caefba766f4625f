package com.bellevan.dionline;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellevan.dionline.activity.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: a fresh backend stand-in per test, reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.port());
    }

    @After
    public void stopBackend() {
        // ButterKnife re-enables clicks through a runnable on the main looper: run it before the next test
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no request is under way and its answer has reached the main thread. */
    public static void settle() {
        waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that this one started last, with its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Types into LoginActivity: picks the platform from its popup, fills name and password, taps 登录. */
    public static void fillLogin(LoginActivity login, int platform, String name, String password) {
        try {
            Field f = LoginActivity.class.getDeclaredField("mPopWindow");
            f.setAccessible(true);
            ListView list = ((PopupWindow) f.get(login)).getContentView().findViewById(R.id.listview_platform);
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(platform), platform, platform);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ((TextView) login.findViewById(R.id.et_name)).setText(name);
        ((TextView) login.findViewById(R.id.et_password1)).setText(password);
        login.findViewById(R.id.ly_login).performClick();
    }

    /** Logs in from the launcher screen and returns the home screen that opens. */
    public static <T extends Activity> T login(int platform, String name, String password) {
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, platform, name, password);
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return next(login);
    }

    /** The texts of the visible TextViews under a view, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}

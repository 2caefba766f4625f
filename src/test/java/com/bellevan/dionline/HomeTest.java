/*
 * Robolectric tests of the home activity reached through a real login: its tab bar, the push
 * client id reaching the backend, the two-press exit, the popup that the centre tab shows and the
 * screen each of its entries starts, an entry refused on one platform, and what teardown must
 * undo. The static helpers home, tabs and moreWindow build on the inherited login and are reused
 * by other test classes. The popup is found as the application's latest popup window, so it has to
 * be read straight after the tap that shows it.
 */
package com.bellevan.dionline;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.PopupWindow;
import android.widget.TabWidget;

import com.bellevan.dionline.activity.GroupMinitorActivity;
import com.bellevan.dionline.activity.HomeActivity;
import com.bellevan.dionline.activity.LoadMnagerActivity;
import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.activity.TingbanActivity;
import com.bellevan.dionline.activity.WeiLanActivity;
import com.bellevan.dionline.activity.WindowAlarmQueryActivity;
import com.bellevan.dionline.activity.WindowGuiJiHF;
import com.bellevan.dionline.activity.WindowMileageActivity;
import com.bellevan.dionline.activity.WindowOilManagerActivity;
import com.bellevan.dionline.activity.WindowWorkTimeActivity;
import com.bellevan.dionline.fragment.LocationFragment_NewVersion;
import com.bellevan.dionline.tools.ActivityManager;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell, its push registration and the centre button's MoreWindow. */
public class HomeTest extends AppTest {

    static HomeActivity home(int platform, String name, String password) {
        // Clears recorded toasts first, so a later getTextOfLatestToast can only return a toast
        // raised after this point, not one left by an earlier test.
        ShadowToast.reset();
        return login(platform, name, password);
    }

    static TabWidget tabs(HomeActivity home) {
        // The framework id android.R.id.tabhost finds the host. Its widget holds one child view
        // per tab in display order, so index 2 is the third of the five tabs, the centre one.
        return ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
    }

    /** Taps the centre tab and returns the popup it shows. */
    static PopupWindow moreWindow(HomeActivity home) {
        tabs(home).getChildTabViewAt(2).performClick();
        waitUntil(() -> true);
        // This is the most recently shown popup of the whole application, so it is the one this
        // tap opened only if nothing else showed a popup in between.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String user(int index, String key) {
        // String.valueOf on a JSON element gives its JSON text, so a string value comes back
        // wrapped in double quotes, e.g. "abc" becomes "\"abc\"", which is why the client id check
        // adds quotes. A missing key yields "null".
        return String.valueOf(backend.state().getAsJsonObject("data").getAsJsonArray("users")
                .get(index).getAsJsonObject().get(key));
    }

    @Test
    public void homeShowsFiveTabsAndRegistersPush() {
        HomeActivity home = home(0, "dyadmin", "dy123456");
        // The expected text lists the five tab labels in display order, each followed by a
        // newline.
        assertEquals("实时定位\n视频播放\n更多\n报警处理\n个人中心\n", texts(tabs(home)));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("locationfragment") instanceof LocationFragment_NewVersion);
        String cid = PushManager.getInstance().getClientid(home);
        // The backend's first user must come to carry the same client id that the push SDK reports
        // on the device. The check is repeated until it holds instead of being asserted once.
        waitUntil(() -> user(0, "clientId").equals("\"" + cid + "\""));

        // The first back press only shows the confirmation toast and leaves the activity running.
        // A second press finishes it.
        home.onBackPressed();
        assertEquals("再按一次，确认退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void moreWindowEntriesOpenTheirScreens() {
        HomeActivity home = home(0, "dyadmin", "dy123456");
        // ids and screens are parallel arrays: entry ids[i] must start screens[i]. For example, i
        // = 6 pairs more_loadmanager with LoadMnagerActivity.
        int[] ids = {R.id.more_window_local, R.id.more_window_online, R.id.more_window_delete, R.id.more_window_collect,
                R.id.more_window_auto, R.id.more_window_external, R.id.more_loadmanager, R.id.more_window_weilan,
                R.id.more_window_tingban};
        Class<?>[] screens = {GroupMinitorActivity.class, WindowGuiJiHF.class, WindowMileageActivity.class,
                WindowWorkTimeActivity.class, WindowOilManagerActivity.class, WindowAlarmQueryActivity.class,
                LoadMnagerActivity.class, WeiLanActivity.class, TingbanActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // The popup is reopened on every round because tapping an entry dismisses it, as the
            // end of the loop checks.
            PopupWindow more = moreWindow(home);
            assertTrue(more.isShowing());
            assertEquals("群组监控\n轨迹回放\n里程统计\n工时统计\n油量管理\n报警统计\n装载管理\n围栏管理\n停班管理\n关闭\n",
                    texts(more.getContentView()));
            more.getContentView().findViewById(ids[i]).performClick();
            // started consumes the intents recorded so far and skips those without a component, so
            // each round reads the start caused by its own tap.
            assertEquals(screens[i].getName(), LoginTest.started(home).getComponent().getClassName());
            assertFalse(more.isShowing());
        }
        // the centre tab only opens the popup: the shown tab stays
        assertEquals("locationfragment", ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        PopupWindow more = moreWindow(home);
        // The close entry only dismisses the popup.
        more.getContentView().findViewById(R.id.center_music_window_close).performClick();
        assertFalse(more.isShowing());
    }

    @Test
    public void loadRecordsOnlyForTheNewPlatform() {
        // Platform 8 stores the role shaoxin_plantform, and the load entry is refused for it.
        HomeActivity home = home(8, "sxqy", "sx123456");
        PopupWindow more = moreWindow(home);
        // Drains the starts recorded during login, so the check after the tap sees only what the
        // tap itself started.
        LoginTest.started(home);
        more.getContentView().findViewById(R.id.more_loadmanager).performClick();
        assertEquals("此功能权限只对3.0平台开放！", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the popup open, and the null intent below shows that no screen was
        // started.
        assertTrue(more.isShowing());
        Intent next = LoginTest.started(home);
        assertNull(next);
    }

    /** Logs in, then closes the home screen that opens as the system does: paused, stopped, destroyed. */
    private static HomeActivity destroyedHome() {
        LoginActivity login = LoginTest.tryLogin(0, "dyadmin", "dy123456");
        // The home is built from the intent the login screen actually started, so it gets whatever
        // extras login put there. setup() then runs it up to resumed.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, LoginTest.started(login)).setup();
        c.pause().stop().destroy();
        return c.get();
    }

    @Test
    public void destroyedHomeStopsTakingAlarmBroadcasts() {
        destroyedHome();
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("cn.com.fingerprint.action.service"))) {
            // Fails for any receiver of this action whose class is nested in HomeActivity, such as
            // an inner or anonymous receiver. The receiver's class name is the failure message.
            assertFalse(r.getClass().getName(), r.getClass().getEnclosingClass() == HomeActivity.class);
        }
    }

    @Test
    public void destroyedHomeLeavesTheActivityManager() {
        HomeActivity home = destroyedHome();
        // Reads the private activityList of the ActivityManager singleton through reflection. The
        // destroyed home must no longer be in it.
        List<?> open = LocationTest.field(ActivityManager.getInstance(), "activityList");
        assertFalse(open.contains(home));
    }
}

/*
 * Drives the alarm tab of the home screen end to end. Each test logs in and delivers a Getui
 * payload built by the backend through PushManager. It then checks the badge on tab 3, the alarm
 * list rows, and the handling screen opened from 去处理. The backend's JSON state is the record every
 * handling assertion reads back. waitUntil runs the main looper so that push broadcasts and HTTP
 * answers reach the views before each check.
 */
package com.bellevan.dionline;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.activity.HomeActivity;
import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.fragment.AlarmDealFragment;
import com.bellevan.dionline.tools.DateUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm pushed through Getui reaches the home tab badge and the alarm list, and its handling is posted. */
public class AlarmPushTest extends MenuTest {

    /** Logs in as the fleet user; the test device gets a playable notification sound for the alarm ringtone. */
    private static HomeActivity home() {
        return home(login(0, "dyadmin", "dy123456"));
    }

    private static HomeActivity home(HomeActivity home) {
        // Gives the shadow media player a 1000 ms clip for the default notification sound URI,
        // which the alarm ringtone plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return home;
    }

    private void push(HomeActivity home, int alarmId) {
        // deliverPayload must report the payload as delivered; the payload is the backend's push
        // text for the given alarm id, sent as UTF-8 bytes.
        assertTrue(PushManager.getInstance().deliverPayload(home, backend.alarmPush(alarmId, 1).getBytes(StandardCharsets.UTF_8)));
        // A condition that is already true idles the main looper exactly once, so the push
        // broadcast is handled before the caller reads the badge or list.
        waitUntil(() -> true);
    }

    private static FragmentTabHost tabHost(HomeActivity home) {
        return home.findViewById(android.R.id.tabhost);
    }

    private static String badge(HomeActivity home) {
        // Tab 3 is the alarm tab. A hidden count view reads as an empty string, so "" means no
        // badge is shown.
        TextView count = tabHost(home).getTabWidget().getChildTabViewAt(3).findViewById(R.id.tv_orderCount);
        return count.isShown() ? count.getText().toString() : "";
    }

    private JsonObject alarm(int index) {
        // Reads the backend's current state on every call, so each assertion sees the handling the
        // app last posted.
        return backend.state().getAsJsonObject("data").getAsJsonArray("alarms").get(index).getAsJsonObject();
    }

    @Test
    public void pushedAlarmIsListedAndHandled() {
        HomeActivity home = home();
        tabHost(home).setCurrentTab(3);
        push(home, 1);
        assertEquals("1", badge(home));
        ListView list = home.findViewById(R.id.lv_alarmdeal);
        // The expected end time is taken from the same push payload, so the row comparison does
        // not depend on the clock.
        String end = JsonParser.parseString(backend.alarmPush(1, 1)).getAsJsonObject().get("alarmEndTime").getAsString();
        assertEquals("[车牌号码: 皖A12345|报警类型: 超速报警|报警时间: " + end + "|报警级别: 二级|报警内容: 皖A12345 超速报警，最高速度92km/h|去处理]",
                rows(list).toString());

        find(list, "去处理").performClick();
        Activity deal = next(home);
        // The option tapped here is the one the backend must record as dealType 4 below.
        deal.findViewById(R.id.tv_jjzd).performClick();
        ((TextView) deal.findViewById(R.id.et_content)).setText("已电话通知司机停车");
        deal.findViewById(R.id.tv_event_sure).performClick();
        waitUntil(deal::isFinishing);
        assertTrue(alarm(0).get("dealt").getAsBoolean());
        assertEquals(4, alarm(0).get("dealType").getAsInt());
        assertEquals("已电话通知司机停车", alarm(0).get("dealContent").getAsString());
        assertEquals("1", alarm(0).get("dealUser").getAsString());

        // Pushing the same alarm again raises the badge to 2 but still leaves one row, now ending
        // in 已处理 instead of 去处理.
        push(home, 1);
        assertEquals("2", badge(home));
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).endsWith("|已处理"));
    }

    /** Pushes that come while another tab shows are kept (GeTuiData); the alarm tab lists those of today only. */
    @Test
    public void alarmTabListsTheAlarmsOfTodayPushedBefore() throws Exception {
        HomeActivity home = home();
        // Both pushes arrive while another tab shows, yet the badge counts them both.
        push(home, 1);
        push(home, 8);
        assertEquals("2", badge(home));
        tabHost(home).setCurrentTab(3);
        waitUntil(() -> true);
        String rows = rows((ListView) home.findViewById(R.id.lv_alarmdeal)).toString();
        String end = JsonParser.parseString(backend.alarmPush(1, 1)).getAsJsonObject().get("alarmEndTime").getAsString();
        // alarm 1 ended 18 minutes before the backend started, alarm 8 two days before
        assertEquals(DateUtils.isToday(end), rows.contains("皖A12345 超速报警，最高速度92km/h"));
        // Alarm 8 is two days old, so it stays out of the list at any time of day.
        assertFalse(rows.contains("最高速度97km/h"));
    }

    /** A heke user's handling goes to the heke server (9415) that AlarmDealActivity picks for the role. */
    @Test
    public void hekeHandlingGoesToTheHekeServer() {
        HomeActivity home = home(login(4, "heke", "hk123456"));
        tabHost(home).setCurrentTab(3);
        push(home, 1);
        find(home.findViewById(R.id.lv_alarmdeal), "去处理").performClick();
        Activity deal = next(home);
        // Clearing the log first leaves only the request lines from this handling to search.
        ShadowLog.clear();
        deal.findViewById(R.id.tv_event_sure).performClick();
        waitUntil(deal::isFinishing);
        assertTrue(alarm(0).get("dealt").getAsBoolean());
        // The logged request line must start with the heke host, port 9415 and the dealAlarm path.
        assertTrue(ShadowLog.getLogsForTag("DIOnline").stream()
                .anyMatch(l -> l.msg.startsWith("POST http://203.0.113.2:9415/app/alarm/dealAlarm")));
    }

    /** A refused or failed handling says so and keeps the screen open, so the user does not take it as done. */
    @Test
    public void refusedOrFailedHandlingKeepsTheScreen() {
        HomeActivity home = home();
        tabHost(home).setCurrentTab(3);
        push(home, 1);
        ListView list = home.findViewById(R.id.lv_alarmdeal);
        find(list, "去处理").performClick();
        Activity first = next(home);
        // Two handling screens are opened for the same alarm before either is submitted, so the
        // second submission reaches a backend where the alarm is already dealt.
        find(list, "去处理").performClick();
        Activity second = next(home);
        first.findViewById(R.id.tv_event_sure).performClick();
        waitUntil(first::isFinishing);

        // Resetting toasts before each tap makes the following wait stop on this tap's toast, not
        // an earlier one.
        ShadowToast.reset();
        second.findViewById(R.id.tv_event_sure).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该报警已处理", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        // With the backend stopped, the next submission fails at the network level, and the screen
        // reports that with the 请检查网络是否开启 toast.
        backend.stop();
        ShadowToast.reset();
        second.findViewById(R.id.tv_event_sure).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请检查网络是否开启", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }

    /** The alarm tab's push receiver goes with its home screen: a recreated home screen has one, not two. */
    @Test
    public void alarmTabReceiverIsReleasedWithTheHomeScreen() {
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, 0, "dyadmin", "dy123456");
        waitUntil(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Building HomeActivity through a controller, rather than start(), keeps the handle that
        // recreate and destroy need.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        tabHost(controller.get()).setCurrentTab(3);
        waitUntil(() -> true);
        assertEquals(1, alarmTabReceivers());
        // Recreating destroys and rebuilds the activity; a count still at 1 afterwards shows the
        // old fragment's receiver went away when the new one registered.
        controller.recreate();
        waitUntil(() -> true);
        assertEquals(1, alarmTabReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, alarmTabReceivers());
    }

    private static long alarmTabReceivers() {
        // Counts every receiver of the fragment's receiver class registered on the application,
        // whichever component registered it.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof AlarmDealFragment.BroadcastReceiverFromService).count();
    }
}

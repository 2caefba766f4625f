/*
 * Logs in and then starts older screens that no menu reaches, each built directly as an activity,
 * checking that they load data from the test backend and behave. loginOnly performs only the login
 * and waits for LoginActivity to finish; the screens then rely on what the login stored, and the
 * HomeActivity_New cases read the token from shared preferences. screensOpen walks many screens in
 * order under one login: choosers, the group monitor map, track playback and the new home. The
 * smaller cases cover network failures, the alarm fragment, logout and one account's work-time
 * chooser.
 */
package com.bellevan.dionline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.bellevan.dionline.activity.ChooseCar111;
import com.bellevan.dionline.activity.ChooseCarActivity;
import com.bellevan.dionline.activity.ChooseCarNewActivity;
import com.bellevan.dionline.activity.ChoseCarNew1Activity;
import com.bellevan.dionline.activity.ChoseCarNewActivity_NewVersion;
import com.bellevan.dionline.activity.GroupMinitorPersonActivity;
import com.bellevan.dionline.activity.HomeActivity_New;
import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.activity.MyOrientationListener;
import com.bellevan.dionline.activity.TrackPlaybackChooseCarActivity;
import com.bellevan.dionline.activity.WindowGuiJiHF_oldVerson;
import com.bellevan.dionline.activity.WindowWorkTimeChooseCarActivity;
import com.bellevan.dionline.bean.CarListBean;
import com.bellevan.dionline.fragment.AlarmChoseFragment;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.view.MoreWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other-version screens that nothing starts, each started directly after a login. */
public class OtherVersionsTest extends AppTest {

    /**
     * Fills the login form for the given platform and account and waits until LoginActivity
     * finishes, without driving the screen it opens next.
     */
    private static void loginOnly(int platform, String name, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, platform, name, password);
        waitUntil(login::isFinishing);
    }

    /**
     * Collects the texts of the activity's whole view tree; the assertions below match runs of
     * texts joined by newlines.
     */
    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Moves the main looper clock forward by ms and runs everything due by then; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void screensOpen() throws Exception {
        loginOnly(0, "dyadmin", "dy123456");
        for (Class<? extends Activity> c : Arrays.asList(ChooseCarActivity.class, ChooseCarNewActivity.class,
                TrackPlaybackChooseCarActivity.class)) {
            // Each of these three choosers must show the 选择车辆 title as soon as it starts.
            assertTrue(c.getSimpleName(), shown(start(c, new Intent())).contains("选择车辆"));
        }
        ChooseCar111 tree = start(ChooseCar111.class, new Intent());
        // The adapter is set only when the car tree arrives. populateItems then lays out its rows
        // so their texts enter the view tree.
        waitUntil(() -> ((ListView) tree.findViewById(R.id.lv_car)).getAdapter() != null);
        shadowOf((ListView) tree.findViewById(R.id.lv_car)).populateItems();
        // The group and its branch must appear as consecutive texts.
        assertTrue(shown(tree), shown(tree).contains("递谊物流\n芜湖分公司"));

        ChoseCarNew1Activity tabs = start(ChoseCarNew1Activity.class, new Intent());
        waitUntil(() -> shown(tabs).contains("所有\n在线\n皖A12345"));

        WindowWorkTimeChooseCarActivity workTime = start(WindowWorkTimeChooseCarActivity.class, new Intent());
        // One second on the clock lets delayed start-up work run before the list is polled.
        idle(1000);
        ListView cars = workTime.findViewById(R.id.can_content_view);
        waitUntil(() -> cars.getCount() > 0);
        shadowOf(cars).populateItems();
        // Clicking the first car's item layout must end the chooser with result code 122 and the
        // plate in vehicleNum.
        cars.getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertEquals(122, shadowOf(workTime).getResultCode());
        assertEquals("皖A12345", shadowOf(workTime).getResultIntent().getStringExtra("vehicleNum"));

        // The compass shadow is kept so that the orientation listener can be checked as removed
        // after closing.
        ShadowSensorManager sensors = LocationTest.compass();
        GroupMinitorPersonActivity group = start(GroupMinitorPersonActivity.class, new Intent());
        BaiduMap map = ((TextureMapView) group.findViewById(R.id.id_bmapView)).getMap();
        // Each round moves the clock 500 ms forward, until the car markers are on the map.
        waitUntil(() -> {
            idle(500);
            return !map.getOverlays().isEmpty();
        });
        // Clicking a car marker must open its info window.
        map.performMarkerClick((Marker) map.getOverlays().get(0));
        waitUntil(() -> map.getInfoWindow() != null);
        for (Marker m : LocationTest.markers(map))
            for (CarListBean.CarDetailBean c : group.carDetailList)
                if (c.getLicencePlate().equals(m.getExtraInfo().getString("licencePlate"))) assertEquals(360 - c.getDirection(), LocationTest.rotation(m), 0f);
        // The listener is read before closing, so that the same instance can be checked against
        // the sensor shadow afterwards.
        MyOrientationListener heading = LocationTest.field(group, "myOrientationListener");
        LocationTest.close(group); // leaving it stops location and compass and releases the map
        // After closing, the location client must be stopped, the compass listener removed and the
        // map view destroyed.
        assertFalse(((LocationClient) LocationTest.field(group, "mLocationClient")).isStarted());
        assertFalse(sensors.hasListener(heading));
        assertTrue(LocationTest.destroyed(group.findViewById(R.id.id_bmapView)));

        WindowGuiJiHF_oldVerson track = start(WindowGuiJiHF_oldVerson.class, new Intent());
        track.findViewById(R.id.edt_number).requestFocus();
        ListView list = track.findViewById(R.id.listview);
        // Focusing the empty plate box loads every car, so the wait needs at least one row.
        waitUntil(() -> list.getCount() > 0);
        ((TextView) track.findViewById(R.id.edt_number)).setText("皖A12345"); // a typed plate: its matches are suggested
        settle();
        // The typed full plate leaves exactly one suggestion.
        assertEquals(1, list.getCount());
        shadowOf(list).populateItems();
        // Picking the suggestion chooses the car for playback.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Field start = WindowGuiJiHF_oldVerson.class.getDeclaredField("startData"); // from yesterday: today may hold one point
        start.setAccessible(true);
        // Moves startData back by 86400000 ms, one day, through reflection because the field is
        // private.
        start.set(track, new Date(((Date) start.get(track)).getTime() - 86400000L));
        track.findViewById(R.id.img_play).performClick();
        BaiduMap trackMap = ((MapView) track.findViewById(R.id.gj_bmapView)).getMap();
        // Playback counts as running once a polyline is drawn and flag is true.
        waitUntil(() -> trackMap.getOverlays().stream().anyMatch(o -> o instanceof Polyline) && LocationTest.<Boolean>field(track, "flag"));
        track.findViewById(R.id.img_play).performClick(); // pause, and play again while the player sleeps in its point
        waitUntil(() -> !LocationTest.<Boolean>field(track, "flag"));
        // The thread of the first playback is kept so that the restart below can be compared with
        // it.
        Thread first = LocationTest.field(track, "thread");
        track.findViewById(R.id.img_play).performClick();
        waitUntil(() -> LocationTest.<Boolean>field(track, "flag"));
        // The restart must either reuse the same thread or start a new one only after the first
        // has ended.
        assertTrue("two players at once", LocationTest.field(track, "thread") == first || !first.isAlive());
        track.findViewById(R.id.img_play).performClick(); // pause: the playback thread stops

        // The login stored the token in shared preferences, and HomeActivity_New takes it as an
        // intent extra.
        String token = (String) SharedPreferencesUtil.getData(track, "token", "");
        HomeActivity_New home = start(HomeActivity_New.class, new Intent().putExtra("token", token));
        // The bottom tabs must read, in order, 实时定位, 视频播放, 更多, 报警处理 and 个人中心.
        assertTrue(shown(home).contains("实时定位\n视频播放\n更多\n报警处理\n个人中心"));
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue(shadowOf(home.getApplication()).getLatestPopupWindow() instanceof MoreWindow);
        // Waits until the backend state shows a clientId on its first user after the new home has
        // started.
        waitUntil(() -> backend.state().getAsJsonObject("data").getAsJsonArray("users").get(0)
                .getAsJsonObject().has("clientId"));
    }

    @Test
    public void groupMonitorPersonTellsOfAFailedList() {
        loginOnly(0, "dyadmin", "dy123456");
        // Settling first lets the login's requests end, so that only the group list request meets
        // the stopped backend.
        settle();
        backend.stop();
        start(GroupMinitorPersonActivity.class, new Intent());
        waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void groupMonitorOfTheOldPlatformClosesItsSpinnerWhenTheListFails() {
        // The same failure on platform 1 must also hide the mWeiboDialog spinner, not just show
        // the toast.
        loginOnly(1, "keyun", "ky123456");
        settle();
        backend.stop();
        GroupMinitorPersonActivity group = start(GroupMinitorPersonActivity.class, new Intent());
        waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((Dialog) LocationTest.field(group, "mWeiboDialog")).isShowing());
    }

    @Test
    public void alarmChoseFragmentQueries() {
        loginOnly(1, "keyun", "ky123456");
        // A plain FragmentActivity hosts the fragment in its content view so it can run without
        // its usual screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlarmChoseFragment()).commitNow();
        // The alarm-type popup is opened, 超速报警 is picked and then confirmed.
        host.findViewById(R.id.ll_alarm_event).performClick();
        View pop = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.pop_alarm_csbj).performClick();
        pop.findViewById(R.id.ll_alarm_sure).performClick();
        host.findViewById(R.id.alarm_time).performClick();
        pop = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        // 3*86400000 ms is three days before now, formatted the same way as MileageTest.day.
        String threeDaysBack = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        ((TextView) pop.findViewById(R.id.tv_alarm_begintime)).setText(threeDaysBack);
        pop.findViewById(R.id.alarm_time_sure).performClick();

        host.findViewById(R.id.alarm_chosecar).performClick();
        // The car button starts a chooser for a result; Robolectric does not run it, so the test
        // starts the chooser with that intent and hands its result back to the host.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(asked);
        ChoseCarNewActivity_NewVersion chooser = start(ChoseCarNewActivity_NewVersion.class, asked.intent);
        waitUntil(() -> shown(chooser).contains("皖A12345"));
        ListView cars = chooser.findViewById(R.id.listView);
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        shadowOf(host).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // The query answer shows the alarm list once it arrives, so the wait keys on its
        // visibility.
        host.findViewById(R.id.chaxun).performClick();
        ListView alarms = host.findViewById(R.id.list_alarm);
        waitUntil(() -> alarms.getVisibility() == View.VISIBLE);
        shadowOf(alarms).populateItems();
        // The header must show the chosen type, the time label, the plate and the query button,
        // followed by the first row's type.
        assertTrue(shown(host), shown(host).contains("超速报警\n选择时间\n皖A12345\n查询\n超速报警\n"));
        // Both speeding records of 皖A12345 must be listed.
        assertTrue(shown(host), shown(host).contains("92km/s\n") && shown(host).contains("97km/s\n"));
        assertFalse(shown(host), shown(host).contains("65km/s")); // 疲劳驾驶 of 皖A12345 is not asked for

        // a second search that finds nothing leaves no rows of the first one
        host.findViewById(R.id.alarm_time).performClick();
        pop = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        // Thirty days back is used as both start and end, giving a one-day range that has no
        // alarms.
        String longAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30 * 86400000L));
        ((TextView) pop.findViewById(R.id.tv_alarm_begintime)).setText(longAgo);
        ((TextView) pop.findViewById(R.id.tv_alarm_endtime)).setText(longAgo);
        pop.findViewById(R.id.alarm_time_sure).performClick();
        // Clearing the toasts makes the wait below see only the toast of this second query.
        ShadowToast.reset();
        host.findViewById(R.id.chaxun).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无报警数据", ShadowToast.getTextOfLatestToast());
        // No speed text may remain after the empty answer, so the rows of the first search were
        // removed.
        assertFalse(shown(host), shown(host).contains("km/s"));
    }

    /** The 个人中心 tab's logout closes HomeActivity_New as it does HomeActivity. */
    @Test
    public void logoutFromHomeActivityNew() {
        loginOnly(0, "dyadmin", "dy123456");
        // The token is read from the application's preferences and passed on, as in screensOpen.
        String token = (String) SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), "token", "");
        HomeActivity_New home = start(HomeActivity_New.class, new Intent().putExtra("token", token));
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Running the tasks already due lets the switched tab finish before its exit button is
        // clicked.
        idle(0);
        home.findViewById(R.id.exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the logout dialog must start LoginActivity and finish the home.
        PersonalCenterTest.find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals(LoginActivity.class.getName(), LoginTest.started(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void hekeWorkTimeChooserListsTheCars() {
        loginOnly(4, "heke", "hk123456");
        WindowWorkTimeChooseCarActivity workTime = start(WindowWorkTimeChooseCarActivity.class, new Intent());
        // Work time for this account is checked by the chooser's car list being filled after the
        // same one-second idle as in screensOpen.
        idle(1000);
        ListView cars = workTime.findViewById(R.id.can_content_view);
        waitUntil(() -> cars.getCount() > 0);
    }
}

/*
 * Checks the fleet alarm statistics screen and the personal alarm query through their UIs. Each
 * test logs in, opens the screen, picks a plate and a start day, taps the query button, and
 * compares the speeds in the result rows. query and toastOfQuery use the same button: the first
 * waits for list rows, the second reads the validation toast the tap raises. The map test sets the
 * device position through system properties, which the @After method clears so later tests start
 * without them.
 */
package com.bellevan.dionline;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.bellevan.dionline.activity.HomePersonActivity;
import com.bellevan.dionline.activity.WindowAlarmQueryActivity;
import com.bellevan.dionline.activity.WindowAlarmQueryPositionActivity;
import com.bellevan.dionline.bean.AlarmQueryBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm statistics (fleet) and the personal alarm query, with the alarm's place on the map. */
public class AlarmQueryTest extends MenuTest {

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.PROPERTY_LATITUDE);
        System.clearProperty(LocationClient.PROPERTY_LONGITUDE);
    }

    private static List<String> query(Activity screen) {
        screen.findViewById(R.id.button_worktime_query).performClick();
        ListView list = screen.findViewById(R.id.list_window_worktime);
        // Answers come from another thread and the adapter stays null until the first result, so
        // both checks are needed before reading rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return rows(list);
    }

    private static String speeds(List<String> rows) {
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            // Every row must be an overspeed alarm with a 位置 button. The third |-separated field
            // is taken as the speed, and the speeds are joined by single spaces, for example
            // "92km/s 65km/s 97km/s".
            assertTrue(row, row.startsWith("超速报警|") && row.endsWith("|位置"));
            sb.append(row.split("\\|")[2]).append(' ');
        }
        return sb.toString().trim();
    }

    private static String toastOfQuery(Activity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.button_worktime_query).performClick();
        // No wait follows the tap: the validation toasts are expected at once, before any request
        // goes out.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alarmStatisticsShowTheAlarmPlace() {
        // The map's location data must report this same position at the end of the test.
        System.setProperty(LocationClient.PROPERTY_LATITUDE, "31.80");
        System.setProperty(LocationClient.PROPERTY_LONGITUDE, "117.25");
        WindowAlarmQueryActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_external);
        EditText plate = screen.findViewById(R.id.edt_number);
        ListView cars = screen.findViewById(R.id.listview);
        // Focusing the plate field fills the suggestion list with the fleet's four cars; typing A2
        // then narrows it to one.
        plate.requestFocus();
        waitUntil(() -> cars.getAdapter().getCount() == 4);
        plate.setText("A2");
        assertEquals(Arrays.asList("皖A23456"), rows(cars));
        tap(find(cars, "皖A23456"));
        assertEquals("皖A23456", plate.getText().toString());
        pickDay(screen, R.id.tv_start_worktime, 1);
        assertEquals("88km/s", speeds(query(screen)));

        // The first result row's bean holds the coordinates that the map marker must match.
        AlarmQueryBean.DataBean alarm = screen.alarmQueryList.get(0);
        ListView list = screen.findViewById(R.id.list_window_worktime);
        list.getChildAt(0).findViewById(R.id.alarm_position).performClick();
        // The position screen is built through a controller so that it can be paused, stopped and
        // destroyed at the end.
        ActivityController<WindowAlarmQueryPositionActivity> placeScreen = Robolectric.buildActivity(
                WindowAlarmQueryPositionActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        Activity place = placeScreen.get();
        waitUntil(() -> true);
        assertTrue(texts(place.getWindow().getDecorView()).contains("皖A23456"));
        BaiduMap map = ((MapView) place.findViewById(R.id.bj_bmapView)).getMap();
        // Exactly one overlay is expected: the alarm's marker.
        assertEquals(1, map.getOverlays().size());
        LatLng at = ((Marker) map.getOverlays().get(0)).getPosition();
        assertEquals(alarm.getLatitude(), at.latitude, 1e-9);
        assertEquals(alarm.getLongitude(), at.longitude, 1e-9);
        assertEquals(31.80, map.getLocationData().latitude, 1e-9);
        assertEquals(117.25, map.getLocationData().longitude, 1e-9);

        // closing the screen releases its map view and stops its location client
        placeScreen.pause().stop().destroy();
        assertTrue(map.getOverlays().isEmpty());
        assertFalse(LocationTest.<LocationClient>field(place, "mLocationClient").isStarted());
    }

    @Test
    public void alarmQueryChecksCarAndRange() {
        WindowAlarmQueryActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_external);
        // Checks run in order: an empty plate, then the partial plate 皖A with its own message, and
        // only then the date range, which day 21 puts beyond one month.
        assertEquals("车牌号不能为空", toastOfQuery(screen));
        ((EditText) screen.findViewById(R.id.edt_number)).setText("皖A");
        assertEquals("车牌号为空了!", toastOfQuery(screen));
        pickDay(screen, R.id.tv_start_worktime, 21);
        assertEquals("日期需要在一个月份内", toastOfQuery(screen));
    }

    @Test
    public void personalAlarmQuery() {
        // Platform 7 logs in a personal user, whose home screen is HomePersonActivity.
        HomePersonActivity home = login(7, "13800000001", "123456");
        home.findViewById(R.id.more_window_look).performClick();
        Activity screen = next(home);
        chooseCar(screen, R.id.edt_number, "皖A12345");
        pickDay(screen, R.id.tv_start_worktime, 3);
        assertEquals("92km/s 65km/s 97km/s", speeds(query(screen)));
    }

    /** Backing out of the car picker keeps the query screen; then the qy_user (7288) query works. */
    @Test
    public void backingOutOfTheCarPickerKeepsTheScreen() {
        HomePersonActivity home = login(9, "13900000002", "654321");
        home.findViewById(R.id.more_window_look).performClick();
        Activity screen = next(home);
        screen.findViewById(R.id.edt_number).performClick();
        Activity picker = next(screen);
        picker.findViewById(R.id.icon_return).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results on its own, so the picker's result code
        // and intent are handed back to the query screen by hand.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertFalse(screen.isFinishing());
        assertEquals("车牌号不能为空", toastOfQuery(screen));

        chooseCar(screen, R.id.edt_number, "浙D56789");
        pickDay(screen, R.id.tv_start_worktime, 1);
        assertEquals("48km/s", speeds(query(screen)));
    }
}

/*
 * Tests track playback on the fleet screen WindowGuiJiHF and the personal screen
 * TrackPlayerWindowGuiJiHF. The screen's private fields index, points, thread and flag are read by
 * reflection through LocationTest.field, and the Baidu map's overlays are inspected. play() taps
 * the play button, which also pauses. stop() leaves no player thread alive, which later tests
 * depend on. playPauseResume() checks that the fetched track lies on the route in the backend's
 * data and that pausing, resuming and a quick pause-and-play keep one player. Other tests cover a
 * change of car, closing the screen, the car chooser's refresh and the date-range checks.
 */
package com.bellevan.dionline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.bellevan.dionline.activity.HomePersonActivity;
import com.bellevan.dionline.activity.TrackPlayerWindowGuiJiHF;
import com.bellevan.dionline.activity.WindowGuiJiHF;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Track playback for fleet users and personal users. */
public class TrackPlaybackTest extends MenuTest {

    /**
     * Both playback screens hold their map under the same view id, so one helper serves them.
     */
    static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.gj_bmapView)).getMap();
    }

    static int index(Activity screen) {
        return LocationTest.<Integer>field(screen, "index");
    }

    static List<LatLng> points(Activity screen) {
        return LocationTest.field(screen, "points");
    }

    static Thread player(Activity screen) {
        return LocationTest.field(screen, "thread");
    }

    /** Where the moving car marker is (null while it is being replaced). */
    static LatLng marker(Activity screen) {
        List<Marker> markers = LocationTest.markers(map(screen));
        return markers.isEmpty() ? null : markers.get(0).getPosition();
    }

    static void play(Activity screen) {
        // Resetting first lets a caller assert on the toast this tap produces, or see that none
        // came.
        ShadowToast.reset();
        screen.findViewById(R.id.img_play).performClick();
    }

    /** Pauses a running playback and waits for its thread to end (none may outlive its test). */
    static void stop(Activity screen) {
        // flag is true while playing, so one more tap pauses. A null thread means playback never
        // started.
        if (LocationTest.<Boolean>field(screen, "flag")) play(screen);
        waitUntil(() -> player(screen) == null || !player(screen).isAlive());
    }

    /** Distance in degrees from a point to the vehicle's route in data.json (BD-09 waypoints). */
    double offRoute(int vehicle, LatLng p) {
        // Picks the route of the vehicle with this id from the backend's data; each waypoint is
        // [latitude, longitude].
        JsonArray route = null;
        for (JsonElement v : backend.state().getAsJsonObject("data").getAsJsonArray("vehicles"))
            if (v.getAsJsonObject().get("id").getAsInt() == vehicle) route = v.getAsJsonObject().getAsJsonArray("route");
        // Starting at 1 caps the result at one degree, far above the 1e-4 the callers accept.
        double best = 1;
        for (int i = 1; i < route.size(); i++) {
            double ay = route.get(i - 1).getAsJsonArray().get(0).getAsDouble(), ax = route.get(i - 1).getAsJsonArray().get(1).getAsDouble();
            double by = route.get(i).getAsJsonArray().get(0).getAsDouble(), bx = route.get(i).getAsJsonArray().get(1).getAsDouble();
            double dx = bx - ax, dy = by - ay;
            // Projects p onto segment a-b in the longitude-latitude plane, with f clamped to [0,
            // 1] so the nearest point stays on the segment. For a = (0, 0) and b = (2, 0) as (lng,
            // lat) and p = (1, 0.5): dx = 2, dy = 0, f = 2 / 4 = 0.5, and the distance is hypot(0,
            // 0.5) = 0.5.
            double f = Math.max(0, Math.min(1, ((p.longitude - ax) * dx + (p.latitude - ay) * dy) / (dx * dx + dy * dy)));
            best = Math.min(best, Math.hypot(p.longitude - ax - f * dx, p.latitude - ay - f * dy));
        }
        return best;
    }

    /** Plays the chosen car's track: the polyline lies on its route, the marker steps point by point, pause and resume. */
    void playPauseResume(Activity screen, int vehicle) {
        pickDay(screen, R.id.tv_start, 1); // the last 24 hours
        play(screen);
        // More than 10 fetched points with the marker on the third shows the track has arrived and
        // the player is stepping through it.
        waitUntil(() -> points(screen).size() > 10 && points(screen).get(2).equals(marker(screen)));
        List<LatLng> track = points(screen);
        Polyline line = null;
        for (Overlay o : map(screen).getOverlays()) if (o instanceof Polyline) line = (Polyline) o;
        // The polyline drawn is the whole fetched track, point for point.
        assertEquals(track, line.getPoints());
        // 1e-4 degrees of latitude is about 11 m, so each point must lie on the route's line.
        for (LatLng p : track) assertTrue(p + " off route", offRoute(vehicle, p) < 1e-4);

        play(screen); // pause: the player stops after its current point
        waitUntil(() -> !player(screen).isAlive());
        // After a pause the marker sits on point index - 1, so index names the next point to show.
        // paused < size proves the pause came before the end.
        int paused = index(screen);
        assertTrue(paused < track.size());
        assertEquals(track.get(paused - 1), marker(screen));
        play(screen); // resume from there
        // Resuming first shows point paused while index still reads paused, so play continues from
        // the first unshown point instead of restarting at 0.
        waitUntil(() -> index(screen) == paused && track.get(paused).equals(marker(screen)));

        // pause and play again while the player still sleeps in its point: it plays on, no second player
        Thread first = player(screen);
        play(screen);
        waitUntil(() -> !LocationTest.<Boolean>field(screen, "flag"));
        play(screen);
        waitUntil(() -> LocationTest.<Boolean>field(screen, "flag"));
        assertTrue("two players at once", player(screen) == first || !first.isAlive());
        waitUntil(() -> index(screen) > paused + 1);
        stop(screen);
    }

    @Test
    public void fleetUserPlaysTheChosenCarsTrack() {
        WindowGuiJiHF screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_online);
        play(screen);
        // With no car chosen the screen refuses at once, so the toast is there without waiting.
        assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
        chooseCar(screen, R.id.edt_number, "皖A12345");
        playPauseResume(screen, 1); // the server sends WGS-84, converted back onto the BD-09 route
        // The time label shows a point's date, whose year starts with 20.
        assertTrue(((TextView) screen.findViewById(R.id.tv_timetop)).getText().toString().startsWith("时间：20"));

        // another car: its own track is fetched, not the old one resumed
        chooseCar(screen, R.id.edt_number, "皖A23456");
        play(screen);
        // The first point must lie on vehicle 2's route, proving a new fetch, not a resume of
        // vehicle 1's points, which lie on another route.
        waitUntil(() -> index(screen) >= 1 && points(screen).size() > 0 && offRoute(2, points(screen).get(0)) < 1e-4);
        stop(screen);
    }

    @Test
    public void personalUserPlaysTheOwnCarsTrack() {
        // Platform 7 is the personal-user login, which opens HomePersonActivity.
        HomePersonActivity home = login(7, "13800000001", "123456");
        home.findViewById(R.id.more_window_gjhf).performClick();
        TrackPlayerWindowGuiJiHF screen = next(home);
        chooseCar(screen, R.id.edt_number, "皖A12345");
        playPauseResume(screen, 1);

        // yesterday 11:59 .. 12:04 holds one point (12:00): it plays to its end
        chooseCar(screen, R.id.edt_number, "皖A12345");
        pickOnePointRange(screen);
        play(screen);
        // A one-point track ends on its own: index reaches 1 and the thread finishes with the
        // marker on that point.
        waitUntil(() -> points(screen).size() == 1 && index(screen) == 1 && !player(screen).isAlive());
        assertEquals(points(screen).get(0), marker(screen));
    }

    @Test
    public void closingTheScreenStopsItsPlayback() {
        WindowGuiJiHF menuScreen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_online);
        // A second instance is built from the menu screen's intent through a controller so the
        // test can step its lifecycle.
        ActivityController<WindowGuiJiHF> controller = Robolectric.buildActivity(WindowGuiJiHF.class, menuScreen.getIntent()).setup();
        WindowGuiJiHF screen = controller.get();
        chooseCar(screen, R.id.edt_number, "皖A12345");
        pickDay(screen, R.id.tv_start, 1);
        play(screen);
        waitUntil(() -> index(screen) >= 1);
        // The thread is checked right after destroy with no wait, so the lifecycle calls
        // themselves must have ended the playback.
        controller.pause().stop().destroy();
        assertFalse(player(screen).isAlive());
    }

    /** Types into a car chooser's filter, the server's list changes, a pull to refresh shows the new list under the filter. */
    void filterThenRefresh(Activity chooser) {
        View decor = chooser.getWindow().getDecorView();
        later();
        // The list must show 皖A12345 before filtering, so the refresh below has a first load to
        // replace.
        waitUntil(() -> find(decor, "皖A12345") != null);
        ((TextView) chooser.findViewById(R.id.et_filter)).setText("皖A1");
        // Renames vehicle 1 in the backend's in-memory fleet data by reflection on its private
        // plate field, so the next list request returns 皖A19999. The filter 皖A1 still matches the
        // new plate, so seeing it proves the refresh reloaded from the server and kept the filter.
        Object renamed = null;
        for (Object v : LocationTest.<List<?>>field(LocationTest.field(LocationTest.field(backend, "fleet"), "data"), "vehicles"))
            if (LocationTest.<Integer>field(v, "id") == 1) renamed = v;
        try {
            java.lang.reflect.Field plate = renamed.getClass().getDeclaredField("plate");
            plate.setAccessible(true);
            plate.set(renamed, "皖A19999");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ((CanRefreshLayout) chooser.findViewById(R.id.refresh)).autoRefresh();
        later();
        waitUntil(() -> find(decor, "皖A19999") != null);
    }

    @Test
    public void fleetChooserRefreshesUnderItsFilter() {
        WindowGuiJiHF screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_online);
        screen.findViewById(R.id.edt_number).performClick();
        filterThenRefresh(next(screen));
    }

    @Test
    public void personalChooserRefreshesUnderItsFilter() {
        HomePersonActivity home = login(7, "13800000001", "123456");
        home.findViewById(R.id.more_window_gjhf).performClick();
        TrackPlayerWindowGuiJiHF screen = next(home);
        screen.findViewById(R.id.edt_number).performClick();
        filterThenRefresh(next(screen));
    }

    /** Sets a TimePickerView's year, month, day, hour and minute and taps 确定. */
    static void pickTime(Activity screen, int viewId, Calendar c) {
        // Opens the time dialog; its NumberPickers are collected in view order and taken as year,
        // month, day, hour and minute.
        screen.findViewById(viewId).performClick();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialogView(), pickers);
        // Calendar.MONTH counts from 0 while the picker shows 1 to 12, so March (2) is set as 3.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        // Only the first five pickers are set; a dialog with fewer would throw here.
        for (int i = 0; i < values.length; i++) pickers.get(i).setValue(values[i]);
        find(dialogView(), "确定").performClick();
    }

    /** Picks yesterday 11:59 .. 12:04, a range that holds one point of 皖A12345 (12:00). */
    static void pickOnePointRange(Activity screen) {
        // One day back and then 11:59; the clone plus five minutes gives 12:04 on the same day,
        // and add() also handles a month boundary when going back a day.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -1);
        from.set(Calendar.HOUR_OF_DAY, 11);
        from.set(Calendar.MINUTE, 59);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MINUTE, 5);
        pickTime(screen, R.id.tv_start, from);
        pickTime(screen, R.id.tv_end, to);
    }

    /**
     * Depth-first in view order; a NumberPicker is added without descending into its own children.
     */
    static void collect(View v, List<NumberPicker> into) {
        if (v instanceof NumberPicker) into.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    @Test
    public void rangeChecksEmptyTracksAndOnePointTracks() {
        WindowGuiJiHF screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_online);
        chooseCar(screen, R.id.edt_number, "皖A34567"); // offline since yesterday: nothing today
        play(screen);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无对应车辆轨迹", ShadowToast.getTextOfLatestToast());

        // Eight days back is refused on the screen before any request, so the toast is checked
        // without waiting; seven days is allowed.
        pickDay(screen, R.id.tv_start, 8);
        play(screen);
        assertEquals("日期需要在一个星期内", ShadowToast.getTextOfLatestToast());
        pickDay(screen, R.id.tv_start, 7); // a week is allowed
        play(screen);
        // Points and a live thread show the seven-day range was fetched and played; stop() then
        // ends the thread before the test goes on.
        waitUntil(() -> points(screen).size() > 0 && player(screen) != null && player(screen).isAlive());
        assertFalse("日期需要在一个星期内".equals(ShadowToast.getTextOfLatestToast()));
        stop(screen);

        // yesterday 11:59 .. 12:04 holds one point (12:00): it plays to its end
        chooseCar(screen, R.id.edt_number, "皖A12345");
        pickOnePointRange(screen);
        play(screen);
        waitUntil(() -> points(screen).size() == 1 && index(screen) == 1 && !player(screen).isAlive());
        assertEquals(points(screen).get(0), marker(screen));
    }
}

/*
 * Drives the mileage, personal mileage and work-time screens under Robolectric against the test
 * backend, checking query results, input checks and how the progress dialog ends when the backend
 * is gone. A typical case opens a screen, picks a car and a start day, presses query, waits for
 * list rows and compares each row with the total label. The static helpers day, minutes,
 * assertDaysAndTotal and waitFramed hold the parsing and waiting rules, and OilTest reuses day and
 * waitFramed. The failure cases stop the backend before pressing query, so the request fails and
 * only the dialog and toast are checked.
 */
package com.bellevan.dionline;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.activity.HomePersonActivity;
import com.bellevan.dionline.activity.WindowMileageActivity;
import com.bellevan.dionline.activity.WindowMileagePersonActivity;
import com.bellevan.dionline.activity.WindowWorkTimeActivity;
import com.bellevan.dionline.activity.WindowWorkTimePositionActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mileage, personal mileage and work time. */
public class MileageTest extends MenuTest {

    /**
     * Gives the date daysBack days before now as yyyy-MM-dd in the default time zone; Calendar.add
     * rolls across month and year ends, so 1 day back from the first of a month gives the last day
     * of the month before, and 0 gives today.
     */
    static String day(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Turns a duration label into minutes by dropping 分钟 and splitting on 小时: "2小时5分钟" becomes
     * ["2","5"], which gives 60*2+5 = 125, while "45分钟" becomes ["45"], which gives 45.
     */
    static int minutes(String text) {
        String[] h = text.replace("分钟", "").split("小时");
        return h.length == 2 ? 60 * Integer.parseInt(h[0]) + Integer.parseInt(h[1]) : Integer.parseInt(h[0]);
    }

    /** Each row "date|x公里"; the total shown must be their sum. */
    static void assertDaysAndTotal(TextView total, List<String> rows, String... days) {
        // The row count must match the expected days, so a missing or extra day fails before any
        // row is parsed.
        assertEquals(days.length, rows.size());
        double sum = 0;
        for (int i = 0; i < days.length; i++) {
            // The whole row must match, so days must come in the given order, and the value may
            // hold only digits and dots; the row itself is the failure message.
            assertTrue(rows.get(i), rows.get(i).matches(days[i] + "\\|[0-9.]+公里"));
            // The greedy ".*\|" keeps only the text after the last bar and before 公里, so
            // "…|12.5公里" adds 12.5.
            sum += Double.parseDouble(rows.get(i).replaceAll(".*\\|(.*)公里", "$1"));
        }
        // Requiring a positive sum keeps rows of zero kilometres from passing trivially.
        assertTrue(sum > 0);
        // The 0.05 margin lets the shown total be rounded differently from the row sum: rows 1.24
        // and 2.33 sum to 3.57, and a shown 3.6 still passes.
        assertEquals(sum, Double.parseDouble(total.getText().toString().replace("公里", "")), 0.05);
    }

    /** Waits with frames only as the clock moves: a dialog left open fails the case instead of animating for ever. */
    static void waitFramed(BooleanSupplier condition) {
        // With the choreographer paused, frames only run when the looper clock is moved forward,
        // so the waiting below controls them.
        ShadowChoreographer.setPaused(true);
        waitUntil(() -> {
            // Each poll moves the main looper clock 20 ms forward and runs the tasks and frames
            // due in that span, then tests the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void mileageOfTheChosenCarPerDay() {
        WindowMileageActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_delete);
        chooseCar(screen, R.id.edt_number, "皖A12345");
        // A start two days back makes the expected rows days 2, 1 and 0, oldest first.
        pickDay(screen, R.id.tv_start_worktime, 2);
        assertEquals(day(2), ((TextView) screen.findViewById(R.id.tv_start_worktime)).getText().toString().trim());
        screen.findViewById(R.id.button_worktime_query).performClick();
        ListView list = screen.findViewById(R.id.list_window_mileage);
        // The rows arrive asynchronously after the backend answers, so the assertions wait for the
        // first row.
        waitUntil(() -> rows(list).size() > 0);
        assertDaysAndTotal(screen.findViewById(R.id.tv_total_mileage), rows(list), day(2), day(1), day(0));
    }

    @Test
    public void mileageChecksComeBeforeTheQuery() {
        WindowMileageActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_delete);
        // With no plate chosen, the refusal toast comes at once, without any wait.
        screen.findViewById(R.id.button_worktime_query).performClick();
        assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
        chooseCar(screen, R.id.edt_number, "皖A23456");
        // A start 21 days back is refused with the date-range toast instead of being queried.
        pickDay(screen, R.id.tv_start_worktime, 21);
        screen.findViewById(R.id.button_worktime_query).performClick();
        assertEquals("日期需要在一个月份内", ShadowToast.getTextOfLatestToast());
        // A null adapter shows that the refused query left the list unfilled.
        assertNull(((ListView) screen.findViewById(R.id.list_window_mileage)).getAdapter());
    }

    @Test
    public void personalUserMileage() {
        // The personal login lands on HomePersonActivity, whose mileage button opens the personal
        // mileage screen.
        HomePersonActivity home = login(7, "13800000001", "123456");
        home.findViewById(R.id.more_window_licheng).performClick();
        WindowMileagePersonActivity screen = next(home);
        chooseCar(screen, R.id.edt_number, "皖A12345");
        pickDay(screen, R.id.tv_start_worktime, 1);
        screen.findViewById(R.id.button_worktime_query).performClick();
        ListView list = screen.findViewById(R.id.list_window_mileage);
        waitUntil(() -> rows(list).size() > 0);
        // One day back gives exactly two rows, yesterday and today.
        assertDaysAndTotal(screen.findViewById(R.id.tv_total_mileage), rows(list), day(1), day(0));
    }

    @Test
    public void workTimePeriodsAndTheirStartPoint() {
        WindowWorkTimeActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_collect);
        chooseCar(screen, R.id.edt_number, "皖A23456");
        pickDay(screen, R.id.tv_start_worktime, 1);
        screen.findViewById(R.id.button_worktime_query).performClick();
        ListView list = screen.findViewById(R.id.list_window_worktime);
        waitUntil(() -> rows(list).size() > 0);
        // Sums each row's duration in minutes so that it can be compared with the total label.
        int minutes = 0;
        for (String row : rows(list)) {
            // Each row is "start date time|end date time|duration". The start date is yesterday or
            // today, and the hours part of the duration may be absent.
            assertTrue(row, row.matches("(" + day(1) + "|" + day(0) + ") [0-9:]+\\|[0-9-]+ [0-9:]+\\|([0-9]+小时)?[0-9]+分钟"));
            // The greedy replace strips everything up to the last bar, leaving only the duration
            // for minutes().
            minutes += minutes(row.replaceAll(".*\\|", ""));
        }
        // The total label must equal the row sum exactly, counted in minutes.
        assertEquals(minutes, minutes(((TextView) screen.findViewById(R.id.tv_total_worktime)).getText().toString()));

        // Tapping the first period opens the position screen for that period's start point.
        tap(list.getChildAt(0));
        WindowWorkTimePositionActivity position = next(screen);
        assertEquals("皖A23456", ((TextView) position.findViewById(R.id.tv_title)).getText().toString());
        BaiduMap map = ((MapView) position.findViewById(R.id.bj_bmapView)).getMap();
        // The first overlay is taken as the start marker; the cast fails if the map adds anything
        // else first.
        Marker start = (Marker) map.getOverlays().get(0);
        // A latitude above 31 rules out the 0 that a missing position would give.
        assertTrue(start.getPosition().latitude > 31);
        // With 0 as the extra's default, a missing latitude extra fails this equality.
        assertEquals(position.getIntent().getDoubleExtra("latitude", 0), start.getPosition().latitude, 1e-9);
        // The map must be centred on the start marker.
        assertEquals(map.getMapStatus().target.latitude, start.getPosition().latitude, 1e-9);
    }

    @Test
    public void hekeMileageChooserListsTheCars() {
        // Another account, opened through the same menu entry, must also offer its cars in the
        // chooser.
        WindowMileageActivity screen = openFromMenu(4, "heke", "hk123456", R.id.more_window_delete);
        chooseCar(screen, R.id.edt_number, "皖A12345");
        assertEquals("皖A12345", ((TextView) screen.findViewById(R.id.edt_number)).getText().toString());
    }

    @Test
    public void mileageQueryWithoutAnAddressForTheRoleClosesTheDialog() {
        WindowMileageActivity screen = openFromMenu(5, "wuhu", "wh123456", R.id.more_window_delete);
        chooseCar(screen, R.id.edt_number, "皖B45678");
        // The click below is followed at once by the assertion, so the dialog must already be gone
        // when performClick returns.
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: an open dialog does not animate for ever
        screen.findViewById(R.id.button_worktime_query).performClick();
        assertNull(dialogView());
    }

    @Test
    public void failedMileageQueryClosesTheDialog() {
        WindowMileageActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_delete);
        chooseCar(screen, R.id.edt_number, "皖A12345");
        // Stopping the backend makes the query request fail.
        backend.stop();
        screen.findViewById(R.id.button_worktime_query).performClick();
        // Frames advance in 20 ms steps until the failure handler has dismissed the dialog.
        waitFramed(() -> dialogView() == null);
    }

    @Test
    public void failedWorkTimeQueryClosesTheDialogAndSaysSo() {
        WindowWorkTimeActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_collect);
        chooseCar(screen, R.id.edt_number, "皖A23456");
        backend.stop();
        screen.findViewById(R.id.button_worktime_query).performClick();
        // The network-check toast appears only after the failed request, so the wait keys on it
        // before the dialog is checked.
        waitFramed(() -> "请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogView());
    }
}

/*
 * Tests the oil screen, which lists a car's refuel records with liter and money totals, registers
 * new refuels, checks input and handles backend failures. The query panel and the registration
 * panel each have a plate box whose suggestion list must be tapped to choose a car; suggest drives
 * that, while set only writes text. refuelIsStoredAndShowsInTheNextQuery depends on the backend
 * data, which holds one refuel of 皖A23456 from yesterday, adds one and expects both. The failure
 * cases settle the pending requests first, then stop the backend and check the dialog or toast.
 */
package com.bellevan.dionline;

import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.activity.WindowOilManagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Oil: refuel records of a car with totals, and registering a refuel. */
public class OilTest extends MenuTest {

    /** Types into a plate box and taps the suggestion with this plate. */
    static void suggest(WindowOilManagerActivity screen, int box, int list, String typed, String plate) {
        // box is the plate field and list is the suggestion list for the same panel.
        TextView edit = screen.findViewById(box);
        ListView suggestions = screen.findViewById(list);
        settle(); // an earlier query's late answer would replace the suggestions
        // Focusing the still-empty box makes the screen load suggestions.
        edit.requestFocus();
        waitUntil(() -> rows(suggestions).size() > 1); // the empty box suggests every car
        // Typing narrows the suggestions, and the wait below needs them to shrink to exactly this
        // one plate.
        edit.setText(typed);
        waitUntil(() -> rows(suggestions).equals(List.of(plate)));
        // Choosing a car needs this tap: a plate only typed into the box is refused, as
        // refuelNeedsAChosenCar shows.
        tap(find(suggestions, plate));
    }

    /**
     * Writes text straight into a view, which, unlike suggest, chooses no car.
     */
    static void set(WindowOilManagerActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void refuelIsStoredAndShowsInTheNextQuery() {
        WindowOilManagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_auto);
        // The oil icon opens the query panel.
        screen.findViewById(R.id.icon_pop_oilmanager).performClick();
        suggest(screen, R.id.edt_number, R.id.listview, "A2", "皖A23456");
        // Three days back takes in the stored refuel from yesterday.
        pickDay(screen, R.id.tv_start_worktime, 3);
        screen.findViewById(R.id.button_worktime_query).performClick();
        ListView records = screen.findViewById(R.id.list_window_worktime);
        waitUntil(() -> rows(records).size() == 1);
        // Each row is "liters升|date|money元"; the stored record is 80 liters yesterday for 585.6.
        assertEquals(List.of("80升|" + MileageTest.day(1) + "|585.6元"), rows(records));
        // The total label is "liters/money", with the money rounded to a whole number: 585.6
        // becomes 586.
        assertEquals("80/586", ((TextView) screen.findViewById(R.id.tv_total_worktime)).getText().toString());

        // This view opens the registration panel.
        screen.findViewById(R.id.tv_pop_oil).performClick();
        suggest(screen, R.id.edt_number_dengji, R.id.list_window_oil_dengji, "A2", "皖A23456");
        set(screen, R.id.ed_capacity, "50");
        set(screen, R.id.ed_amount, "366");
        screen.findViewById(R.id.button_tijiao).performClick();
        // The success toast appears only after the backend accepts the new refuel.
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // The query is repeated with the car and day already chosen in the query panel.
        screen.findViewById(R.id.icon_pop_oilmanager).performClick();
        screen.findViewById(R.id.button_worktime_query).performClick();
        waitUntil(() -> rows(records).size() == 2);
        // The new refuel carries today's date because the date field was left at its default, and
        // it comes second, after yesterday's record.
        assertEquals("50升|" + MileageTest.day(0) + "|366元", rows(records).get(1));
        // The totals are 80+50 = 130 liters and 585.6+366 = 951.6, which rounds to 952.
        assertEquals("130/952", ((TextView) screen.findViewById(R.id.tv_total_worktime)).getText().toString());
    }

    @Test
    public void queryAndRefuelChecks() {
        WindowOilManagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_auto);
        screen.findViewById(R.id.icon_pop_oilmanager).performClick();
        set(screen, R.id.edt_number, "皖A12345");
        screen.findViewById(R.id.button_worktime_query).performClick();
        // A plate only typed, without a suggestion tapped, is refused like an empty one.
        assertEquals("车牌号为空了!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_pop_oil).performClick();
        // Registration checks the plate, date, liters and amount in that order. Each later step
        // fills only the field the previous toast asked for.
        screen.findViewById(R.id.button_tijiao).performClick();
        assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
        suggest(screen, R.id.edt_number_dengji, R.id.list_window_oil_dengji, "A1", "皖A12345");
        set(screen, R.id.tv_date_oil, "");
        screen.findViewById(R.id.button_tijiao).performClick();
        assertEquals("请选择加油日期", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.tv_date_oil, MileageTest.day(0));
        screen.findViewById(R.id.button_tijiao).performClick();
        assertEquals("请输入加油数量", ShadowToast.getTextOfLatestToast());
        set(screen, R.id.ed_capacity, "12");
        screen.findViewById(R.id.button_tijiao).performClick();
        assertEquals("请输入加油金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refuelNeedsAChosenCar() {
        WindowOilManagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_auto);
        screen.findViewById(R.id.tv_pop_oil).performClick();
        set(screen, R.id.edt_number_dengji, "皖A12345"); // typed, no suggestion chosen
        set(screen, R.id.ed_capacity, "12");
        set(screen, R.id.ed_amount, "88");
        screen.findViewById(R.id.button_tijiao).performClick();
        // The typed plate, with liters and amount filled, is still refused because no suggestion
        // was chosen.
        assertEquals("车牌号为空了!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSuggestionsCloseTheDialog() {
        WindowOilManagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_auto);
        screen.findViewById(R.id.icon_pop_oilmanager).performClick();
        // Letting earlier requests finish first means the request that fails is the suggestion
        // request made by the typing below.
        settle();
        backend.stop();
        set(screen, R.id.edt_number, "A2");
        MileageTest.waitFramed(() -> dialogView() == null);
    }

    @Test
    public void failedOilQueryClosesTheDialog() {
        WindowOilManagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_auto);
        screen.findViewById(R.id.icon_pop_oilmanager).performClick();
        suggest(screen, R.id.edt_number, R.id.listview, "A2", "皖A23456");
        // Settling after the suggestion tap keeps its late answer from landing after the backend
        // is stopped.
        settle();
        backend.stop();
        screen.findViewById(R.id.button_worktime_query).performClick();
        // The query failure must show the network-error toast and leave no dialog.
        MileageTest.waitFramed(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogView());
    }

    @Test
    public void failedRefuelSaysSo() {
        WindowOilManagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_auto);
        screen.findViewById(R.id.tv_pop_oil).performClick();
        suggest(screen, R.id.edt_number_dengji, R.id.list_window_oil_dengji, "A2", "皖A23456");
        set(screen, R.id.ed_capacity, "50");
        set(screen, R.id.ed_amount, "366");
        // Settling lets the suggestion traffic end, so the failure hits the registration request.
        settle();
        backend.stop();
        screen.findViewById(R.id.button_tijiao).performClick();
        waitUntil(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
    }
}

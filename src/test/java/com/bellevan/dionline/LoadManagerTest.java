/*
 * Tests of the load-record screen opened from the home popup's load entry. They cover filtering
 * records by car, adding a record on the add screen and seeing it after a pull refresh, the toast
 * for an empty result, clearing the chosen car, and the add form's refusal of a missing name and
 * of a failed request. filter is the shared step: it picks a car through the chooser, confirms the
 * query and returns the list to read.
 */
package com.bellevan.dionline;

import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.activity.AddActivity;
import com.bellevan.dionline.activity.LoadMnagerActivity;
import com.canyinghao.canrefresh.CanRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Loading records: records by car and dates, and adding one. */
public class LoadManagerTest extends MenuTest {

    static ListView filter(LoadMnagerActivity screen, String plate) {
        // Picks the car through the chooser opened by the checkcar field. tv_sure then sends the
        // query, and the rows land in can_content_view.
        chooseCar(screen, R.id.checkcar, plate);
        screen.findViewById(R.id.tv_sure).performClick();
        return screen.findViewById(R.id.can_content_view);
    }

    @Test
    public void addedRecordShowsAfterRefresh() {
        LoadMnagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_loadmanager);
        ListView list = filter(screen, "皖A23456");
        // The adapter is only set once the first answer arrives, so rows are read after that.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, rows(list).size());
        // rows joins each row's texts with '|', giving plate|tonnage|time|user. The row itself is
        // the failure message.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("车牌号:  皖A23456|吨位 :  28|"));

        screen.findViewById(R.id.tv_add).performClick();
        AddActivity add = next(screen);
        chooseCar(add, R.id.add_carnum, "皖A23456");
        ((TextView) add.findViewById(R.id.mingcheng)).setText("石灰");
        ((TextView) add.findViewById(R.id.dunwei)).setText("25.5");
        // The entry time is read from the form's prefilled field before submitting. The listed
        // record shows this same text followed by ":00".
        String time = ((TextView) add.findViewById(R.id.lurutime)).getText().toString();
        add.findViewById(R.id.add_queding).performClick();
        waitUntil(() -> "新增成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());

        ((CanRefreshLayout) screen.findViewById(R.id.refresh)).autoRefresh();
        // autoRefresh starts the pull refresh. later() then idles the main looper for two seconds,
        // so refresh work that is delayed on it gets to run.
        later();
        waitUntil(() -> rows(list).size() == 2);
        // The new record is at index 0, with the tonnage 25.5 as typed and dyadmin, the login
        // name, as the person who entered it.
        assertEquals("车牌号:  皖A23456|吨位 :  25.5|录入时间 ：  " + time + ":00|录入人 ：  dyadmin", rows(list).get(0));
    }

    @Test
    public void noRecordsToastAndClearingTheCar() {
        LoadMnagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_loadmanager);
        ListView list = filter(screen, "皖B45678");
        // This car has no records, so the screen shows the empty-data toast and the list stays
        // empty.
        waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list).size());
        screen.findViewById(R.id.icon_loadmanager).performClick();
        // Clearing the chosen car puts the field back to its prompt text. The query that follows
        // has no car and lists four rows.
        screen.findViewById(R.id.delete).performClick();
        assertEquals("查找车辆", ((TextView) screen.findViewById(R.id.checkcar)).getText().toString());
        screen.findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> rows(list).size() == 4);
    }

    @Test
    public void refusedOrFailedAddKeepsTheForm() {
        LoadMnagerActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_loadmanager);
        screen.findViewById(R.id.tv_add).performClick();
        AddActivity add = next(screen);
        chooseCar(add, R.id.add_carnum, "皖A23456");
        ((TextView) add.findViewById(R.id.dunwei)).setText("25.5");
        add.findViewById(R.id.add_queding).performClick();
        // An empty material name is refused with a toast, and the form stays open.
        waitUntil(() -> "物料名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        ((TextView) add.findViewById(R.id.mingcheng)).setText("石灰");
        // Stopping the backend makes the second submit fail. The network toast appears and the
        // form still stays open.
        backend.stop();
        add.findViewById(R.id.add_queding).performClick();
        waitUntil(() -> "请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }
}

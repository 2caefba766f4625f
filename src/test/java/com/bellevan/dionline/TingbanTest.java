/*
 * Tests the stop-shift screen opened from the menu as dyadmin. search() focuses and fills the
 * search box and taps the search button, and setStop() taps a row's button and confirms the
 * dialog. rows() gives one string per list row with its texts joined by '|', so one assertion
 * covers plate, state, group and button.
 */
package com.bellevan.dionline;

import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.activity.TingbanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stop-shift: vehicles by plate with their state; setting it through the dialog. */
public class TingbanTest extends MenuTest {

    static TingbanActivity search(String key) {
        TingbanActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_tingban);
        TextView box = screen.findViewById(R.id.ed_search);
        box.requestFocus();
        shadowOf(screen).setCurrentFocus(box); // Robolectric keeps the activity's focus apart from the views'
        box.setText(key);
        screen.findViewById(R.id.tv_add).performClick();
        return screen;
    }

    /** Taps the row's 设置停班 and then 确定 in the confirmation dialog. */
    static void setStop(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.bt_tan).performClick();
        assertTrue(texts(dialogView()).startsWith("操作提示\n确定设置车辆停班状态吗？"));
        find(dialogView(), "确定").performClick();
    }

    @Test
    public void searchAndSetTheStopState() {
        TingbanActivity screen = search("A2");
        ListView list = screen.findViewById(R.id.tb_list);
        waitUntil(() -> rows(list).size() > 0);
        // The key A2 matches only 皖A23456 in the backend's data, and its state before setting is
        // 正常运营.
        assertEquals(List.of("皖A23456|正常运营|递谊物流|设置停班"), rows(list));
        setStop(list, 0);
        waitUntil(() -> rows(list).get(0).contains("已停班"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // After setting, the state names today's date from MileageTest.day(0) and the time of
        // setting; the time is matched by pattern because it is set at run time.
        assertTrue(rows(list).get(0), rows(list).get(0).matches("皖A23456\\|已停班（" + MileageTest.day(0) + " [0-9:]+起）\\|递谊物流\\|设置停班"));
    }

    @Test
    public void emptyKeyAndARefusedSetting() {
        // An empty key is refused on the screen with a toast, so no wait is needed before checking
        // it.
        TingbanActivity screen = search("");
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.ed_search)).setText("A3");
        screen.findViewById(R.id.tv_add).performClick();
        ListView list = screen.findViewById(R.id.tb_list);
        waitUntil(() -> rows(list).size() > 0);
        // 皖A34567 already starts out stopped, so setting it again is refused by the server with
        // its own toast.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("皖A34567|已停班（"));
        setStop(list, 0);
        waitUntil(() -> "该车辆已是停班状态".equals(ShadowToast.getTextOfLatestToast()));
    }
}

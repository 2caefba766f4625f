package com.bellevan.dionline;

import android.widget.EditText;
import android.widget.ListView;

import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.activity.WindowAlarmQueryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class ScratchAlarmTest extends AppTest {
    @Test
    public void j12() {
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, 0, "dyadmin", "dy123456");
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        WindowAlarmQueryActivity q = start(WindowAlarmQueryActivity.class, null);
        EditText ed = q.findViewById(R.id.edt_number);
        ListView cars = q.findViewById(R.id.listview);
        System.out.println("focus=" + ed.hasFocus());
        ed.requestFocus();
        waitUntil(() -> cars.getAdapter().getCount() > 0);
        shadowOf(cars).populateItems();
        System.out.println("CARS\n" + texts(cars));
        ed.setText("A2");
        shadowOf(cars).populateItems();
        System.out.println("FILTERED\n" + texts(cars));
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        System.out.println("picked " + ed.getText());
        q.findViewById(R.id.button_worktime_query).performClick();
        ListView list = q.findViewById(R.id.list_window_worktime);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 || ShadowToast.getLatestToast() != null);
        shadowOf(list).populateItems();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("ROWS\n" + texts(q.getWindow().getDecorView()));
    }
}

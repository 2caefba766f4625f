package com.bellevan.dionline;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellevan.dionline.activity.HomeActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the menu screens' tests: the home menu, the car choosers, lists, dialogs and date pickers. */
public abstract class MenuTest extends AppTest {

    /** Logs in, taps the centre tab and the MoreWindow entry, and returns the screen it opens. */
    static <T extends Activity> T openFromMenu(int platform, String name, String password, int entry) {
        HomeActivity home = login(platform, name, password);
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        try {
            java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("mMoreWindow");
            f.setAccessible(true);
            ((PopupWindow) f.get(home)).getContentView().findViewById(entry).performClick();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return next(home);
    }

    /** Lets the delayed work (the choosers' 1 s refresh) run. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the field that opens a car chooser, taps the car's row there and hands its result back. */
    static void chooseCar(Activity screen, int fieldId, String plate) {
        screen.findViewById(fieldId).performClick();
        Activity chooser = next(screen);
        later();
        View decor = chooser.getWindow().getDecorView();
        waitUntil(() -> find(decor, plate) != null);
        tap(find(decor, plate));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Taps a list row: its clickable item_layout, or else the ListView's item click. */
    static void tap(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getId() == R.id.item_layout) {
                c.performClick();
                return;
            }
            if (c.getParent() instanceof ListView) {
                ListView list = (ListView) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        v.performClick();
    }

    /** The visible view showing exactly this text (lists are laid out first), or null. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ListView) shadowOf((ListView) v).populateItems();
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of a list's rows, one row a line (its TextViews joined by '|'). */
    static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).trim().replace('\n', '|'));
        return rows;
    }

    static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** Opens a TimePickerView by tapping the view, sets 00:00 of the day daysBack days back and taps 确定. */
    static void pickDay(Activity screen, int viewId, int daysBack) {
        screen.findViewById(viewId).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialogView(), pickers);
        pickers.get(0).setValue(c.get(Calendar.YEAR));
        pickers.get(1).setValue(c.get(Calendar.MONTH) + 1);
        pickers.get(2).setValue(c.get(Calendar.DAY_OF_MONTH));
        for (int i = 3; i < pickers.size(); i++) pickers.get(i).setValue(0);
        find(dialogView(), "确定").performClick();
    }

    private static void collect(View v, List<NumberPicker> into) {
        if (v instanceof NumberPicker) into.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }
}

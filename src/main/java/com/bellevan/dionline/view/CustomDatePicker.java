/*
 * Builds the dialog once in the constructor from the parsed range. show() seeds the shared
 * selected array from a time clamped into the range and runs updatePickers. Each wheel change
 * writes its field into selected and runs updatePickers again, so lower wheels follow the fields
 * above them. The "确定" button formats selected, so values on hidden wheels still reach the
 * handler.
 */
package com.bellevan.dionline.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom dialog with wheels for year, month, day and (when showSpecificTime(true)) hour and
 * minute, limited to the range [startDate, endDate] given as "yyyy-MM-dd HH:mm". "确定" hands the
 * choice to the ResultHandler as "yyyy-MM-dd HH:mm"; with the time wheels hidden the time part
 * is the one of the shown time (callers then use the date part only).
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Date startTime;
    private final Date endTime;
    private final int[] start;  // year, month (1-12), day, hour, minute
    private final int[] end;
    /**
     * Same field order and units as start and end. It is the only record of the choice and is read
     * by the "确定" button.
     */
    private final int[] selected = new int[5];
    private final NumberPicker[] pickers = new NumberPicker[5];
    private final TextView[] labels = new TextView[5];
    /**
     * Stored so that updatePickers can apply it again every time it resets the wheel bounds.
     */
    private boolean canLoop = true;
    private Dialog datePickerDialog;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.startTime = parse(startDate);
        this.endTime = parse(endDate);
        // An unparsable bound or a start after the end throws; an equal start and end are
        // accepted.
        if (startTime == null || endTime == null || startTime.after(endTime)) {
            throw new IllegalArgumentException("CustomDatePicker: bad range " + startDate + " - " + endDate);
        }
        this.start = fields(startTime);
        this.end = fields(endTime);
        initDialog();
    }

    /** Reads "yyyy-MM-dd HH:mm" (extra seconds are ignored) or a bare "yyyy-MM-dd". */
    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        String text = time.trim();
        // The ParsePosition form returns null on failure instead of throwing. It reads only a
        // matching prefix, which is why trailing seconds are ignored.
        Date date = new SimpleDateFormat(FORMAT, Locale.CHINA).parse(text, new ParsePosition(0));
        if (date == null) {
            // Example: "2024-03-05" fails the first format and parses here as midnight on that
            // day.
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text, new ParsePosition(0));
        }
        return date;
    }

    private static int[] fields(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months run from 0, so 1 is added to give 1–12. Fields use the default time
        // zone.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private void initDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF2F2F2);
        TextView cancel = barButton("取消", pad);
        TextView title = new TextView(context);
        title.setText("选择时间");
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        TextView ok = barButton("确定", pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(pad, pad, pad, pad);
        String[] units = {"年", "月", "日", "时", "分"};
        for (int i = 0; i < 5; i++) {
            final int field = i;
            NumberPicker picker = new NumberPicker(context);
            // Blocks focus on the picker's text field so wheels change only by scrolling.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The year is shown as it is; the other fields are padded to two digits, for example 5
            // shows as "05".
            if (i > 0) {
                picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.format(Locale.CHINA, "%02d", value);
                    }
                });
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected[field] = newVal;
                    // A year or month change can change the day count and the bounds of every
                    // field below it, so all wheels are recomputed.
                    updatePickers();
                }
            });
            TextView unit = new TextView(context);
            unit.setText(units[i]);
            unit.setTextColor(0xFF666666);
            unit.setPadding(pad / 3, 0, pad / 2, 0);
            pickers[i] = picker;
            labels[i] = unit;
            wheels.addView(picker);
            wheels.addView(unit);
        }
        root.addView(wheels);

        datePickerDialog = new Dialog(context);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setContentView(root);
        Window window = datePickerDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: selected {2024, 3, 5, 9, 7} gives "2024-03-05 09:07".
                handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                        selected[0], selected[1], selected[2], selected[3], selected[4]));
                datePickerDialog.dismiss();
            }
        });
    }

    private TextView barButton(String text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xFF3F88E6);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        return button;
    }

    /**
     * Sets each wheel's range from the start and end of the range and the fields chosen above
     * it (year, then month, ...), moving a value that fell outside its range back inside.
     */
    private void updatePickers() {
        // atStart stays true only while every field above equals the range start; the same holds
        // for atEnd. Example range 2023-11-20 08:30 to 2024-02-10 18:00: choosing 2023 gives
        // months 11–12; choosing November then gives days 20–30. Choosing 2024 gives months 1–2;
        // February then gives days 1–10.
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 5; i++) {
            int min = atStart ? start[i] : minOf(i);
            int max = atEnd ? end[i] : maxOf(i);
            // Clamping happens before maxOf reads this field for the day count, so lower fields
            // always use already valid upper values.
            selected[i] = Math.max(min, Math.min(max, selected[i]));
            NumberPicker picker = pickers[i];
            // Setting min to 0 first keeps the new max from being set below the old min; the real
            // min is applied afterwards.
            picker.setMinValue(0);
            picker.setMaxValue(max);
            picker.setMinValue(min);
            picker.setValue(selected[i]);
            picker.setWrapSelectorWheel(canLoop);
            atStart = atStart && selected[i] == start[i];
            atEnd = atEnd && selected[i] == end[i];
        }
    }

    private int minOf(int field) {
        // Month and day start at 1; hour and minute start at 0.
        return (field == 1 || field == 2) ? 1 : 0;
    }

    private int maxOf(int field) {
        switch (field) {
            case 1:
                return 12;
            case 2:
                Calendar c = Calendar.getInstance();
                c.clear();
                // Day 1 of the selected month is used to get its length, for example 29 for
                // February 2024.
                c.set(selected[0], selected[1] - 1, 1);
                return c.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            case 4:
                return 59;
            default:
                return Integer.MAX_VALUE;
        }
    }

    /** Opens the dialog on the given time ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd"), kept within the range. */
    public void show(String time) {
        Date date = parse(time);
        // A null or unparsable time opens on the current time, which is then clamped.
        if (date == null) {
            date = new Date();
        }
        if (date.before(startTime)) {
            date = startTime;
        } else if (date.after(endTime)) {
            date = endTime;
        }
        int[] shown = fields(date);
        System.arraycopy(shown, 0, selected, 0, 5);
        updatePickers();
        datePickerDialog.show();
    }

    /** Shows (true) or hides (false) the hour and minute wheels. */
    public void showSpecificTime(boolean show) {
        // Hiding only changes visibility; selected keeps its hour and minute.
        int visibility = show ? View.VISIBLE : View.GONE;
        for (int i = 3; i < 5; i++) {
            pickers[i].setVisibility(visibility);
            labels[i].setVisibility(visibility);
        }
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setIsLoop(boolean isLoop) {
        this.canLoop = isLoop;
        for (NumberPicker picker : pickers) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }
}

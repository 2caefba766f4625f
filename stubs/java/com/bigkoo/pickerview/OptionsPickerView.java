/* Stand-in for the bigkoo "Android-PickerView" OptionsPickerView (not the original library): a
 * bottom dialog with one NumberPicker over the list given to setPicker; submit gives the chosen
 * index to OnOptionsSelectListener (options2 and options3 are 0: one column only). */
package com.bigkoo.pickerview;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each show() builds a fresh NumberPicker from the current items, so a setPicker call made after
 * build() still takes effect. Below API 29, setContentTextSize and setTextColorCenter have no
 * effect, because NumberPicker only offers those setters from API 29. The library draws its own
 * wheels and styles them on every Android version.
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private List<?> items = new ArrayList<>();
    private int selectOption;
    private int contentTextSize;
    private Integer textColorCenter;
    private boolean centerLabel = true;
    private String label = "";
    private NumberPicker picker;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public static class Builder {
        private final OptionsPickerView view;

        public Builder(Context context, OnOptionsSelectListener listener) {
            view = new OptionsPickerView(context, listener);
        }

        public Builder setSubmitText(String text) {
            view.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            view.cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            view.titleText = text;
            return this;
        }

        /** In sp. */
        public Builder setContentTextSize(int size) {
            view.contentTextSize = size;
            return this;
        }

        /** In sp. */
        public Builder setTitleSize(int size) {
            view.titleSize = size;
            return this;
        }

        public Builder setDividerColor(int color) {
            view.dividerColor = color;
            return this;
        }

        /** Only option1 is used (one column). */
        public Builder setSelectOptions(int option1, int option2) {
            view.selectOption = option1;
            return this;
        }

        public Builder setBgColor(int color) {
            view.bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            view.titleBgColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            view.titleColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            view.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            view.submitColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            view.textColorCenter = color;
            return this;
        }

        /** true: the label is shown once beside the picker; false: after every item. */
        public Builder isCenterLabel(boolean centerLabel) {
            view.centerLabel = centerLabel;
            return this;
        }

        /** Only label1 is used (one column). */
        public Builder setLabels(String label1, String label2, String label3) {
            view.label = label1 == null ? "" : label1;
            return this;
        }

        /** Colour of the mask around the dialog. */
        public Builder setBackgroundId(int color) {
            view.maskColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return view;
        }
    }

    /** The items of the column, shown with String.valueOf. */
    public void setPicker(List<?> options1Items) {
        items = options1Items == null ? new ArrayList<>() : options1Items;
    }

    @Override
    protected void fillPickers(LinearLayout row) {
        picker = null;
        if (items.isEmpty()) {
            return;
        }
        String[] shown = new String[items.size()];
        for (int i = 0; i < shown.length; i++) {
            // Each item is shown through string concatenation, which means its toString(). The
            // library instead shows getPickerViewText() for items that implement its
            // IPickerViewData interface.
            shown[i] = items.get(i) + (centerLabel ? "" : label);
        }
        picker = new NumberPicker(context);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(shown.length - 1);
        picker.setDisplayedValues(shown);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(selectOption, shown.length - 1)));
        if (Build.VERSION.SDK_INT >= 29) {
            if (contentTextSize > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            if (textColorCenter != null) {
                picker.setTextColor(textColorCenter);
            }
        }
        row.addView(picker);
        if (centerLabel && !label.isEmpty()) {
            TextView tv = new TextView(context);
            tv.setText(label);
            row.addView(tv);
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (picker != null && listener != null) {
            listener.onOptionsSelect(picker.getValue(), 0, 0, v);
        }
    }
}

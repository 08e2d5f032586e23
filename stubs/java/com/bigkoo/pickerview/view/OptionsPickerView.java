/*
 * Builds a fresh dialog on each show(): the stored selections are applied once, and moving the
 * first column refills the second from options2 and resets it to row 0.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the picker library's OptionsPickerView, which no registry here serves. Written from
 * the app's register screen (city and store pickers): a dialog with the title, a column of the
 * first-level options and a column of the chosen one's second-level options (NumberPickers);
 * "确定" reports the chosen indices to the select listener, "取消" calls the cancel listener.
 */
public class OptionsPickerView {
    private final Context context;
    private final String title;
    private final int textColor;
    private final int textSize;
    private final OnOptionsSelectListener selectListener;
    private final View.OnClickListener cancelListener;
    private List<String> options1 = Collections.emptyList();
    private List<? extends List<String>> options2 = Collections.emptyList();
    private int select1;
    private int select2;

    public OptionsPickerView(Context context, String title, int textColor, int textSize,
                             OnOptionsSelectListener selectListener, View.OnClickListener cancelListener) {
        this.context = context;
        this.title = title;
        this.textColor = textColor;
        this.textSize = textSize;
        this.selectListener = selectListener;
        this.cancelListener = cancelListener;
    }

    public void setSelectOptions(int option1, int option2) {
        select1 = option1;
        select2 = option2;
    }

    public void setPicker(List<String> options1, List<? extends List<String>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void show() {
        LinearLayout columns = new LinearLayout(context);
        NumberPicker first = addColumn(columns);
        NumberPicker second = addColumn(columns);
        fill(first, options1);
        first.setValue(select1);
        fill(second, secondLevel(first.getValue()));
        second.setValue(select2);
        first.setOnValueChangedListener((picker, oldValue, newValue) -> {
            fill(second, secondLevel(newValue));
            second.setValue(0);
        });
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(columns)
                .setPositiveButton("确定", (dialog, which) ->
                        selectListener.onOptionsSelect(first.getValue(), second.getValue(), 0, columns))
                .setNegativeButton("取消", (dialog, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(columns);
                    }
                })
                .show();
    }

    private NumberPicker addColumn(LinearLayout columns) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Below API 29 this stub ignores the text colour and size, as NumberPicker has no setters
        // for them there; the library's own wheels apply them on any version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(textColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    context.getResources().getDisplayMetrics()));
        }
        columns.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private List<String> secondLevel(int index) {
        return index < options2.size() ? options2.get(index) : Collections.emptyList();
    }

    /** Shows the items (one blank row when there are none, as a NumberPicker needs one). */
    private static void fill(NumberPicker picker, List<String> items) {
        String[] values = items.isEmpty() ? new String[] {""} : items.toArray(new String[0]);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
    }
}

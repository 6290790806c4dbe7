/*
 * Builds a horizontal year-and-quarter chooser from two NumberPickers, each followed by a text
 * label loaded from string resources. The constructor must create the pickers before laying them
 * out and attaching listeners, since both of those steps read the picker fields. A move of either
 * wheel is reported through one OnDateChangedListener callback carrying the full pair: the new
 * value of the moved wheel plus the current value of the other. Callers can also set or read the
 * year and quarter directly.
 */
package com.fr.android.parameter.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fr.android.stable.IFResourceUtil;

/**
 * 选择季度控件
 *
 */
public class QuarterPicker extends LinearLayout {
    private NumberPicker yearPicker;
    private NumberPicker quarterPicker;
    private OnDateChangedListener onDateChangedListener;
    /**
     * The year wheel spans 1900 to 2100 inclusive and the quarter wheel 1 to 4; wheel values are
     * the shown numbers themselves, not indexes.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;
    private static final int DEFAULT_START_QUARTER = 1;
    private static final int DEFAULT_END_QUARTER = 4;

    public QuarterPicker(Context context) {
        super(context);
        initWidget(context);
        initLayout(context);
        initListener();
    }

    private void initWidget(Context context) {
        // 配置年份
        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(DEFAULT_START_YEAR);
        yearPicker.setMaxValue(DEFAULT_END_YEAR);
        // Wrap-content width with match-parent height lets each picker fill the row's height while
        // taking only the width it needs.
        yearPicker.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // 配置季度
        quarterPicker = new NumberPicker(context);
        quarterPicker.setMinValue(DEFAULT_START_QUARTER);
        quarterPicker.setMaxValue(DEFAULT_END_QUARTER);
        quarterPicker.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void initLayout(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Children are added left to right as year picker, year label, quarter picker, quarter
        // label, so this call order is the on-screen order.
        addView(yearPicker);

        // 年份文字放在年份选择器后面
        TextView yearTextView = new TextView(context);
        // The label text is found by resource name at runtime through IFResourceUtil, then loaded
        // from the context; the same lookup is used for the quarter label below.
        String year = context.getString(IFResourceUtil.getStringId(context, "fr_yy"));
        yearTextView.setText(year);
        yearTextView.setGravity(Gravity.CENTER);
        yearTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(yearTextView);

        addView(quarterPicker);

        // 季度
        TextView quarterTextView = new TextView(context);
        String quarter = context.getString(IFResourceUtil.getStringId(context, "fr_quarter"));
        quarterTextView.setText(quarter);
        quarterTextView.setGravity(Gravity.CENTER);
        quarterTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(quarterTextView);
    }

    private void initListener() {
        // Each listener pairs its new value with the other wheel's current value, so the callback
        // always gets a complete date; e.g. turning the quarter from 2 to 3 while the year shows
        // 2020 reports (2020, 3).
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Nothing is reported until a listener is registered, and earlier changes are not
                // replayed.
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChange(newVal, quarterPicker.getValue());
                }
            }
        });
        quarterPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChange(yearPicker.getValue(), newVal);
                }
            }
        });
    }

    // 设置年
    public void setYear(int year) {
        if (yearPicker != null) {
            // NumberPicker.setValue does not fire OnValueChangeListener, so setting the year from
            // code never reaches onDateChangedListener.
            yearPicker.setValue(year);
        }
    }

    // 设置季
    public void setQuarter(int quarter) {
        if (quarterPicker != null) {
            quarterPicker.setValue(quarter);
        }
    }

    public int getYear() {
        // -1 stands for a missing picker; once constructed, the result lies in 1900..2100.
        return yearPicker == null ? -1 : yearPicker.getValue();
    }

    public int getQuarter() {
        return quarterPicker == null ? -1 : quarterPicker.getValue();
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    /**
     * Receives the year and the quarter (1 to 4) after either wheel moves.
     */
    public interface OnDateChangedListener {
        void onDateChange(int year, int quarter);
    }
}

/*
 * Builds a date picker from three NumberPickers, each followed by a localized label, and offers a
 * DatePicker-like API. A single listener is shared by all three pickers: any change first
 * recomputes the day range for the current year and month, then reports the date to the
 * OnDateChangedListener set in init. monthPicker stores months as 1 to 12, and getMonth and
 * updateDate convert to and from 0-based months. setShowType only hides pickers; hidden pickers
 * still keep and report their values.
 */
package com.fr.android.parameter.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fr.android.parameter.ui.widget.core.CoreDateEditor4BI;
import com.fr.android.stable.IFResourceUtil;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择器, 可按显示类型隐藏其中的滚轮(见CoreDateEditor4BI里的类型常量)。
 * 月份和DatePicker一样从0开始。
 */
public class CustomDatePicker extends LinearLayout {
    /**
     * Year range of yearPicker; years outside it cannot be shown.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private TextView yearLabel;
    private TextView monthLabel;
    private TextView dayLabel;
    private OnDateChangedListener onDateChangedListener;

    public CustomDatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = createPicker(context, DEFAULT_START_YEAR, DEFAULT_END_YEAR);
        monthPicker = createPicker(context, 1, 12);
        // 31 is only the starting maximum; updateDayRange narrows it for the chosen month.
        dayPicker = createPicker(context, 1, 31);
        yearLabel = createLabel(context, "fr_yy");
        monthLabel = createLabel(context, "fr_mm");
        dayLabel = createLabel(context, "fr_dd");
        addView(yearPicker);
        addView(yearLabel);
        addView(monthPicker);
        addView(monthLabel);
        addView(dayPicker);
        addView(dayLabel);
        initListener();
    }

    private NumberPicker createPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return picker;
    }

    private TextView createLabel(Context context, String name) {
        TextView label = new TextView(context);
        // Label text is looked up by resource name, so fr_yy, fr_mm and fr_dd must exist as string
        // resources.
        label.setText(context.getString(IFResourceUtil.getStringId(context, name)));
        label.setGravity(Gravity.CENTER);
        label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return label;
    }

    private void initListener() {
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Must run before reporting, so that the reported day falls within the new month's
                // range.
                updateDayRange();
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(CustomDatePicker.this, getYear(), getMonth(), getDayOfMonth());
                }
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);
    }

    /**
     * 日的范围跟随年月, 比如2月只有28或29天
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the year, month and day set next are used.
        calendar.clear();
        // Calendar months are 0-based, hence the minus one. For example, year 2024 with picker
        // month 2 gives Calendar month 1, February, and a maximum of 29; year 2023 gives 28.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * 没有日历视图, 只有滚轮
     */
    public void setCalendarViewShown(boolean shown) {
    }

    /**
     * 超出范围的值取最接近的有效值, 比如 init(0, -1, 0, null) 得到 1900年1月1日
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        this.onDateChangedListener = listener;
        updateDate(year, monthOfYear, dayOfMonth);
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        // Year and month are set first, and the day range is recomputed before the day is set, so
        // the day is checked against the right month's maximum.
        yearPicker.setValue(year);
        // Turns the 0-based month into the picker's 1 to 12 value; for example, 0 becomes 1 for
        // January.
        monthPicker.setValue(monthOfYear + 1);
        updateDayRange();
        dayPicker.setValue(dayOfMonth);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /**
     * 从0开始的月份
     */
    public int getMonth() {
        return monthPicker.getValue() - 1;
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }

    public void setShowType(int showType) {
        boolean showYear = true;
        boolean showMonth = true;
        boolean showDay = true;
        switch (showType) {
            case CoreDateEditor4BI.NO_DAY:
                showDay = false;
                break;
            case CoreDateEditor4BI.NO_MONTH:
                showMonth = false;
                break;
            case CoreDateEditor4BI.NO_YEAR:
                showYear = false;
                break;
            case CoreDateEditor4BI.DAY_ONLY:
                showYear = false;
                showMonth = false;
                break;
            case CoreDateEditor4BI.MONTH_ONLY:
                showYear = false;
                showDay = false;
                break;
            case CoreDateEditor4BI.YEAR_ONLY:
            // Falls through: a year-quarter type shows only the year wheel, since there is no
            // quarter wheel here.
            case CoreDateEditor4BI.YEAR_QUARTER:
                showMonth = false;
                showDay = false;
                break;
            // Unknown types show all three wheels.
            default:
                break;
        }
        setShown(yearPicker, yearLabel, showYear);
        setShown(monthPicker, monthLabel, showMonth);
        setShown(dayPicker, dayLabel, showDay);
    }

    private void setShown(NumberPicker picker, TextView label, boolean shown) {
        // GONE rather than INVISIBLE, so hidden wheels and labels take no space.
        picker.setVisibility(shown ? VISIBLE : GONE);
        label.setVisibility(shown ? VISIBLE : GONE);
    }

    public interface OnDateChangedListener {
        void onDateChanged(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}

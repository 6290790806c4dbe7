/*
 * Builds a row of two comparison-symbol wheels with a text label between them, so the row reads
 * symbol, label, symbol. Both wheels show the same entries from COMPARE_SYMBOL, so each wheel's
 * value is an index into that array rather than the symbol string. Moving either wheel reports
 * both indexes together through one OnValueChangedListener, and the setters and getters use the
 * same indexes.
 */
package com.fr.android.parameter.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fr.android.stable.IFResourceUtil;

/**
 *  用于选择比较符号（小于等于或小于）的控件
 *
 */
public class SymbolPicker extends LinearLayout {
    private static final int WEIGHT = 1;
    //  小于等于或小于的符号列表
    private static final String[] COMPARE_SYMBOL = {"≤", "<"};
    private NumberPicker leftSymbolPicker;
    private NumberPicker rightSymbolPicker;
    private OnValueChangedListener onValueChangedListener;

    public SymbolPicker(Context context) {
        super(context);
        initLayout(context);
        initListener();
    }

    private void initLayout(Context context) {
        setOrientation(HORIZONTAL);
        // 左侧符号选择
        leftSymbolPicker = new NumberPicker(context);
        // Displayed values replace the wheel's numbers, and the range 0..length-1 (here 0..1) maps
        // each position to exactly one array entry.
        leftSymbolPicker.setDisplayedValues(COMPARE_SYMBOL);
        leftSymbolPicker.setMaxValue(COMPARE_SYMBOL.length - 1);
        leftSymbolPicker.setMinValue(0);
        LayoutParams leftSymbolLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftSymbolPicker.setLayoutParams(leftSymbolLp);
        // 中间textview
        TextView textView = new TextView(context);
        String value = context.getString(IFResourceUtil.getStringId(context, "fr_value"));
        textView.setText(value);
        textView.setGravity(Gravity.CENTER);
        LayoutParams textViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(textViewLp);
        // 右侧符号选择
        rightSymbolPicker = new NumberPicker(context);
        rightSymbolPicker.setDisplayedValues(COMPARE_SYMBOL);
        rightSymbolPicker.setMaxValue(COMPARE_SYMBOL.length - 1);
        rightSymbolPicker.setMinValue(0);
        LayoutParams rightSymbolLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightSymbolPicker.setLayoutParams(rightSymbolLp);
        // Centres the three children horizontally within the row.
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Added left to right as left wheel, label, right wheel.
        addView(leftSymbolPicker);
        addView(textView);
        addView(rightSymbolPicker);
    }

    private void initListener() {
        // Each listener pairs its new index with the other wheel's current index; e.g. turning the
        // right wheel to 1 while the left sits at 0 reports (0, 1), meaning ≤ on the left and < on
        // the right.
        leftSymbolPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(newVal, rightSymbolPicker.getValue());
                }
            }
        });
        rightSymbolPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(leftSymbolPicker.getValue(), newVal);
                }
            }
        });
    }

    /**
     * Takes an index into COMPARE_SYMBOL, not a symbol; NumberPicker.setValue does not fire the
     * change listener, so no callback follows.
     */
    public void setLeftSymbol(int value) {
        if (leftSymbolPicker != null) {
            leftSymbolPicker.setValue(value);
        }
    }

    public void setRightSymbol(int value) {
        if (rightSymbolPicker != null) {
            rightSymbolPicker.setValue(value);
        }
    }

    public int getLeftSymbol() {
        // Returns index 0 or 1, or -1 if the wheel does not exist.
        return leftSymbolPicker != null ? leftSymbolPicker.getValue() : -1;
    }

    public int getRightSymbol() {
        return rightSymbolPicker != null ? rightSymbolPicker.getValue() : -1;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    public interface OnValueChangedListener {
        /**
         * Both arguments are positions in COMPARE_SYMBOL, left wheel first.
         */
        void onValueChanged(int leftIndex, int rightIndex);
    }
}

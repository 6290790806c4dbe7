/*
 * Vertical list of rows, one per option, each an icon followed by the option text. Every setter
 * except the two icon setters rebuilds all rows through refresh, so an icon change shows only at
 * the next rebuild. The value is split on the delimiter, and a row is checked when its text equals
 * one part exactly, case included.
 */
package com.fr.android.parameter.widgetattach.attachercompnent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 表单控件上直接列出的选项(单选按钮组、复选按钮组), 值中的选项显示为选中图标
 */
public class IFParaWidgetAttacherToggleEditor extends LinearLayout {

    /**
     * Never null: setItems swaps null for an empty list.
     */
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Never null; getValue returns it as stored, and nothing in this class changes it on a click.
     */
    private String value = "";
    /**
     * Never empty, because setDelimiter ignores empty input.
     */
    private String delimiter = ",";
    /**
     * Drawable ids, 0 until set.
     */
    private int checkedIcon;
    private int uncheckedIcon;
    /**
     * Kept so that each rebuilt row gets the listener again.
     */
    private View.OnClickListener clickListener;

    public IFParaWidgetAttacherToggleEditor(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCheckedIcon(int resId) {
        this.checkedIcon = resId;
    }

    public void setUncheckedIcon(int resId) {
        this.uncheckedIcon = resId;
    }

    public void setItems(ArrayList<String> items) {
        // The caller's list is kept, not copied; later changes to it appear only at the next
        // rebuild.
        this.items = items == null ? new ArrayList<String>() : items;
        refresh();
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        refresh();
    }

    public String getValue() {
        return value;
    }

    public void setDelimiter(String delimiter) {
        // Empty input keeps the current delimiter and skips the rebuild.
        if (IFStringUtils.isNotEmpty(delimiter)) {
            this.delimiter = delimiter;
            refresh();
        }
    }

    public void setClicklistener(View.OnClickListener listener) {
        this.clickListener = listener;
        // The listener goes on the container and, after the rebuild, on every row, since rows
        // built earlier hold the old one.
        setOnClickListener(listener);
        refresh();
    }

    private void refresh() {
        // Rows are rebuilt from scratch on every call, so the cost grows with the number of items.
        removeAllViews();
        // Pattern.quote makes the delimiter literal, so | or . are not read as regex. Example:
        // value "A,C" with items A, B, C checks A and C; "A, C" checks only A, since " C" is not
        // equal to "C".
        List<String> selected = Arrays.asList(value.split(Pattern.quote(delimiter)));
        Context context = getContext();
        for (String item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(context);
            int size = IFHelper.dip2px(context, IFUIConstants.PARA_ICON_WIDTH);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            icon.setImageResource(selected.contains(item) ? checkedIcon : uncheckedIcon);
            TextView text = new TextView(context);
            text.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            text.setText(item);
            row.addView(icon);
            row.addView(text);
            // The option text is stored as the tag, so the listener can read which option the
            // clicked row shows.
            row.setTag(item);
            row.setOnClickListener(clickListener);
            addView(row);
        }
    }
}

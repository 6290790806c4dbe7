/*
 * Compact search bar holding only a fixed-size text field and cancel text side by side, with no
 * placeholder and no view switching. It reuses the parent's text watcher and delay timer.
 * Filtering, focus changes and exit are forwarded to an OnSearchListener set after construction;
 * until one is set, those events are dropped.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public abstract class IFSearchToolBar4Pad extends IFSearchToolBar {

    /**
     * Stays null until setOnSearchListener is called; every use checks for null.
     */
    private OnSearchListener onSearchListener;

    interface OnSearchListener {

        void onFilterData(String filterStr);

        void onFocusChange(View view, boolean hasFocus);

        void onExitSearch();

    }

    public IFSearchToolBar4Pad(Context context) {
        super(context);
    }

    /**
     * Creates only the text field and cancel button; the parent's placeholder and editing row are
     * never built, so later steps must not touch them.
     */
    @Override
    protected void initWidget(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setLayoutParams(new LayoutParams(IFHelper.dip2px(context, 204), IFHelper.dip2px(context, 28)));
        cancelButton = new TextView(context);
        cancelButton.setLayoutParams(new LayoutParams(IFHelper.dip2px(context, 64), IFHelper.dip2px(context, 28)));
        cancelButton.setText(IFAppConstants.CANCEL);
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        cancelButton.setGravity(Gravity.CENTER);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    @Override
    protected void initLayout(Context context) {
        addView(editText);
        addView(cancelButton);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    /**
     * Replaces the parent version, which sets a click listener on the placeholder this variant
     * never creates; only cancel gets a listener.
     */
    @Override
    protected void initTextViewClickListener() {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
                editText.clearFocus();
                onExitSearch();
            }
        });
    }

    /**
     * Same as the parent's exit without the view switch; clearing the text still fires the text
     * watcher and so filterData.
     */
    @Override
    public void exitSearch() {
        editText.setText("");
        editText.clearFocus();
        onExitSearch();
    }

    @Override
    protected void filterData(String text) {
        if (onSearchListener != null) {
            onSearchListener.onFilterData(text);
        }
    }

    /**
     * Keeps the parent's input method call on gaining focus, then notifies the listener of every
     * focus change.
     */
    @Override
    protected void onFocusChange(View view, boolean b) {
        super.onFocusChange(view, b);
        if (onSearchListener != null) {
            onSearchListener.onFocusChange(view, b);
        }
    }

    @Override
    protected void onExitSearch() {
        if (onSearchListener != null) {
            onSearchListener.onExitSearch();
        }
    }
}

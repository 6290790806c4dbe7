/*
 * A 100 by 28 dp row made of a square check icon and a label that flips its checked state when
 * tapped. setChecked updates the icon and notifies the optional listener, whether the change comes
 * from a tap or from code. setEnable only blocks taps and changes the label colour, so setChecked
 * still works while the box is disabled.
 */
package com.fr.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.base.IFSingleTabListener;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFRectCheckbox extends LinearLayout {

    /**
     * The overall width in dp; at density 2.0 it is 200 px.
     */
    public final static int TOTAL_WIDTH = 100;
    public final static int ICON_SIZE = 20;

    private ImageView checkbox;
    private TextView label;
    private boolean isChecked = false;
    private IFSingleTabListener listener;
    private boolean enable = true;
    public IFRectCheckbox(Context context) {
        super(context);
        initViewContent();
        initEvents();
    }

    public IFRectCheckbox(Context context, AttributeSet attrs) {
        super(context,attrs);
        initViewContent();
        initEvents();
    }

    public IFRectCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewContent();
        initEvents();
    }

    public IFRectCheckbox(Context context,IFSingleTabListener listener) {
        super(context);
        this.listener = listener;
        initViewContent();
        initEvents();
    }

    private void initViewContent() {

        this.setLayoutParams(new LayoutParams(IFHelper.dip2px(getContext(), TOTAL_WIDTH),
                IFHelper.dip2px(getContext(), 28)));
        this.setGravity(Gravity.CENTER_VERTICAL);
        checkbox = new ImageView(getContext());
        // The icon is 20 dp wide and fills the 28 dp height; 8 dp of top and 3 dp of bottom
        // padding leave 17 dp for the image.
        checkbox.setLayoutParams(new LayoutParams(IFHelper.dip2px(getContext(), ICON_SIZE),
                LayoutParams.MATCH_PARENT));
        checkbox.setPadding(0, IFHelper.dip2px(getContext(),8), 0, IFHelper.dip2px(getContext(), 3));
        // isChecked is still false at this point, so every constructor starts with the unchecked
        // drawable.
        refreshIcon();
        addView(checkbox);

        label = new TextView(getContext());
        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(IFHelper.dip2px(getContext(),10), 0, 0, 0);
        label.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        label.setTextSize(15);
        addView(label);
    }

    private void initEvents() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the box is disabled.
                if(enable) {
                    setChecked(!isChecked);
                }
            }
        });
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * 设置文本内容
     * @param text
     */
    public void setText(String text){
    	if(label != null) {
    		label.setText(text);
    	}
    }
    /**
     * 设置文本内容
     * @param label
     */
    public void setLabel(String label){
    	setText(label);
    }

    public void setChecked(boolean isChecked) {
        // The listener fires even when the value does not change, e.g. setChecked(true) on a box
        // that is already checked.
        this.isChecked = isChecked;
        refreshIcon();
        if (listener != null) {
            listener.singleTab();
        }
    }

    private void refreshIcon() {
        if (checkbox != null) {
            // Picks the checked or unchecked drawable by name for the current state.
            checkbox.setImageResource(IFResourceUtil.getDrawableId(getContext(), isChecked ? "fr_icon_check_rect" : "fr_icon_uncheck_rect"));
        }
    }

    public void setListener(IFSingleTabListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        // isChecked and the icon stay as they are; only the label colour and tap handling follow
        // enable.
        this.enable = enable;
        if(label != null) {
            label.setTextColor(enable ? IFUIConstants.TEXT_COLOR_DARK : IFUIConstants.TEXT_COLOR_LIGHT);
        }
    }
}

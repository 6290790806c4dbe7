/*
 * Builds in code a centered white panel, 540 by 620 dp, made of a 44 dp top bar and a list below
 * it. The bar holds a left-aligned close label and a centered title, each with a localized string
 * looked up by resource name. The owning activity supplies the list adapter and the close handler
 * through the two setters. Until it does, the list is empty and tapping close does nothing.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * Basic Device UI on Pad.
 *
 */
public class IFDeviceUI4Pad extends RelativeLayout {
    // Layout Setting
    private LinearLayout layout;
    private RelativeLayout topTool;

    private ListView device;
    private TextView close;
    private TextView title;

    public IFDeviceUI4Pad(Context context) {
        super(context);
        topTool = new RelativeLayout(context);
        device = new ListView(context);
        close = new TextView(context);
        title = new TextView(context);

        layout = new LinearLayout(context);

        String closeStr = context.getString(IFResourceUtil.getStringId(context, "fr_close"));
        close.setText(closeStr);
        close.setGravity(Gravity.CENTER);
        close.setTextSize(17);
        close.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // For RelativeLayout rules, -1 is the value of RelativeLayout.TRUE, marking a verb rule
        // such as ALIGN_PARENT_LEFT as set rather than naming a sibling id.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        closeParams.setMargins(IFHelper.dip2px(context, 15), 0, 0, 0);
        close.setLayoutParams(closeParams);

        String deviceManagement = context.getString(IFResourceUtil.getStringId(context, "fr_device_management"));
        title.setText(deviceManagement);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centers the title across the whole bar, independent of the close label's width.
        titleParams.addRule(CENTER_IN_PARENT, -1);
        title.setLayoutParams(titleParams);
        
        
        // LinearLayout params are used because topTool's parent is the vertical LinearLayout
        // layout, not this view. The 44 dp height fixes the bar size.
        LinearLayout.LayoutParams toolParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 44));
        topTool.setLayoutParams(toolParams);

        topTool.addView(close);
        topTool.addView(title);

        
        // The list comes after the 44 dp bar in the vertical layout, so its match-parent height
        // fills the rest of the 620 dp panel.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        device.setLayoutParams(listParams);
        
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(topTool);
        layout.addView(device);

        // Fixed 540 by 620 dp panel centered in this full-size view. The area around it shows this
        // view's own background, which the activity sets.
        LayoutParams layoutParams = new LayoutParams(IFHelper.dip2px(context, 540),IFHelper.dip2px(context, 620));
        layoutParams.addRule(CENTER_IN_PARENT,-1);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(layoutParams);

        addView(layout);
    }

    /**
     * Hands the adapter to the inner ListView. The list shows no rows until this is called.
     */
    public void setListAdapter(ListAdapter adapter) {
        device.setAdapter(adapter);
    }

    /**
     * Only the close label gets the listener; the title stays non-clickable.
     */
    public void setOnCloseClick(OnClickListener ok) {
        close.setOnClickListener(ok);
    }
}

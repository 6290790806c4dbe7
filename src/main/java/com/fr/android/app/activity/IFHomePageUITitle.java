/*
 * Home page title bar. A left group holds an icon, a return label and a close label, and a
 * centered single-line title is cut with an ellipsis. The icon and the return label share one
 * listener set through setOnToMainClickListener, and setToMainPerformClick fires it from code. The
 * close label shows only when IFContextManager reports at least two drilled levels, and tapping it
 * asks IFContextManager to clean drilled activities. setHomeMode hides both labels, leaving only
 * the icon.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

/**
 *  homepage标题栏
 */
public class IFHomePageUITitle extends RelativeLayout {

    private ImageView toMain;
    private TextView title;
    private TextView back;
    private TextView close;

    public IFHomePageUITitle(Context context) {
        super(context);

        // Must run first, because the rest of the constructor sets properties on toMain, title,
        // back and close, which initButtons creates.
        initButtons(context);
        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The left group is 150 by 40 dp and vertically centered at the left edge. The title area
        // is 500 by 50 dp and centered in the bar.
        LayoutParams leftPara = new LayoutParams(IFHelper.dip2px(context, 150), IFHelper.dip2px(context, 40));
        LayoutParams centerPara = new LayoutParams(IFHelper.dip2px(context, 500), IFHelper.dip2px(context, 50));
        leftPara.addRule(ALIGN_PARENT_LEFT, -1);
        centerPara.addRule(CENTER_IN_PARENT, -1);

        leftPara.addRule(CENTER_VERTICAL, -1);

        // These RelativeLayout params go to a child of the LinearLayout backLayout, which keeps
        // only their size and margins: 25 dp wide and full group height.
        toMain.setLayoutParams(new LayoutParams(IFHelper.dip2px(context, 25), ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding of 7 dp on the left, top and bottom shrinks the drawn icon inside its 25 dp
        // slot.
        toMain.setPadding(IFHelper.dip2px(context, 7), IFHelper.dip2px(context, 7), 0, IFHelper.dip2px(context, 7));
        backLayout.setLayoutParams(leftPara);
        title.setLayoutParams(centerPara);

        toMain.setImageResource(IFResourceUtil.getDrawableId(context, "icon_contents_normal"));

        title.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // Single line plus END ellipsize makes a title wider than 500 dp end in an ellipsis
        // instead of wrapping.
        title.setSingleLine();

        title.setEllipsize(TextUtils.TruncateAt.END);


        backLayout.addView(toMain);
        backLayout.addView(back);
        backLayout.addView(close);

        addView(backLayout);
        addView(title);
    }

    private void initButtons(Context context) {
        toMain = new ImageView(context);
        title = new TextView(context);
        back = new TextView(context);
        back.setTextSize(17);
        back.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(IFHelper.dip2px(context, 7), 0, 0, 0);
        String returnStr = context.getString(IFResourceUtil.getStringId(context, "fr_return"));
        back.setText(returnStr);
        back.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        close = new TextView(context);
        close.setTextSize(17);
        close.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        close.setGravity(Gravity.CENTER_VERTICAL);
        close.setPadding(IFHelper.dip2px(context, 7), 0, 0, 0);
        String closeStr = context.getString(IFResourceUtil.getStringId(context, "fr_close"));
        close.setText(closeStr);
        // Checked once when the bar is built. With a drilled count of 0 or 1 the label is hidden;
        // at 2 or more it shows. Later count changes do not update it.
        if (IFContextManager.getDrilledNum() < 2) {
            close.setVisibility(View.GONE);
        }
        close.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IFContextManager.cleanDrilledActivity();
            }
        });
    }

    protected void setText(String text) {
        title.setText(text);
    }

    /**
     * The same listener is set on both views, so tapping the icon or the return text has the same
     * effect.
     */
    protected void setOnToMainClickListener(OnClickListener listener) {
        toMain.setOnClickListener(listener);
        back.setOnClickListener(listener);
    }

    /**
     * Fires the icon's listener from code. Until setOnToMainClickListener has set one, no handler
     * runs.
     */
    protected void setToMainPerformClick() {
        toMain.performClick();
    }

    /**
     * Replaces the icon image set in the constructor with the given drawable id.
     */
    protected void setLeftResource(int id) {
        toMain.setImageResource(id);
    }

    /**
     * Hides the return and close labels whatever the drilled count, leaving only the icon on the
     * left.
     */
    public void setHomeMode() {
        back.setVisibility(GONE);
        close.setVisibility(GONE);
    }
}

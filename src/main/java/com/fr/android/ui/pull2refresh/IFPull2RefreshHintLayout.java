/*
 * Builds the hint shown while a refresh is pulled or running: a centred row holding an icon and a
 * short gray text inside an inner layout. setHintType picks the icon and text for each stage and
 * makes the layout visible again, and the container that reports pull state calls it.
 * setUseSmallHeight shrinks the inner layout to the height used on phones that are not in
 * portrait.
 */
package com.fr.android.ui.pull2refresh;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;

public class IFPull2RefreshHintLayout extends LinearLayout {

    private LinearLayout innerLayout;
    private ImageView icon;
    private TextView hintText;

    /**
     * NORMAL prompts the user to pull, OK prompts them to release, WAITING is shown during a
     * refresh, and SUCCESS and FAILED are shown after it.
     */
    public enum HintType{
        SUCCESS,
        WAITING,
        NORMAL,
        OK,
        FAILED
    }

    public IFPull2RefreshHintLayout(Context context) {
        super(context);
        initHint(context);
    }

    private void initHint(Context context) {
        int iconSize = 25, textSize = 11, padding = 4;
        innerLayout = new LinearLayout(this.getContext());
        // Phones that are not in portrait get 75 dip; tablets and portrait phones get 150 dip.
        if (!IFContextManager.isPad() && IFDeviceUtils.getCurrentOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            innerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 75)));
        } else {
            innerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 150)));
        }
        innerLayout.setGravity(Gravity.CENTER);
        int dipIconSize = IFHelper.dip2px(context, iconSize);
        int dipPadding = IFHelper.dip2px(context, padding);
        icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(dipIconSize, dipIconSize));
        icon.setPadding(dipPadding, dipPadding, dipPadding, dipPadding);
        innerLayout.addView(icon);
        hintText = new TextView(context);
        // The text is given the icon's height and centred gravity so that both sit on the same
        // line.
        hintText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dipIconSize));
        hintText.setTextColor(Color.GRAY);
        hintText.setGravity(Gravity.CENTER);
        // setTextSize with a single argument uses scaled pixels, so this is 11 sp.
        hintText.setTextSize(textSize);
        innerLayout.addView(hintText);
        addView(innerLayout);

    }

    public void setHintType(HintType type) {
        // The container can set this layout to GONE when a pull is released, so each new hint must
        // make it visible again.
        this.setVisibility(VISIBLE);
        String str;
        switch (type) {
            case SUCCESS:
                // On success a plain white drawable replaces the icon and the text is cleared, so
                // nothing readable is shown.
                icon.setImageDrawable(new ColorDrawable(Color.WHITE));
                hintText.setText("");
                break;
            case WAITING:
                // framework drawable resource id
                icon.setImageResource(17301599);
                str = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_refreshing"));
                hintText.setText(str);
                break;
            case NORMAL:
                icon.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_refresh"));
                str = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_pull_refresh"));
                hintText.setText(str);
                break;
            case OK:
                icon.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_release_refresh"));
                str = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_release_refresh"));
                hintText.setText(str);
                break;
            case FAILED:
                icon.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_refresh_failed"));
                str = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_refresh_failed"));
                hintText.setText(str);
                break;
        }

    }

    /**
     * This only works after initHint has built innerLayout; the null check guards any call made
     * before that.
     */
    public void setUseSmallHeight() {
        if (innerLayout != null) {
            innerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 75)));
        }
    }
}

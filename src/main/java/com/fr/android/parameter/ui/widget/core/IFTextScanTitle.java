/*
 * A title bar for the scan screen. It has a back icon pinned to the left and vertically centered,
 * and a centered single-line title loaded from the "fr_QR_Bar_code" string resource and ellipsized
 * at the end. Tapping the title calls onBackPressed on the hosting context. The back icon has no
 * click listener of its own.
 */
package com.fr.android.parameter.ui.widget.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFTextScanTitle extends RelativeLayout {
    private TextView title;
    private ImageView back;

    public IFTextScanTitle(final Context context) {
        super(context);
        back = new ImageView(context);
        back.setImageResource(IFResourceUtil.getDrawableId(context, "icon_leftblue_normal"));
        // The icon is 50×40dp with 9dp of top and bottom padding.
        LayoutParams backParams = new LayoutParams(IFHelper.dip2px(context, 50), IFHelper.dip2px(context, 40));
        int top_bottom = IFHelper.dip2px(context, 9);
        back.setPadding(0, top_bottom, 0, top_bottom);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        back.setLayoutParams(backParams);


        title = new TextView(context);
        String QRBarCode = context.getString(IFResourceUtil.getStringId(context, "fr_QR_Bar_code"));
        title.setText(QRBarCode);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        title.setTextSize(18);
        // The title spans the full width and is added after the icon, so it lies above it and
        // takes taps across the whole bar.
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 50));
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        title.setLayoutParams(titleParams);

        addView(back);
        addView(title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the context to be an Activity; any other context throws
                // ClassCastException.
                if (context != null) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }
}

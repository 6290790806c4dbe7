/*
 * Builds one settings row from an IFBaseItemSetting: a full-width TextView that shows the title
 * and carries the item's click listener. The TextView sits inside a vertical layout that is 1 dp
 * taller than the text.
 */
package com.fr.android.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFBaseItemSetting;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFAppSettingItem extends LinearLayout {
    private static final int HEIGHT = 45;

    /**
     * Translucent white with alpha 110 of 255, applied only to the text view.
     */
    private static final int BACKGROUND_COLOR = Color.argb(110, 255, 255, 255);

    public IFAppSettingItem(Context context,
                            IFBaseItemSetting baseItemSetting) {
        super(context);
        initWithTitle(baseItemSetting);
    }

    private void initWithTitle(IFBaseItemSetting baseItemSetting) {
        if (baseItemSetting == null) {
            return;
        }
        String title = baseItemSetting.getTitle();
        View.OnClickListener li = baseItemSetting.getBaseListener();
        // A null setting, or one with neither a title nor a listener, leaves this layout empty,
        // with no children and default layout params.
        if (IFStringUtils.isEmpty(title) && li == null) {
            return;
        }

        int height = IFHelper.dip2px(getContext(), HEIGHT);
        if (IFStringUtils.isEmpty(title)) {
            // An untitled row that still has a listener gets half the height. For example, if
            // dip2px gives 90 px, the text is 45 px tall and the layout adds 1 dp to that.
            height = height >> 1;
        }

        TextView tv = new TextView(getContext());
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        tv.setLayoutParams(lp);
        tv.setText(title);
        tv.setPadding(IFHelper.dip2px(getContext(), 15), 0, 0, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(17);
        tv.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        tv.setBackgroundColor(BACKGROUND_COLOR);
        tv.setOnClickListener(li);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height
                + IFHelper.dip2px(getContext(), 1));
        this.setLayoutParams(ll);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.addView(tv);
    }

}

/*
 * Lays out the pad home page as a vertical layout with the pad background and one full-size
 * FrameLayout carrying CONTENT_ID, into which fragments are placed.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.stable.IFResourceUtil;

/**
 * pad主页的布局, 三个fragment叠放在id为810的容器中
 */
public class IFMainPageUI4Pad extends LinearLayout {

    /**
     * IFMainPage4Pad切换fragment用的容器id
     */
    public static final int CONTENT_ID = 810;

    public IFMainPageUI4Pad(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "fr_body_background_pad"));

        FrameLayout content = new FrameLayout(context);
        // Fragment transactions find the container by this fixed id, so no other view in the same
        // hierarchy may use it.
        content.setId(CONTENT_ID);
        content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content);
    }
}

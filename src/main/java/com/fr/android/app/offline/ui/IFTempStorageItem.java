/*
 * Grid cell for a stored entry: a FrameLayout stacking, in this order, a padded image on a
 * translucent dark background, an error mark at the top right, a selection dot, and a
 * bottom-aligned single-line white title. The cell size comes from the screen width, with four
 * columns on tablets and two otherwise, and a height of three quarters of the width. setInEdit
 * shows or hides the dot, setChoosen swaps its selected and unselected drawables, and setError
 * toggles the error mark.
 */
package com.fr.android.app.offline.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.app.offline.widget.IFNoticeIcon;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;

public class IFTempStorageItem extends FrameLayout {
    /**
     * Dot size in dp; once converted to pixels in dotSize, it also sets the paddings in
     * initLayout.
     */
    public static final int DOT_SIZE = 20;
    private int dotSize;
    private int itemWidth;
    private int itemHeight;
    private ImageView dot;
    private ImageView itemImg;
    private TextView text;
    private IFNoticeIcon errorMark;
    public static final int TEXT_SIZE = 20;
    /**
     * Dark gray with alpha 80 of 255.
     */
    public static final int BACKGROUND_COLOR = Color.argb(80,30,30,30);
    public static final int SIZE = 15;
    public static final int ERROR_SIZE = 45;
    public static final int PADDING = 10;
    //数字三
    public static final int INTTHREE = 3;
    //数字四
    public static final int FOUR = 4;

    public IFTempStorageItem(Context context) {
        super(context);
        initParas(context);
        initLayout(context);
    }

    private void initParas(Context context) {
        if (IFContextManager.isPad()) {
            // The screen width minus three paddings, split into columns. Example: on a 1080 px
            // screen, with the padding converting to 30 px, this gives (1080 - 90) / 4 = 247 on a
            // tablet and (1080 - 90) / 2 = 495 on a phone; a width of 495 gives a height of 495 *
            // 3 / 4 = 371.
            itemWidth = (IFDeviceUtils.getScreenWidth(context) - IFHelper.dip2px(context, PADDING) * INTTHREE) / FOUR;
        } else {
            itemWidth = (IFDeviceUtils.getScreenWidth(context) - IFHelper.dip2px(context, PADDING) * INTTHREE) / 2;
        }
        itemHeight = itemWidth * 3 / 4;
        dotSize = IFHelper.dip2px(context, DOT_SIZE);
    }

    private void initLayout(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        // Half a dot of padding on the top and sides, and none at the bottom; a dotSize of 60
        // gives 30.
        ll.setPadding(dotSize >> 1, dotSize >> 1, dotSize >> 1, 0);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // A quarter dot of padding on the top and sides and a full dot at the bottom; a dotSize of
        // 60 gives 15 and 60.
        frameLayout.setPadding(dotSize >> 2, dotSize >> 2, dotSize >> 2, dotSize);
        frameLayout.setBackgroundColor(BACKGROUND_COLOR);

        itemImg = new ImageView(context);
        itemImg.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameLayout.addView(itemImg);
        ll.addView(frameLayout);
        // Children added later draw over earlier ones, so the order of the addView calls sets the
        // stacking.
        addView(ll);

        LinearLayout llError = new LinearLayout(context);
        llError.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        llError.setGravity(Gravity.TOP | Gravity.RIGHT);
        llError.setPadding(0, dotSize >> 1, dotSize >> 1, 0);
        errorMark = new IFNoticeIcon(context);
        errorMark.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, ERROR_SIZE),
                IFHelper.dip2px(context, ERROR_SIZE)));
        // Hidden until setError runs.
        errorMark.setVisibility(GONE);

        llError.addView(errorMark);
        addView(llError);

        dot = new ImageView(context);
        dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
        dot.setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "fr_pic_unselected"));
        // Hidden until setInEdit(true) is called.
        dot.setVisibility(GONE);
        addView(dot);

        LinearLayout llText = new LinearLayout(context);
        // As tall as the cell, so the bottom gravity puts the title at the cell's lower edge.
        llText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        llText.setGravity(Gravity.BOTTOM);
        text = new TextView(context);
        text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                IFHelper.dip2px(context, TEXT_SIZE)));
        text.setTextColor(Color.WHITE);
        text.setTextSize(SIZE);

        text.setPadding(dotSize >> 1, 0, dotSize >> 1, 0);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);

        text.setGravity(Gravity.CENTER);

        llText.addView(text);
        addView(llText);
    }

    public void setInEdit(boolean isInEdit) {
        if (dot == null) {
            return;
        }
        if (isInEdit) {
            dot.setVisibility(View.VISIBLE);
        } else {
            dot.setVisibility(View.GONE);
        }
    }

    public void setChoosen(boolean isChoosen) {
        if (dot == null) {
            return;
        }
        if (isChoosen) {
            // The drawable is looked up by resource name on each call.
            dot.setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "fr_pic_selected"));
        } else {
            dot.setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "fr_pic_unselected"));
        }
    }

    public void setText(String info) {
        if (text != null) {
            text.setText(info);
        }
    }

    public void setItemImg(int drawableId) {
        if (itemImg != null) {
            itemImg.setBackgroundResource(drawableId);
        }
    }

    public void setItemImg(Drawable drawable) {
        if (itemImg != null) {
            itemImg.setBackgroundDrawable(drawable);
        }
    }

    public void setError(boolean error) {
        if (errorMark == null) {
            return;
        }
        if (error) {
            // Uses IFNoticeIcon's own setVisible and setInvisible, not the GONE visibility set
            // when the mark was created.
            errorMark.setVisible();
        } else {
            errorMark.setInvisible();
        }
    }
}

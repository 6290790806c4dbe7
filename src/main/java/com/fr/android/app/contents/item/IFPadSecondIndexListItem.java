/*
 * A tablet second-level list cell: a circular image with a white border above a single-line
 * caption of the same width. The constructor builds the layout first, then the child views, then
 * adds them; the setters check that the children exist before acting. setSelected enlarges the
 * image and plays a short grow animation. Deselecting restores the original size and border.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.CircleImageView;

/**
 * pad 二级列表item
 */
public class IFPadSecondIndexListItem extends LinearLayout {

    private static final int IMAGE_SIZE = 90;
    /**
     * The animation scales from 83% to 100% of the enlarged size, pivoting on the image centre.
     */
    private static final float FROM_RATIO = 0.83F;
    private static final float TO_RATIO = 1.0F;
    /**
     * Side of the selected image relative to IMAGE_SIZE.
     */
    private static final double SIZE_RATIO = 1.1;
    private static final float PIVOT_VALUE = 0.5F;
    private static final int DURATION_MILLIS = 200;
    private CircleImageView itemImage;
    private TextView itemText;

    public IFPadSecondIndexListItem(Context context) {
        super(context);
        initBaseLayout();
        initViewContent();
        initViewLayout();
    }

    private void initBaseLayout() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void initViewContent() {
        int itemSize = IFHelper.dip2px(getContext(), IMAGE_SIZE);

        itemImage = new CircleImageView(getContext());
        itemImage.setBorderColor(Color.WHITE);
        itemImage.setBorderWidth(IFHelper.dip2px(getContext(), 6));
        itemImage.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));

        itemText = new TextView(getContext());
        // The caption width equals the image side, so long names are cut with an ellipsis at that
        // width.
        itemText.setLayoutParams(new LinearLayout.LayoutParams(itemSize, LayoutParams.WRAP_CONTENT));
        itemText.setGravity(Gravity.CENTER_HORIZONTAL);
        itemText.setPadding(0, IFHelper.dip2px(getContext(), 6), 0, 0);
        itemText.setTextSize(15f);
        itemText.setSingleLine();
        itemText.setEllipsize(TextUtils.TruncateAt.END);
        itemText.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
    }

    private void initViewLayout() {
        this.addView(itemImage);
        this.addView(itemText);
    }

    public void setText(String text) {
        if (itemText != null) {
            itemText.setText(text);
        }
    }

    /**
     * Three overloads accept a drawable, a resource id or a loaded bitmap. Each does nothing
     * before itemImage exists.
     */
    public void setIcon(Drawable drawable) {
        if (itemImage != null) {
            itemImage.setImageDrawable(drawable);
        }
    }

    public void setIcon(int resID){
        if(itemImage != null){
            itemImage.setImageResource(resID);
        }
    }

    public void setIcon(Bitmap bitmap){
        if(itemImage != null){
            itemImage.setImageDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Updates are not shown on this cell, so the call does nothing.
     */
    public void setUpdated(boolean isUpdated) {
        return;
    }

    /**
     * 点击item选中、取消选中动画
     */
    public void setSelected(boolean selected) {
        if (itemImage == null) {
            return;
        }

        // Replaces View.setSelected without calling super, so the view's own selected state is
        // left unchanged.
        int itemSize = IFHelper.dip2px(getContext(), IMAGE_SIZE);

        if (selected){
            itemImage.setBorderWidth(IFHelper.dip2px(getContext(), 0));
            // If dip2px gives 180 px for 90, the selected side is (int)(180 × 1.1) = 198 px with
            // no border. The animation starts at 0.83 × 198 ≈ 164 px and grows to 198 px over 200
            // ms.
            itemImage.setLayoutParams(new LinearLayout.LayoutParams((int)(itemSize * SIZE_RATIO), (int)(itemSize * SIZE_RATIO)));
            ScaleAnimation scaleAnim = new ScaleAnimation(FROM_RATIO, TO_RATIO, FROM_RATIO, TO_RATIO,
                    ScaleAnimation.RELATIVE_TO_SELF, PIVOT_VALUE, ScaleAnimation.RELATIVE_TO_SELF, PIVOT_VALUE);
            scaleAnim.setDuration(DURATION_MILLIS);
            // The transform is dropped when the animation ends; the new layout size is what
            // remains.
            scaleAnim.setFillAfter(false);
            itemImage.setAnimation(scaleAnim);
            scaleAnim.start();
        }else {
            // Deselecting restores the base size and border, with no animation.
            itemImage.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            itemImage.setBorderWidth(IFHelper.dip2px(getContext(), 6));
        }
    }

}

/*
 * Adds a left-hand check box to a contents row for lists whose rows can be selected. It overrides
 * both construction hooks: initViewContent builds the hidden check box container after the base
 * views, and initViewLayout adds that container before calling super, so the box sits left of the
 * cover. setInEdit shows or hides the box, and setSelected swaps its image.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

/**
 * 收藏夹(和离线暂存)的一行, 编辑时左边显示选择框
 */
public class IFContentsCollectionItem extends IFContentsBaseItem {

    private static final int CHECK_BOX_SIZE = 22;
    private static final int CHECK_BOX_PADDING = 10;

    public IFContentsCollectionItem(Context context) {
        super(context);
    }

    @Override
    protected void initViewContent() {
        super.initViewContent();

        int padding = IFHelper.dip2px(getContext(), CHECK_BOX_PADDING);
        checkBoxLayout = new LinearLayout(getContext());
        checkBoxLayout.setGravity(Gravity.CENTER);
        checkBoxLayout.setPadding(padding, 0, 0, 0);
        checkBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Hidden until setInEdit(true), so outside edit mode the row looks like a base row.
        checkBoxLayout.setVisibility(GONE);

        int size = IFHelper.dip2px(getContext(), CHECK_BOX_SIZE);
        checkBox = new ImageView(getContext());
        checkBox.setScaleType(ImageView.ScaleType.FIT_XY);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // Starts with the unticked image. Drawable ids are looked up by name at runtime through
        // IFResourceUtil.
        checkBox.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_unselected"));
    }

    @Override
    protected void initViewLayout() {
        checkBoxLayout.addView(checkBox);
        addView(checkBoxLayout);
        // super runs last so the check box container is the row's first child, on the far left.
        super.initViewLayout();
    }

    public void setOnCheckBoxClicked(View.OnClickListener listener) {
        if (checkBoxLayout != null) {
            // The listener goes on the container rather than the image, so taps on the padding
            // around the box also count.
            checkBoxLayout.setOnClickListener(listener);
        }
    }

    /**
     * 编辑时显示选择框
     */
    public void setInEdit(boolean isInEdit) {
        if (checkBoxLayout != null) {
            checkBoxLayout.setVisibility(isInEdit ? VISIBLE : GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Keeps the View's own selected state in step and swaps the box image on every call.
        super.setSelected(selected);
        if (checkBox != null) {
            checkBox.setImageResource(IFResourceUtil.getDrawableId(getContext(), selected ? "fr_selected" : "fr_unselected"));
        }
    }

    public void setIcon(Drawable drawable) {
        if (coverView != null) {
            coverView.setImageDrawable(drawable);
        }
    }

    public void setIcon(int resId) {
        if (coverView != null) {
            coverView.setImageResource(resId);
        }
    }
}

/*
 * Builds a picture tile as a FrameLayout holding two ImageViews: a center-cropped picture that
 * fills the tile, and a small mark pinned to the top-right corner that starts with the
 * "multi_unselect" drawable. Both views are exposed through getters, so callers set the picture
 * and change the mark themselves.
 */
package com.fr.android.write;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

/**
 * A picture tile of the picture chooser, with a tick mark in its corner.
 */
public class PictureGridItem extends FrameLayout {

    /**
     * Size of the corner mark in dp; dip2px turns it into pixels so the mark keeps its physical
     * size on every screen density.
     */
    private static final int MARK_SIZE = 24;

    private ImageView imageView;
    private ImageView isSelectedView;

    public PictureGridItem(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The picture is added first so that the mark, added after it, is drawn on top.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        isSelectedView = new ImageView(context);
        isSelectedView.setImageResource(IFResourceUtil.getDrawableId(context, "multi_unselect"));
        int size = IFHelper.dip2px(context, MARK_SIZE);
        addView(isSelectedView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getIsSelectedView() {
        return isSelectedView;
    }
}

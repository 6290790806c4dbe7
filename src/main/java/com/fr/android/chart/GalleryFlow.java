/*
 * A Gallery that turns and moves each child in 3D according to its distance from the center,
 * giving a cover-flow look. Tapping an item maps its position to a chart index through
 * ImageAdapter, selects that chart in IFChartPainterManager, and broadcasts CLOSE_CHANGE to close
 * the gallery.
 */
package com.fr.android.chart;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.fr.android.utils.IFBroadCastManager;

/**
 * 图表切换画廊：两侧的图片向里转（cover flow）。Picking a picture shows that chart in its cell and
 * closes the gallery.
 */
public class GalleryFlow extends Gallery {
    /**
     * Largest rotation in degrees around the Y axis, reached one child width away from the center.
     */
    private static final int MAX_ROTATION = 50;
    /**
     * Multiplied by -1 in the transform, so a child at full rotation is translated by -120 along z
     * and an upright child by 0.
     */
    private static final int MAX_ZOOM = -120;

    private Camera camera = new Camera();

    public GalleryFlow(Context context) {
        super(context);
        // Without this, Gallery never calls getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseChart(position);
            }
        });
    }

    /**
     * Shows the chart of the picked picture and closes the gallery.
     */
    public void chooseChart(int position) {
        SpinnerAdapter adapter = getAdapter();
        // With any other adapter nothing happens and the gallery stays open.
        if (!(adapter instanceof ImageAdapter)) {
            return;
        }
        int index = ((ImageAdapter) adapter).getGlyphIndex(position);
        // A negative index changes no chart, but the gallery is still closed.
        if (index >= 0) {
            IFChartPainterManager.changeChartSelect(index);
        }
        IFBroadCastManager.sendBroadCast(getContext(), IFBroadCastManager.CLOSE_CHANGE);
    }

    private int getCenterOfCoverflow() {
        // Horizontal center of the area inside the padding.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childCenter = child.getLeft() + child.getWidth() / 2;
        int center = getCenterOfCoverflow();
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        int rotation = 0;
        // Width 0 is skipped to avoid dividing by zero; a centered child stays upright.
        if (child.getWidth() > 0 && childCenter != center) {
            // Example: width 200, gallery center 400, child center 300 gives 100/200*50 = 25
            // degrees; a child center of 100 gives 75, clamped below to 50.
            rotation = (int) ((float) (center - childCenter) / child.getWidth() * MAX_ROTATION);
            rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
        }
        Matrix matrix = t.getMatrix();
        // save/restore keeps one child's camera moves from carrying over to the next.
        camera.save();
        camera.translate(0, 0, Math.abs(rotation) * -MAX_ZOOM / (float) MAX_ROTATION * -1);
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        // Shifting before and after the camera matrix makes the child turn about its own center
        // instead of its top-left corner.
        matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        camera.restore();
        // Returning true makes Gallery apply the transformation.
        return true;
    }
}

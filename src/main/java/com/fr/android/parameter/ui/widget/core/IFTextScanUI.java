/*
 * Builds the scan screen layout in code and exposes its parts. Callers get the SurfaceView and the
 * ViewfinderView through getters and attach the back action with registerBackListener. The title
 * is pinned to the top, and both other views sit below it at full size, overlapping each other.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fr.android.app.qrscan.view.ViewfinderView;
import com.fr.android.stable.IFHelper;

/**
 * 扫码界面: 上面是标题栏, 下面是摄像头预览和盖在上面的取景框
 */
public class IFTextScanUI extends RelativeLayout {

    /**
     * A fixed view id lets the BELOW rules refer to the title; it must be unique among this
     * layout's children.
     */
    private static final int TITLE_ID = 1;
    private static final int TITLE_HEIGHT = 50;

    private IFTextScanTitle title;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;

    public IFTextScanUI(Context context) {
        super(context);
        title = new IFTextScanTitle(context);
        title.setId(TITLE_ID);
        title.setBackgroundColor(Color.WHITE);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, TITLE_HEIGHT));
        titleParams.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(title, titleParams);

        surfaceView = new SurfaceView(context);
        LayoutParams surfaceParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceParams.addRule(BELOW, TITLE_ID);
        addView(surfaceView, surfaceParams);

        // Added after the SurfaceView, so it is drawn over the preview.
        viewfinderView = new ViewfinderView(context, null);
        LayoutParams finderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        finderParams.addRule(BELOW, TITLE_ID);
        addView(viewfinderView, finderParams);
    }

    /**
     * 标题栏的返回
     */
    public void registerBackListener(View.OnClickListener listener) {
        // The listener goes on the whole title view, so a tap anywhere on the title triggers it.
        title.setOnClickListener(listener);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }
}

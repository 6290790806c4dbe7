package com.fr.android.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Chart JSON of the tests (charts.json) and the glyph built from it the way the chart painter
 * builds one.
 */
final class ChartFixtures {
    static final int WIDTH = 600;
    static final int HEIGHT = 400;

    private ChartFixtures() {
    }

    static JSONObject chartAttr(String name) throws Exception {
        InputStream in = ChartFixtures.class.getResourceAsStream("/com/fr/android/chart/charts.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8")).getJSONObject(name);
    }

    /**
     * As IFChartPainter.create4Chart: built from chartAttr, sized, shown without animation, drawn.
     */
    static IFChartGlyph drawn(Context context, String name) throws Exception {
        IFChartGlyph glyph = new IFChartGlyph(context, null, null, chartAttr(name), 1.0, "s1", "");
        glyph.initDimension(0, 0, WIDTH, HEIGHT);
        glyph.setActionModel(IFChartActionModel.NOANIMATE);
        glyph.startAnimation(IFChartActionModel.NOANIMATE);
        draw(glyph);
        return glyph;
    }

    static void draw(IFChartGlyph glyph) {
        glyph.draw(new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
    }

    static void tap(IFChartGlyph glyph, double x, double y) {
        long time = SystemClock.uptimeMillis();
        glyph.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        glyph.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
    }
}

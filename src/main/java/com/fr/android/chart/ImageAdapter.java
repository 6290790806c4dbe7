/*
 * Builds one white bitmap per chart, with the chart scaled to fit, and serves the bitmaps to a
 * gallery as an endless list. The gallery is expected to start at position MIDDLE, which maps to
 * the chart shown when the adapter was made; moving either way wraps around the charts.
 * createImages must run before the adapter returns any items.
 */
package com.fr.android.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fr.android.chart.shape.IFChartRect;

/**
 * 图表切换画廊的图片：每个图表画成一张图。The list is endless (the gallery starts in its middle)
 * and its middle item is the chart shown now.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Half of the endless count, so the gallery can scroll about a billion items either way from
     * the start.
     */
    private static final int MIDDLE = Integer.MAX_VALUE / 2;

    private Context context;
    private IFChartGlyph[] glyphs;
    private Bitmap[] images = new Bitmap[0];
    /**
     * Chart index tied to position MIDDLE, read from the painter manager when the adapter is
     * built.
     */
    private int currentIndex;

    public ImageAdapter(Context context, IFChartGlyph[] glyphs) {
        this.context = context;
        this.glyphs = glyphs == null ? new IFChartGlyph[0] : glyphs;
        this.currentIndex = IFChartPainterManager.getCurrentShowIndex();
    }

    /**
     * Draws every chart, fitted into width x height, on a white picture.
     */
    public void createImages(int width, int height) {
        images = new Bitmap[glyphs.length];
        for (int i = 0; i < glyphs.length; i++) {
            // Sizes are raised to at least 1 because a bitmap cannot have a zero side.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            IFChartGlyph glyph = glyphs[i];
            IFChartRect bounds = glyph.getBounds();
            if (bounds != null && bounds.getWidth() > 0 && bounds.getHeight() > 0) {
                // Uniform fit that keeps the aspect ratio, e.g. a 400 x 100 chart in 200 x 100
                // gives scale min(0.5, 1) = 0.5, and the offsets below are (200 - 200) / 2 = 0
                // across and (100 - 50) / 2 = 25 down.
                float scale = (float) Math.min(width / bounds.getWidth(), height / bounds.getHeight());
                canvas.save();
                canvas.translate((float) (width - bounds.getWidth() * scale) / 2, (float) (height - bounds.getHeight() * scale) / 2);
                canvas.scale(scale, scale);
                glyph.layoutIfNeeded();
                glyph.drawChart(canvas);
                canvas.restore();
            }
            images[i] = bitmap;
        }
    }

    /**
     * The chart an item of the endless list stands for.
     */
    public int getGlyphIndex(int position) {
        int count = images.length;
        if (count == 0) {
            return -1;
        }
        // Wraps the offset from MIDDLE into 0..count-1; the added count turns a negative remainder
        // positive, e.g. count 3, currentIndex 1, position MIDDLE - 2 gives (-1 % 3 + 3) % 3 = 2.
        return ((position - MIDDLE + currentIndex) % count + count) % count;
    }

    @Override
    public int getCount() {
        // Endless once images exist; zero before createImages, so an empty gallery asks for
        // nothing.
        return images.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        int index = getGlyphIndex(position);
        return index < 0 ? null : images[index];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; anything else is replaced with a new one.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        Bitmap image = (Bitmap) getItem(position);
        imageView.setImageBitmap(image);
        if (image != null) {
            imageView.setLayoutParams(new Gallery.LayoutParams(image.getWidth(), image.getHeight()));
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}

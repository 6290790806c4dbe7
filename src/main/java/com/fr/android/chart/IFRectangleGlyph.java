package com.fr.android.chart;

import com.fr.android.base.IFShape;
import com.fr.android.chart.shape.IFChartRect;

import org.json.JSONObject;

/**
 * A glyph filling and outlining its bounds with the background and border of its info.
 */
public class IFRectangleGlyph extends IFGeneralGlyph {
    protected IFChartRect bounds;

    public IFRectangleGlyph() {
    }

    public IFRectangleGlyph(JSONObject options) {
        super(options);
    }

    public IFChartRect getBounds() {
        return bounds;
    }

    public void setBounds(IFChartRect bounds) {
        this.bounds = bounds;
    }

    @Override
    public IFShape getOutline4Fill() {
        return bounds;
    }

    @Override
    public IFShape getShape() {
        return bounds;
    }
}

/*
 * Draws a possibly multi-line text label inside the glyph's rectangular bounds. The text has its
 * line breaks normalized and is split on "\n". Each line is measured without rotation and drawn in
 * its own rectangle: stacked downward and aligned across the bounds by position (center, left or
 * right), or, when the text attribute's alignText is 1, placed left to right along the top.
 * preferredDimension measures the whole text with rotation for layout purposes. draw paints only
 * the text, and drawBackground gives subclasses access to the parent's rectangle painting.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFPosition;

import org.json.JSONObject;

public class IFChartTextGlyph extends IFRectangleGlyph {
    protected String text;
    protected IFChartTextAttr textAttr;
    protected IFPosition position = IFPosition.CENTER;

    public IFChartTextGlyph() {
        textAttr = new IFChartTextAttr();
    }

    public IFChartTextGlyph(JSONObject options) {
        super(options);
        // With null options, text and textAttr stay null and position stays CENTER.
        if (options == null) {
            return;
        }
        text = options.optString("text");
        position = IFPosition.parse(options.optInt("position"));
        textAttr = new IFChartTextAttr(options.optJSONObject("textAttr"));
    }

    public IFChartTextGlyph(String text, IFChartTextAttr textAttr) {
        this.text = text;
        this.textAttr = textAttr;
    }

    protected void drawBackground(Canvas canvas, Paint paint) {
        // draw is overridden to paint only text, so this is the route back to the parent's
        // rectangle drawing.
        super.draw(canvas, paint);
    }

    public IFChartDimension preferredDimension() {
        return IFGlyphUtils.calculateTextDimensionWithRotation(text, textAttr);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Without bounds nothing is drawn, since every line position is relative to them.
        if (getBounds() == null) {
            return;
        }
        drawText(canvas, paint);
    }

    protected void drawText(Canvas canvas, Paint paint) {
        if (getBounds() == null || !IFStringUtils.isNotEmpty(text)) {
            return;
        }
        // Different line-break forms are normalized first so that the split on "\n" catches every
        // break.
        String relineNormalResult = IFGlyphUtils.changeAllReline2Normal(text);
        String[] al = relineNormalResult.split("\n");
        for (int relineIndex = 0; relineIndex < al.length; relineIndex++) {
            IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(al[relineIndex], textAttr);
            double labelX = getHorizontalLabelX(getBounds(), dim);
            double labelY = dim.getHeight() * relineIndex;

            // 竖排文字：各行沿水平方向依次排列
            if (textAttr != null && textAttr.getAlignText() == 1) {
                labelX = dim.getWidth() * relineIndex;
                labelY = 0;
            }
            IFChartRect bound = new IFChartRect((bounds.getX() + labelX), (bounds.getY() + labelY), dim.getWidth(), dim.getHeight());
            IFGlyphUtils.drawStrings(canvas, paint, al[relineIndex], textAttr, bound);
        }
    }


    /**
     * Center gives (bounds width − text width) / 2, so widths 100 and 40 give 30; RIGHT gives 60;
     * LEFT and any other position give 0. The result is negative when the text is wider than the
     * bounds.
     */
    protected double getHorizontalLabelX(IFChartRect gapBounds, IFChartDimension dim) {
        double labelX = 0;
        if (position == IFPosition.CENTER) {
            labelX = (gapBounds.getWidth() - dim.getWidth()) / 2;
        } else if (position == IFPosition.LEFT) {
            labelX = 0;
        } else if (position == IFPosition.RIGHT) {
            labelX = gapBounds.getWidth() - dim.getWidth();
        }
        return labelX;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public IFChartTextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(IFChartTextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public void setPosition(IFPosition position) {
        this.position = position;
    }

    public IFPosition getPosition() {
        return position;
    }
}

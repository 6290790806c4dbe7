/*
 * Models one chart axis: a category axis splits its length into equal bands, and a value axis maps
 * numbers linearly between tick bounds rounded from the data. Options are read once from JSON.
 * setCategories or setValueRange must run before getLabelSpace so the labels are measured from
 * real data. layout must supply the plot rectangle before any pixel, grid or draw call; until then
 * those calls return 0 or draw nothing. The bubble plot places its shapes through getValuePixel,
 * and draw renders the line, the optional arrow, the labels and the unit in that order.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.base.IFChartConstants;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFPosition;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 坐标轴：分类轴（等宽的分类带）或数值轴（取整的刻度），位于绘图区的下边、左边或右边。
 * <p>
 * JSON: position (IFPosition code), textAttr, isArrowShow, unit, isShowLabel, format, minValue,
 * maxValue, mainUnit (tick step).
 */
public class IFAxisGlyph {
    public static final int CATEGORY = 0;
    public static final int VALUE = 1;

    /**
     * Distances in dip, turned into pixels with IFHelper.dip2px4Chart wherever they are used;
     * LABEL_GAP plus TICK_LENGTH is the margin between the plot edge and the labels.
     */
    private static final float LABEL_GAP = 4f;
    private static final float TICK_LENGTH = 3f;
    private static final float ARROW_LENGTH = 8f;
    /**
     * setValueRange splits the data range into about this many parts before rounding the step.
     */
    private static final int DEFAULT_TICK_COUNT = 5;
    /**
     * Thresholds on the step's leading value: below 1.5 it rounds to 1, below 3 to 2, below 7 to
     * 5, and otherwise to 10.
     */
    private static final double NICE_1 = 1.5;
    private static final double NICE_2 = 3;
    private static final double NICE_5 = 7;

    private int type;
    private IFPosition position;
    private IFChartTextAttr textAttr = new IFChartTextAttr();
    private boolean arrowShow = false;
    private boolean showLabel = true;
    private String unit = "";
    private Format format;
    /**
     * Null means the bound or step is computed from the data; each is set only when the JSON has
     * its key.
     */
    private Double customMin;
    private Double customMax;
    private Double customStep;

    /**
     * Computed range, 0..1 with step 1 until setValueRange runs.
     */
    private double minValue = 0;
    private double maxValue = 1;
    private double step = 1;
    private List<String> categories = new ArrayList<String>();
    /**
     * Set by layout; null before that, which makes the pixel, grid and draw methods return early.
     */
    private IFChartRect bounds;

    public IFAxisGlyph(int type, IFPosition position) {
        this.type = type;
        this.position = position;
    }

    public IFAxisGlyph(JSONObject options, int defaultType, IFPosition defaultPosition) {
        this(defaultType, defaultPosition);
        // Null options keep the constructor's type and position and every field default.
        if (options == null) {
            return;
        }
        if (options.has("axisType")) {
            // Any axisType other than "value" gives a category axis, but the type changes only
            // when the key is present.
            type = "value".equals(options.optString("axisType")) ? VALUE : CATEGORY;
        }
        if (options.has("position")) {
            position = IFPosition.parse(options.optInt("position"));
        }
        if (options.has("textAttr")) {
            textAttr = new IFChartTextAttr(options.optJSONObject("textAttr"));
        }
        arrowShow = options.optBoolean("isArrowShow");
        // Labels stay shown when the key is absent, while the arrow defaults to hidden.
        showLabel = options.optBoolean("isShowLabel", true);
        unit = options.optString("unit");
        // A format is built only from a non-empty pattern; otherwise getLabels falls back to
        // "#.##".
        if (IFStringUtils.isNotEmpty(options.optString("format"))) {
            format = IFFormatFactory.string2Format(options.optString("format"));
        }
        if (options.has("minValue")) {
            customMin = options.optDouble("minValue");
        }
        if (options.has("maxValue")) {
            customMax = options.optDouble("maxValue");
        }
        if (options.has("mainUnit")) {
            customStep = options.optDouble("mainUnit");
        }
    }

    public void setTextAttr(IFChartTextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public IFChartTextAttr getTextAttr() {
        return textAttr;
    }

    public boolean isArrowShow() {
        return arrowShow;
    }

    public String getUnit() {
        return unit;
    }

    public int getType() {
        return type;
    }

    public IFPosition getPosition() {
        return position;
    }

    public boolean isHorizontal() {
        return position == IFPosition.BOTTOM || position == IFPosition.TOP;
    }

    public IFChartRect getBounds() {
        return bounds;
    }

    public void setCategories(List<String> categories) {
        // The list is copied, so later changes to the caller's list don't alter the bands.
        this.categories = new ArrayList<String>(categories);
    }

    public int getCategoryCount() {
        return categories.size();
    }

    /**
     * Rounds the data range out to whole ticks (1, 2 or 5 times a power of ten). A custom minimum,
     * maximum or step from the JSON wins.
     */
    public void setValueRange(double dataMin, double dataMax) {
        double min = customMin != null ? customMin : dataMin;
        double max = customMax != null ? customMax : dataMax;
        // A NaN or infinite bound is replaced to keep the range finite: min becomes 0, and max
        // becomes min + 1.
        if (Double.isNaN(min) || Double.isInfinite(min)) {
            min = 0;
        }
        if (Double.isNaN(max) || Double.isInfinite(max)) {
            max = min + 1;
        }
        // An empty or inverted range, such as all data equal to 5, becomes 5..6 so the step is
        // positive.
        if (max <= min) {
            max = min + 1;
        }
        // A custom step counts only when it is positive. Example: data 3..47 gives rough step 44/5
        // = 8.8, which niceStep rounds to 10; min then floors to 0 and max ceils to 50, giving
        // ticks 0, 10, …, 50.
        step = customStep != null && customStep > 0 ? customStep : niceStep((max - min) / DEFAULT_TICK_COUNT);
        // Custom bounds are used as given and not snapped to the step, so the ticks may then fall
        // on uneven numbers.
        minValue = customMin != null ? min : Math.floor(min / step) * step;
        maxValue = customMax != null ? max : Math.ceil(max / step) * step;
        // Catches a custom bound that inverts the rounded range, for example a customMax below the
        // floored minimum.
        if (maxValue <= minValue) {
            maxValue = minValue + step;
        }
    }

    private static double niceStep(double rough) {
        // rough is positive because setValueRange guarantees max > min. magnitude is the power of
        // ten at or below rough: rough 0.2 gives magnitude 0.1 and residual 2, which rounds to 2
        // and returns 0.2.
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double residual = rough / magnitude;
        double nice;
        if (residual < NICE_1) {
            nice = 1;
        } else if (residual < NICE_2) {
            nice = 2;
        } else if (residual < NICE_5) {
            nice = 5;
        } else {
            nice = 10;
        }
        return nice * magnitude;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getStep() {
        return step;
    }

    private List<String> getLabels() {
        List<String> labels = new ArrayList<String>();
        // Category labels are the category names in band order, one per band.
        if (type == CATEGORY) {
            labels.addAll(categories);
            return labels;
        }
        Format labelFormat = format != null ? format : IFFormatFactory.string2Format("#.##");
        // The half-step slack keeps the last tick even when repeatedly adding step drifts slightly
        // past maxValue.
        for (double v = minValue; v <= maxValue + step / 2; v += step) {
            labels.add(labelFormat.format(v));
        }
        return labels;
    }

    /**
     * Room the labels take beside the plot: their widest width for a vertical axis, their height
     * for a horizontal one.
     */
    public double getLabelSpace() {
        // The labels are rebuilt and measured on every call, so the value range or categories must
        // already be set.
        double gap = IFHelper.dip2px4Chart(LABEL_GAP) + IFHelper.dip2px4Chart(TICK_LENGTH);
        // With labels hidden, only the tick-and-gap margin is reserved.
        if (!showLabel) {
            return gap;
        }
        double size = 0;
        for (String label : getLabels()) {
            // Measured with rotation, so a rotated label reserves its rotated box.
            IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithRotation(label, textAttr);
            size = Math.max(size, isHorizontal() ? dim.getHeight() : dim.getWidth());
        }
        return size + gap;
    }

    /**
     * Size of the unit text (0 without unit).
     */
    public IFChartDimension getUnitDimension() {
        if (IFStringUtils.isEmpty(unit)) {
            return new IFChartDimension(0, 0);
        }
        // The unit is measured without rotation and padded by LABEL_GAP in both directions.
        IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(unit, textAttr);
        return new IFChartDimension(dim.getWidth() + IFHelper.dip2px4Chart(LABEL_GAP), dim.getHeight() + IFHelper.dip2px4Chart(LABEL_GAP));
    }

    public void layout(IFChartRect plotBounds) {
        this.bounds = plotBounds.clone();
    }

    private double getLength() {
        if (bounds == null) {
            return 0;
        }
        return isHorizontal() ? bounds.getWidth() : bounds.getHeight();
    }

    /**
     * Screen coordinate of a value along the axis (y for a vertical axis, x for a horizontal one).
     */
    public double getValuePixel(double value) {
        if (bounds == null) {
            return 0;
        }
        // Linear mapping; setValueRange keeps the range above zero. Example: range 0..50, bounds y
        // 100 and height 200, value 25 gives ratio 0.5 and y = 300 − 100 = 200. Values outside the
        // range map outside the bounds; clampValue can limit them first.
        double ratio = (value - minValue) / (maxValue - minValue);
        if (isHorizontal()) {
            return bounds.getX() + ratio * bounds.getWidth();
        }
        // Vertical axes grow upward, so the minimum sits at the bottom edge getMaxY.
        return bounds.getMaxY() - ratio * bounds.getHeight();
    }

    /**
     * The value clamped into the axis range.
     */
    public double clampValue(double value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    public double getCategoryWidth() {
        // At least one band, so an empty category list divides by 1 instead of 0.
        int count = Math.max(categories.size(), 1);
        return getLength() / count;
    }

    /**
     * Start of the band of a category along the axis.
     */
    public double getCategoryStart(int index) {
        if (bounds == null) {
            return 0;
        }
        if (isHorizontal()) {
            return bounds.getX() + getCategoryWidth() * index;
        }
        // On a vertical axis, band 0 starts at the top edge.
        return bounds.getY() + getCategoryWidth() * index;
    }

    public double getCategoryCenter(int index) {
        // Example: a width of 300 with 3 categories gives bands of 100, so index 1 is centred at x
        // + 150.
        return getCategoryStart(index) + getCategoryWidth() / 2;
    }

    /**
     * Grid lines at the value ticks, across the plot.
     */
    public void drawGrid(Canvas canvas, Paint paint) {
        // Only value axes draw grid lines; category axes and an axis without bounds draw none.
        if (bounds == null || type != VALUE) {
            return;
        }
        paint.reset();
        paint.setColor(IFChartConstants.GRID_LINE_COLOR);
        paint.setStrokeWidth(1f);
        // Same tick loop as getLabels, so each grid line lines up with a value label.
        for (double v = minValue; v <= maxValue + step / 2; v += step) {
            float p = (float) getValuePixel(v);
            // A horizontal axis gets vertical lines across the plot height; a vertical axis gets
            // horizontal lines across its width.
            if (isHorizontal()) {
                canvas.drawLine(p, (float) bounds.getY(), p, (float) bounds.getMaxY(), paint);
            } else {
                canvas.drawLine((float) bounds.getX(), p, (float) bounds.getMaxX(), p, paint);
            }
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        if (bounds == null) {
            return;
        }
        // The paint is passed in from outside, so it is reset before this axis sets its own colour
        // and width.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(IFChartConstants.AXIS_LINE_COLOR);
        paint.setStrokeWidth(1f);
        float x1;
        float y1;
        float x2;
        float y2;
        // (x2, y2) is the far end of the line, where the arrow and unit are placed: the right end
        // for the bottom axis, the top end otherwise. Any position other than bottom or right
        // draws at the plot's left edge.
        if (position == IFPosition.BOTTOM) {
            x1 = (float) bounds.getX();
            x2 = (float) bounds.getMaxX();
            y1 = y2 = (float) bounds.getMaxY();
        } else if (position == IFPosition.RIGHT) {
            x1 = x2 = (float) bounds.getMaxX();
            y1 = (float) bounds.getMaxY();
            y2 = (float) bounds.getY();
        } else {
            x1 = x2 = (float) bounds.getX();
            y1 = (float) bounds.getMaxY();
            y2 = (float) bounds.getY();
        }
        canvas.drawLine(x1, y1, x2, y2, paint);
        if (arrowShow) {
            drawArrow(canvas, paint, x2, y2);
        }
        if (showLabel) {
            drawLabels(canvas, paint);
        }
        drawUnit(canvas, paint, x2, y2);
    }

    private void drawArrow(Canvas canvas, Paint paint, float x, float y) {
        float length = IFHelper.dip2px4Chart(ARROW_LENGTH);
        Path path = new Path();
        if (isHorizontal()) {
            // The arrow tip lies ARROW_LENGTH beyond the axis end, with a base of the same length
            // centred on the end point.
            path.moveTo(x + length, y);
            path.lineTo(x, y - length / 2);
            path.lineTo(x, y + length / 2);
        } else {
            path.moveTo(x, y - length);
            path.lineTo(x - length / 2, y);
            path.lineTo(x + length / 2, y);
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    private void drawUnit(Canvas canvas, Paint paint, float x, float y) {
        if (IFStringUtils.isEmpty(unit)) {
            return;
        }
        IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(unit, textAttr);
        IFChartRect rect;
        if (isHorizontal()) {
            // On a horizontal axis the unit sits after the right end, centred on the line; on a
            // vertical axis it sits above the top end, centred on the line.
            rect = new IFChartRect(x + IFHelper.dip2px4Chart(LABEL_GAP), y - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
        } else {
            rect = new IFChartRect(x - dim.getWidth() / 2, y - dim.getHeight() - IFHelper.dip2px4Chart(LABEL_GAP), dim.getWidth(), dim.getHeight());
        }
        IFGlyphUtils.drawStrings(canvas, paint, unit, textAttr, rect);
    }

    private void drawLabels(Canvas canvas, Paint paint) {
        List<String> labels = getLabels();
        double gap = IFHelper.dip2px4Chart(LABEL_GAP) + IFHelper.dip2px4Chart(TICK_LENGTH);
        // Right edge of the last bottom label that was drawn; it starts at the lowest double so
        // the first label is always drawn.
        double lastEnd = -Double.MAX_VALUE;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithRotation(label, textAttr);
            // Value label i belongs at minValue + step·i, the same order in which getLabels
            // produced it.
            double center = type == CATEGORY ? getCategoryCenter(i) : getValuePixel(minValue + step * i);
            IFChartRect rect;
            if (position == IFPosition.BOTTOM) {
                // On the bottom axis, a label that would overlap the previous drawn label is
                // skipped; the other positions draw every label.
                if (center - dim.getWidth() / 2 < lastEnd) {
                    continue;
                }
                rect = new IFChartRect(center - dim.getWidth() / 2, bounds.getMaxY() + gap, dim.getWidth(), dim.getHeight());
                lastEnd = center + dim.getWidth() / 2;
            } else if (position == IFPosition.RIGHT) {
                rect = new IFChartRect(bounds.getMaxX() + gap, center - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
            } else {
                // Left-side labels end gap pixels before the plot's left edge, so they are
                // right-aligned against it.
                rect = new IFChartRect(bounds.getX() - gap - dim.getWidth(), center - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
            }
            IFGlyphUtils.drawStrings(canvas, paint, label, textAttr, rect);
        }
    }
}

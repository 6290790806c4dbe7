/*
 * Draws a meter for the first non-null value of the visible series. The dial sweeps 270 degrees
 * clockwise from the lower left. Coloured bands and six numbered ticks are drawn before the
 * series; the needle, hub and value text are drawn after it. layoutDataSeriesGlyph must run first,
 * since it picks the point, fixes the range and default bands, and computes the centre, radius and
 * needle the draw methods read. The needle swings from the start angle to its target as the
 * animation factor goes from 0 to 1.
 */
package com.fr.android.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartArc2D;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.stable.IFHelper;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 仪表盘：270 度的表盘（colour bands, ticks and labels），指针指向第一个数据点的值，下方显示数值。
 * <p>
 * JSON: minValue, maxValue (default 0 to the rounded-up value), bands [{from, to, color}].
 */
public class IFMeterPlotGlyph extends IFPlotGlyph {
    private static final double START_ANGLE = 225.0;
    private static final double SWEEP = 270.0;
    private static final double RADIUS_RATIO = 0.85;
    private static final double BAND_WIDTH_RATIO = 0.12;
    private static final double NEEDLE_RATIO = 0.8;
    private static final float NEEDLE_WIDTH = 3f;
    private static final int TICK_COUNT = 5;
    private static final int NEEDLE_COLOR = Color.rgb(64, 64, 64);
    private static final int[] DEFAULT_BAND_COLORS = {Color.rgb(118, 218, 145), Color.rgb(248, 203, 127), Color.rgb(248, 149, 136)};

    /**
     * Each bound is null unless the JSON sets it, so an explicit 0 is told apart from no setting.
     */
    private Double customMin;
    private Double customMax;
    private double minValue;
    private double maxValue;
    private List<double[]> bands = new ArrayList<double[]>();
    private List<Integer> bandColors = new ArrayList<Integer>();
    /**
     * True once the bands were generated, so they are rebuilt for each new range, while bands from
     * the JSON are kept.
     */
    private boolean defaultBands;

    private double centerX;
    private double centerY;
    private double radius;
    private double needleAngle = START_ANGLE;
    private double targetAngle = START_ANGLE;
    private IFDataPoint meterPoint;
    private IFChartGeneralPath needle;

    public IFMeterPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        if (options == null) {
            return;
        }
        if (options.has("minValue")) {
            customMin = options.optDouble("minValue");
        }
        if (options.has("maxValue")) {
            customMax = options.optDouble("maxValue");
        }
        JSONArray bandArray = options.optJSONArray("bands");
        for (int i = 0; bandArray != null && i < bandArray.length(); i++) {
            JSONObject band = bandArray.optJSONObject(i);
            if (band != null) {
                bands.add(new double[]{band.optDouble("from"), band.optDouble("to")});
                bandColors.add(IFHelper.rgb2Color(band.optString("color")));
            }
        }
    }

    private IFDataPoint findMeterPoint() {
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                if (!point.isValueIsNull()) {
                    return point;
                }
            }
        }
        return null;
    }

    private void prepareRange() {
        double value = meterPoint == null ? 0 : meterPoint.getValue();
        // A value axis supplies the range ends; without custom bounds it is given 0 (or the value
        // if negative) up to the value.
        IFAxisGlyph scale = new IFAxisGlyph(IFAxisGlyph.VALUE, com.fr.android.stable.IFPosition.LEFT);
        scale.setValueRange(customMin != null ? customMin : Math.min(0, value), customMax != null ? customMax : value);
        minValue = customMin != null ? customMin : scale.getMinValue();
        maxValue = customMax != null ? customMax : scale.getMaxValue();
        if (bands.isEmpty() || defaultBands) {
            bands.clear();
            bandColors.clear();
            defaultBands = true;
            // The default bands split the range into three equal parts, e.g. 0..90 gives 0..30,
            // 30..60 and 60..90.
            double third = (maxValue - minValue) / DEFAULT_BAND_COLORS.length;
            for (int i = 0; i < DEFAULT_BAND_COLORS.length; i++) {
                bands.add(new double[]{minValue + third * i, minValue + third * (i + 1)});
                bandColors.add(DEFAULT_BAND_COLORS[i]);
            }
        }
    }

    /**
     * Angle of a value on the dial, in degrees counter-clockwise from three o'clock.
     */
    public double getValueAngle(double value) {
        double clamped = Math.max(minValue, Math.min(maxValue, value));
        // Values outside the range stop at the ends. On 0..100, 50 maps to 225 - 135 = 90
        // (straight up) and 100 maps to -45 (lower right).
        return START_ANGLE - SWEEP * (clamped - minValue) / (maxValue - minValue);
    }

    /**
     * Where the needle points once its animation is done.
     */
    public double getNeedleAngle() {
        return targetAngle;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    @Override
    public void layoutDataSeriesGlyph() {
        meterPoint = findMeterPoint();
        prepareRange();
        if (bounds == null) {
            return;
        }
        centerX = bounds.getCenterX();
        centerY = bounds.getCenterY();
        // The dial takes 85% of half the shorter side.
        radius = Math.min(bounds.getWidth(), bounds.getHeight()) / 2 * RADIUS_RATIO;
        // Only the meter point keeps a shape, which is the whole dial.
        for (IFDataSeries series : seriesList) {
            for (IFDataPoint point : series.getPoints()) {
                point.setDrawImpl(null);
            }
        }
        if (meterPoint == null) {
            needle = null;
            return;
        }
        targetAngle = getValueAngle(meterPoint.getValue());
        needleAngle = targetAngle;
        // The needle is built at its target here, and the setter rebuilds it for each factor, from
        // 225 degrees at 0 to the target at 1.
        needle = createNeedle(needleAngle);
        IFChartArc2D dial = new IFChartArc2D(centerX, centerY, radius, START_ANGLE, -SWEEP, true);
        meterPoint.setDrawImpl(new IFShapeGlyph(dial, new IFGeneralInfo()));
        animationsShapes.addShapes(new IFAnimationSetter() {
            @Override
            public void setFactor(float factor) {
                needleAngle = START_ANGLE + (targetAngle - START_ANGLE) * factor;
                needle = createNeedle(needleAngle);
            }
        });
    }

    private IFChartGeneralPath createNeedle(double angle) {
        double radian = Math.toRadians(angle);
        double length = radius * NEEDLE_RATIO;
        double half = IFHelper.dip2px4Chart(NEEDLE_WIDTH);
        float tipX = (float) (centerX + length * Math.cos(radian));
        // Screen y grows downward, so the sine is subtracted to keep angles counter-clockwise.
        float tipY = (float) (centerY - length * Math.sin(radian));
        // (sin, cos) is perpendicular to the needle direction (cos, -sin), so the base runs across
        // the needle through the centre, NEEDLE_WIDTH dip to each side.
        float sideX = (float) (half * Math.sin(radian));
        float sideY = (float) (half * Math.cos(radian));
        IFChartGeneralPath path = new IFChartGeneralPath();
        path.moveTo(tipX, tipY);
        path.lineTo((float) centerX + sideX, (float) centerY + sideY);
        path.lineTo((float) centerX - sideX, (float) centerY - sideY);
        path.closePath();
        return path;
    }

    public IFChartGeneralPath getNeedle() {
        return needle;
    }

    @Override
    protected void drawBeforeSeries(Canvas canvas, Paint paint) {
        if (bounds == null || radius <= 0) {
            return;
        }
        float bandWidth = (float) (radius * BAND_WIDTH_RATIO);
        // The oval is inset by half the band width so the stroke stays inside the radius.
        RectF oval = new RectF((float) (centerX - radius + bandWidth / 2), (float) (centerY - radius + bandWidth / 2),
                (float) (centerX + radius - bandWidth / 2), (float) (centerY + radius - bandWidth / 2));
        for (int i = 0; i < bands.size(); i++) {
            double from = getValueAngle(bands.get(i)[0]);
            double to = getValueAngle(bands.get(i)[1]);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(bandWidth);
            paint.setColor(bandColors.get(i));
            // Canvas angles run clockwise, hence the negation. Band 0..30 on 0..90 spans 225 to
            // 135 degrees, drawn from -225 with a clockwise sweep of 90.
            canvas.drawArc(oval, (float) -from, (float) (from - to), false, paint);
        }
        drawTicks(canvas, paint, bandWidth);
    }

    private void drawTicks(Canvas canvas, Paint paint, float bandWidth) {
        Format format = IFFormatFactory.string2Format("#.##");
        IFChartTextAttr textAttr = new IFChartTextAttr();
        // Labels sit two band widths inside the rim, clear of the bands.
        double labelRadius = radius - bandWidth * 2;
        // TICK_COUNT steps give TICK_COUNT + 1 labels with both ends included, e.g. 0, 20, ...,
        // 100.
        for (int i = 0; i <= TICK_COUNT; i++) {
            double value = minValue + (maxValue - minValue) * i / TICK_COUNT;
            double radian = Math.toRadians(getValueAngle(value));
            String text = format.format(value);
            IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr);
            // The text box is centred on the point at that angle.
            double x = centerX + labelRadius * Math.cos(radian) - dim.getWidth() / 2;
            double y = centerY - labelRadius * Math.sin(radian) - dim.getHeight() / 2;
            paint.reset();
            IFGlyphUtils.drawStrings(canvas, paint, text, textAttr, new IFChartRect(x, y, dim.getWidth(), dim.getHeight()));
        }
    }

    @Override
    protected void drawAfterSeries(Canvas canvas, Paint paint) {
        if (needle == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        IFColorBackground.getInstance(NEEDLE_COLOR).paint(canvas, paint, needle);
        paint.reset();
        paint.setAntiAlias(true);
        // The hub is a full disc with a radius of twice the needle width.
        IFColorBackground.getInstance(NEEDLE_COLOR).paint(canvas, paint,
                new IFChartArc2D(centerX, centerY, IFHelper.dip2px4Chart(NEEDLE_WIDTH * 2), 0, 360, true));
        Format format = IFFormatFactory.string2Format("#.##");
        String text = format.format(meterPoint.getValue());
        IFChartTextAttr textAttr = new IFChartTextAttr();
        IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr);
        paint.reset();
        // The value text is centred horizontally, half a radius below the centre.
        IFGlyphUtils.drawStrings(canvas, paint, text, textAttr,
                new IFChartRect(centerX - dim.getWidth() / 2, centerY + radius / 2, dim.getWidth(), dim.getHeight()));
    }

    /**
     * The chosen dial is not outlined (the whole dial is its touch area).
     */
    @Override
    protected void drawChosenPoint(Canvas canvas, Paint paint) {
    }
}

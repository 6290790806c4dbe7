/*
 * Gantt-chart point holding plan and real start and end times, with -1 meaning unset. Progress is
 * not a field of its own but the inherited value. Four glyphs can be attached from outside: the
 * plan glyph reuses the inherited draw glyph, while the progress, real-start and real-end glyphs
 * have their own fields. draw paints whichever of the four are set.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFGlyph;

import org.json.JSONObject;

public class IFDataPoint4Gantt extends IFDataPoint {

    public static final int ALL_VALUE = 0;
    public static final int PLAN_VALUE = 1;
    public static final int REAL_START = 2;
    public static final int REAL_END = 3;
    public static final int PROGRESS = 4;

    /**
     * The -1 defaults mark times that were never set and hold when JSON lacks a key.
     */
    private double planStart = -1d;
    private double planEnd = -1d;
    private double realStart = -1d;
    private double realEnd = -1d;
    private IFGlyph realStartImpl;
    private IFGlyph realEndImpl;
    private IFGlyph progressImpl;

    /**
     * Progress lives in the inherited value, so it is set to -1 through setProgress rather than
     * through a field initializer.
     */
    public IFDataPoint4Gantt() {
        // 都是初始化为-1
        setProgress(-1 * 1d);
    }

    public IFDataPoint4Gantt(JSONObject jo) {
        super(jo);
        // With null JSON the four times keep their -1 defaults.
        if (jo == null) {
            return;
        }

        // A missing or non-numeric key falls back to -1 rather than NaN.
        planStart = jo.optDouble("planStart", -1);
        planEnd = jo.optDouble("planEnd", -1);
        realStart = jo.optDouble("realStart", -1);
        realEnd = jo.optDouble("realEnd", -1);
    }

    /**
     * Shares storage with the inherited value, so setValue and setProgress overwrite each other.
     */
    public void setProgress(double progress) {
        this.setValue(progress);
    }

    public double getProgress() {
        return this.getValue();
    }

    public void setRealEnd(double realEnd) {
        this.realEnd = realEnd;
    }

    public double getRealEnd() {
        return this.realEnd;
    }

    public void setRealStart(double realStart) {
        this.realStart = realStart;
    }

    public double getRealStart() {
        return this.realStart;
    }

    public void setPlanEnd(double planEnd) {
        this.planEnd = planEnd;
    }

    public double getPlanEnd() {
        return this.planEnd;
    }

    public void setPlanStart(double planStart) {
        this.planStart = planStart;
    }

    public double getPlanStart() {
        return this.planStart;
    }

    public void setProgressImpl(IFGlyph progressImpl) {
        this.progressImpl = progressImpl;
    }

    public IFGlyph getProgressImpl() {
        return this.progressImpl;
    }

    public void setRealEndImpl(IFGlyph realEndImpl) {
        this.realEndImpl = realEndImpl;
    }

    public IFGlyph getRealEndImpl() {
        return this.realEndImpl;
    }

    public void setRealStartImpl(IFGlyph realStartImpl) {
        this.realStartImpl = realStartImpl;
    }

    public IFGlyph getRealStartImpl() {
        return this.realStartImpl;
    }

    /**
     * The plan glyph is the inherited draw glyph, so setDrawImpl and setPlanImpl replace each
     * other.
     */
    public void setPlanImpl(IFGlyph planImpl) {
        this.setDrawImpl(planImpl);
    }

    public IFGlyph getPlanImpl() {
        return this.getDrawImpl();
    }

    /**
     * Paints the plan bar first, so progress and the real start and end markers land on top of it;
     * null glyphs are skipped.
     */
    public void draw(Canvas canvas, Paint p) {
        if (this.getPlanImpl() != null) {
            this.getPlanImpl().draw(canvas, p);
        }

        if (this.getProgressImpl() != null) {
            this.getProgressImpl().draw(canvas, p);
        }

        if (this.getRealStartImpl() != null) {
            this.getRealStartImpl().draw(canvas, p);
        }

        if (this.getRealEndImpl() != null) {
            this.getRealEndImpl().draw(canvas, p);
        }
    }

}

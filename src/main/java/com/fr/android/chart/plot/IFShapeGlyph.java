/*
 * Wraps one shape as a glyph so that a plot can paint it with the background and border of its
 * general info. The same shape is returned both as the fill outline and as the hit-test shape.
 */
package com.fr.android.chart.plot;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFGeneralGlyph;
import com.fr.android.chart.IFGeneralInfo;

/**
 * 用背景和边框画一个形状（柱子、扇区、区域）
 */
public class IFShapeGlyph extends IFGeneralGlyph {
    private IFShape shape;

    public IFShapeGlyph(IFShape shape) {
        this.shape = shape;
    }

    /**
     * The info supplies the fill and border. The stock plot passes info that holds only a solid
     * colour background.
     */
    public IFShapeGlyph(IFShape shape, IFGeneralInfo info) {
        this.shape = shape;
        setGeneralInfo(info);
    }

    @Override
    public IFShape getOutline4Fill() {
        return shape;
    }

    @Override
    public IFShape getShape() {
        return shape;
    }

    /**
     * Replaces the shape used for both filling and hit testing, so a later draw or touch sees the
     * new geometry.
     */
    public void setShape(IFShape shape) {
        this.shape = shape;
    }
}

/*
 * Base for chart glyphs that fill and outline a shape, using alpha, background and border settings
 * kept in an IFGeneralInfo. Subclasses supply the shape through getOutline4Fill. Both draw
 * overloads call paint, which sets the alpha and then paints the background and the border between
 * canvas save and restore. dealCondition replaces the info's attributes from a condition
 * collection, so it must run before drawing for condition styles to appear.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFGlyph;
import com.fr.android.base.IFGraphHelper;
import com.fr.android.base.IFShape;
import com.fr.android.chart.plot.IFConditionCollection;
import com.fr.android.stable.IFLine;

import org.json.JSONObject;

public abstract class IFGeneralGlyph implements IFGlyph {
	/**
	 * Single store for all style state; every accessor delegates to it, and setGeneralInfo
	 * replaces it wholesale.
	 */
	private IFGeneralInfo info = new IFGeneralInfo();

	public IFGeneralGlyph() {

	}

	public IFGeneralGlyph(JSONObject options) {
		if(options == null) {
			return;
		}
		// A missing "info" key passes null, and IFGeneralInfo then leaves its attributes unset.
		this.info = new IFGeneralInfo(options.optJSONObject("info"));
	}

	public void setGeneralInfo(IFGeneralInfo info) {
		this.info = info;
	}

	public IFGeneralInfo getGeneralInfo() {
		return this.info;
	}

	public IFBackground getBackground() {
		return info.getBackground();
	}

	public void setBackground(IFBackground background) {
		info.setBackground(background);
	}

	//设置透明值
	public void setAlpha(int alpha) {
		info.setAlpha(alpha);
	}

	public int getBorderColor() {
		return info.getBorderColor();
	}

	//设置边框颜色
	public void setBorderColor(int color) {
		info.setBorderColor(color);
	}

	public IFLine getBorderStyle() {
		return info.getBorderStyle();
	}

	public void setBorderStyle(IFLine borderStyle) {
		info.setBorderStyle(borderStyle);
	}

	public boolean isRoundBorder() {
		return info.isRoundBorder();
	}

	public void setRoundBorder(boolean isRoundBorder) {
		info.setRoundBorder(isRoundBorder);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint(canvas, paint);
	}
	
	@Override
    public void draw(Canvas canvas, Paint paint, int  alpha){
        // Same as the two-argument draw: the alpha argument does not change the result.
        paint(canvas, paint);
    }

	/**
	 * 获取形状用于填充
	 */
	public abstract IFShape getOutline4Fill();

	/**
	 * 绘图
	 * @param canvas  画板
	 * @param paint  画笔
	 */
	protected void paint(Canvas canvas, Paint paint) {
		IFShape  shape = getOutline4Fill();

        // With no shape nothing is drawn and the canvas is not touched.
        if(shape == null)  return;

        canvas.save();

		// The alpha is set before the background so the fill uses it. The border step later calls
		// setColor, which also replaces the paint's alpha with the color's own alpha.
		paint.setAlpha((int)getAlpha());

		paintBackground(canvas, paint, shape);
        paintBorder(canvas, paint, shape);

		canvas.restore();
	}

	public float getAlpha() {
		return info.getAlpha();
	}

	private void paintBackground(Canvas canvas , Paint paint, IFShape shape) {
		if(getBackground() != null) {
			getBackground().paint(canvas, paint, shape);
		}
	}

	private void paintBorder(Canvas canvas, Paint paint, IFShape shape) {
		IFLine borderStyle = getBorderStyle();
		int borderColor = getBorderColor();
		// A color of 0 is fully transparent, so the border is skipped both for it and for a NONE
		// style.
		if(borderStyle == IFLine.NONE || borderColor == 0) {
			return;
		}
		canvas.save();
		paint.setColor(borderColor);
		paint.setStrokeWidth(IFGraphHelper.getLineStyleSize(borderStyle));

        shape.draw(canvas, paint);

		canvas.restore();
	}

	/**
	 * Delegates to dealConditionWithSeriesColor, so the background comes from matching conditions,
	 * then from default attributes, then from a palette color.
	 */
	public void dealCondition(IFConditionCollection conditionCollection, Object result, int[] colors) {
		info.dealConditionWithSeriesColor(conditionCollection, result, colors);
	}

	@Override
	public void drawDragBorder(Canvas canvas , Paint paint){}

	@Override
	public int getBackgroundColor(){
		return info.getBackgroundColor();
	}
}

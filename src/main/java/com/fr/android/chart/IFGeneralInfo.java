/*
 * Holds one glyph's alpha, border and background attributes and paints a shape with them. The
 * attributes come from defaults, from JSON, from setters, or from a condition collection through
 * dealCondition and dealConditionWithSeriesColor, which each replace all three fields. The draw
 * methods fill the background and then stroke the border between canvas save and restore, and
 * reset the Paint afterwards.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFGraphHelper;
import com.fr.android.base.IFShape;
import com.fr.android.chart.plot.IFConditionCollection;
import com.fr.android.stable.IFLine;

import org.json.JSONObject;

public class IFGeneralInfo {

	/**
	 * 透明度属性
	 */
	private IFChartAttrAlpha seriesAttrAlpha;
	/**
	 * 边框属性
	 */
	private IFChartAttrBorder seriesAttrBorder;
	/**
	 * 系列背景属性
	 */
	private IFChartAttrBackground seriesAttrBackground;

	public IFGeneralInfo() {
		this.seriesAttrAlpha = new IFChartAttrAlpha();
		this.seriesAttrBorder = new IFChartAttrBorder();
		this.seriesAttrBackground = new IFChartAttrBackground();
	}

	public IFGeneralInfo(JSONObject options) {
		// Null options leave all three fields null. Only isRoundBorder and getBorderStyle check
		// for a null border; the other accessors assume the fields are set.
		if(options == null) {
			return;
		}

		this.seriesAttrAlpha = new IFChartAttrAlpha(options.optJSONObject("seriesAttrAlpha"));
		this.seriesAttrBorder = new IFChartAttrBorder(options.optJSONObject("seriesAttrBorder"));
		this.seriesAttrBackground = new IFChartAttrBackground(options.optJSONObject("seriesAttrBackground"));
	}

	public boolean isRoundBorder() {
		return seriesAttrBorder == null ? false : seriesAttrBorder.isRoundBorder();
	}

	public IFBackground getBackground() {
		return seriesAttrBackground.getSeriesBackground();
	}

	public void setBackground(IFBackground background) {
		seriesAttrBackground.setSeriesBackground(background);
	}

	public IFLine getBorderStyle() {
		return seriesAttrBorder == null ? IFLine.NONE : seriesAttrBorder.getBorderStyle();
	}

	public void setBorderStyle(IFLine borderStyle) {
		seriesAttrBorder.setBorderStyle(borderStyle);
	}

	public int getBorderColor() {
		return seriesAttrBorder.getBorderColor();
	}

	public void setBorderColor(int borderColor) {
		seriesAttrBorder.setBorderColor(borderColor);
	}

	public int getAlpha() {
		return seriesAttrAlpha.getAlpha();
	}

	public void setAlpha(int alpha) {
		seriesAttrAlpha.setAlpha(alpha);
	}

	public void setAttrAlpha(IFChartAttrAlpha attrAlpha) {
		this.seriesAttrAlpha = attrAlpha;
	}

	public void setRoundBorder(boolean isRoundBorder) {
		seriesAttrBorder.setRoundBorder(isRoundBorder);
	}

	/**
	 * Uses the alpha attribute's value as the drag alpha. Without an alpha attribute nothing is
	 * drawn, but the canvas is still restored and the paint reset.
	 */
	public void draw(Canvas canvas, Paint paint, IFShape shape) {
		canvas.save();

		//透明度
		if(this.seriesAttrAlpha != null){
			draw(canvas, paint, shape, seriesAttrAlpha.alpha);
		}

		canvas.restore();
		// reset clears color, alpha and stroke width, so callers must set up the paint again after
		// drawing.
		paint.reset();
	}

	public void draw(Canvas canvas, Paint paint, IFShape shape, int dragAlpha) {
		if(shape == null) {
			return;
		}

		canvas.save();

		//背景
		if(seriesAttrBackground != null && seriesAttrBackground.getSeriesBackground() != null) {
			// The alpha is applied only to the background. The border's setColor then replaces it
			// with the border color's own alpha.
			paint.setAlpha(dragAlpha);
			seriesAttrBackground.getSeriesBackground().paint(canvas, paint, shape);
		}

		//边框
		if(this.seriesAttrBorder != null && seriesAttrBorder.borderStyle != IFLine.NONE && seriesAttrBorder.borderColor != 0){
			paint.setColor(seriesAttrBorder.borderColor);
			paint.setStrokeWidth(IFGraphHelper.getLineStyleSize(seriesAttrBorder.borderStyle));
			shape.draw(canvas, paint);
		}

		canvas.restore();
		paint.reset();
	}

	/**
	 * 处理条件属性和默认属性，取其中的透明、背景、边框属性设置为当前值
	 * @param collection 条件属性及默认属性集合
	 * @param index	当前系列对应的index，有category和series两种
	 * @param colors	默认颜色数组
	 */
	public void dealCondition(IFConditionCollection collection, Object index, int[] colors) {
		// Each lookup passes a fresh template of the wanted type; the collection's result is cast
		// to that type and stored.
		IFChartAttrAlpha attrAlpha = (IFChartAttrAlpha)collection.getDataSeriesCondition(new IFChartAttrAlpha(), index, colors);

		this.seriesAttrAlpha = attrAlpha;

		IFChartAttrBackground attrBackground = (IFChartAttrBackground)collection.getDataSeriesCondition(new IFChartAttrBackground(), index, colors);

		this.seriesAttrBackground = attrBackground;

		IFChartAttrBorder attrBorder = (IFChartAttrBorder)collection.getDataSeriesCondition(new IFChartAttrBorder(), index, colors);
		this.seriesAttrBorder = attrBorder;
	}

	public void dealConditionWithSeriesColor(IFConditionCollection conditionCollection, Object result, int[] colors) {
		// 获取背景属性, 如果没有, 则取默认的
		IFChartAttrBackground seriesCondition = (IFChartAttrBackground)conditionCollection.getAttr(result).isContains(new IFChartAttrBackground());
		if (seriesCondition == null) {
			// 获取默认配置
			seriesCondition = (IFChartAttrBackground) conditionCollection.getDefaultAttr().isContains(new IFChartAttrBackground());
			// 如果也没有默认配置, 则根据图表颜色进行配置
			if (seriesCondition == null) {
				// With single set to true, a data point uses its category index here. For example,
				// a point in category 3 with no styled background gets colors[3 % colors.length].
				seriesCondition = (IFChartAttrBackground) IFConditionAttrFactory.createNewCondition(new IFChartAttrBackground(), result, colors, true);
			}
		}
		this.seriesAttrBackground = seriesCondition;

		// Alpha and border, unlike the background, are resolved through getDataSeriesCondition,
		// just as in dealCondition.
		IFChartAttrAlpha attrAlpha = (IFChartAttrAlpha)conditionCollection.getDataSeriesCondition(new IFChartAttrAlpha(), result, colors);
		this.seriesAttrAlpha = attrAlpha;

		IFChartAttrBorder attrBorder = (IFChartAttrBorder)conditionCollection.getDataSeriesCondition(new IFChartAttrBorder(), result, colors);
		this.seriesAttrBorder = attrBorder;
	}
	
	public int getBackgroundColor(){
		// Returns 0 when no background is set.
		if(this.seriesAttrBackground.getSeriesBackground() == null){
			return 0;
		}
		return this.seriesAttrBackground.getSeriesBackground().getColor();
	}
}

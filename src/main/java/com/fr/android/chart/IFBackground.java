package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFShape;

/**
 * 抽象出图表的背景的统一接口
 */
public interface IFBackground {
	/**
	 * 绘制背景
	 * @param canvas 画布
	 * @param paint 画笔
	 */
	void paint(Canvas canvas, Paint paint, IFShape shape);

	/**
	 * Takes the same arguments as paint; implementations decide how the two differ.
	 */
	void draw(Canvas canvas, Paint paint, IFShape shape);

	void change4DragBorder(Paint paint);

	int getColor();
}

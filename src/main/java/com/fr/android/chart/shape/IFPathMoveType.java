/*
 * Path segment kinds with integer codes, plus a helper that replays one segment into a path.
 * QUAD_TO and CURVE_TO points are buffered in tempShape, beginning at shape's last point. A later
 * MOVE_TO or LINE_TO first passes shape and the buffer to IFBaseChartUtils.curveTo, then resets
 * the buffer.
 */
package com.fr.android.chart.shape;

import com.fr.android.chart.base.IFBaseChartUtils;

public enum IFPathMoveType {
	MOVE_TO(0),
	LINE_TO(1),
	QUAD_TO(2),
	CURVE_TO(3),
	CLOSE(4);

	private int type;

	private IFPathMoveType(int type) {
		this.type = type;
	}

	private static IFPathMoveType[] arrayOfValues;

	/**
	 * Linear search over a cached values() array; an unknown code such as 7 falls back to MOVE_TO.
	 */
	public static IFPathMoveType parse(int type) {
		if (arrayOfValues == null) {
			arrayOfValues = IFPathMoveType.values();
		}
		for (IFPathMoveType ip : arrayOfValues) {
			if (ip.type == type) {
				return ip;
			}
		}
		return MOVE_TO; // 拿不到合适的，则返回一个默认值
	}
	
	public static void dealPathType(IFChartGeneralPath shape, IFChartGeneralPath tempShape, IFPathMoveType type, float x, float y) {
		if(type == MOVE_TO) {
			IFBaseChartUtils.curveTo(shape, tempShape);
			tempShape.reset();
			shape.moveTo(x, y);
		} else if(type == LINE_TO) {
			IFBaseChartUtils.curveTo(shape, tempShape);
			tempShape.reset();
			shape.lineTo(x, y);
		} else if(type == QUAD_TO) {
			if(tempShape.getX().isEmpty()){
				tempShape.moveTo(shape.getX(shape.getXSize() - 1), shape.getY(shape.getY().size() - 1));
			}
			tempShape.lineTo(x, y);
		} else if(type == CURVE_TO) {
			if(tempShape.getX().isEmpty()){
				tempShape.moveTo(shape.getX(shape.getXSize() - 1), shape.getY(shape.getY().size() - 1));
			}
			tempShape.lineTo(x, y);
		}
	}
};

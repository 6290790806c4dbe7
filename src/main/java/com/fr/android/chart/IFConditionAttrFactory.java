/*
 * Maps attribute type names from chart JSON to condition classes, and builds per-index default
 * conditions from a template. createCondition looks up the name in a static registry and
 * reflectively calls the class's public constructor that takes a JSONObject. createNewCondition
 * turns a point, series or number into an index. Depending on the template's type, it builds a
 * color, background or marker condition from that index, or it returns the template itself.
 * IFConditionAttr's JSON constructor and IFGeneralInfo both call into it.
 */
package com.fr.android.chart;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.base.IFChartConstants;
import com.fr.android.chart.legend.marker.IFMarkerFactory;
import com.fr.android.ifbase.IFGeneralUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFConditionAttrFactory {

	/**
	 * Filled once in the static block and only read afterwards. A new type needs an entry here and
	 * a public constructor taking JSONObject.
	 */
	private static Map<String, Class<? extends IFDataSeriesCondition>> points = new HashMap<>();

	static {
		points.put("AttrContents", IFChartAttrContents.class);
		points.put("AttrBackground", IFChartAttrBackground.class);
		points.put("AttrFillStyle", IFChartAttrFillStyle.class);
		points.put("AttrAlpha", IFChartAttrAlpha.class);
		points.put("AttrMarkerType", IFChartAttrMarkerType.class);
		points.put("AttrLineStyle", IFChartAttrLineStyle.class);
		points.put("AttrColor", IFChartAttrColor.class);
		points.put("AttrTrendLine",IFChartAttrTrendLine.class);
		points.put("AttrAxisPosition", IFChartAttrAxisPosition.class);
		points.put("AttrBorder", IFChartAttrBorder.class);

		points.put("AttrAreaSeries", IFChartAttrAreaSeries.class);
		points.put("AttrBarSeries", IFChartAttrBarSeries.class);
		points.put("AttrLineSeries", IFChartAttrLineSeries.class);

		points.put("AttrNullValueBreak", IFChartAttrNullValueBreak.class);
		points.put("AttrCurveLine", IFChartAttrCurveLine.class);
	}


	public static IFDataSeriesCondition createCondition(JSONObject options, String conditionType) {
		// Null options or an empty type name yield null without a lookup.
		if(options == null || IFStringUtils.isEmpty(conditionType)) {
			return null;
		}
		Class<? extends IFDataSeriesCondition> clazz = points.get(conditionType);
		if(clazz == null) {
			return null;
		}

		try {
			// getConstructor finds only public constructors. A class without a public JSONObject
			// constructor raises NoSuchMethodException, which is logged, and the method returns
			// null.
			Constructor<? extends IFDataSeriesCondition> constructor = clazz.getConstructor(JSONObject.class);
			// An exception thrown inside the attribute's constructor arrives wrapped in
			// InvocationTargetException.
			return constructor.newInstance(options);
		} catch (NoSuchMethodException e) {
			IFLogger.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			IFLogger.error(e.getMessage(), e);
		} catch (InstantiationException e) {
			IFLogger.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			IFLogger.error(e.getMessage(), e);
		}

		// Every failure is logged and falls through to here, so callers get null both for unknown
		// types and for failed construction.
		return null;
	}

	public static IFDataSeriesCondition createNewCondition(IFDataSeriesCondition conditionInstance, Object result, int[] colors, boolean single) {
		if (conditionInstance == null) {
			return null;
		}

		IFDataSeriesCondition ret = null;

		// Stays -1 when result is neither a point, a series nor convertible to a number.
		int index = -1;
		if (result instanceof IFBaseDataPoint) {//饼图时配置样式则需要用分类
			// When single is set, a data point is styled by its category index; otherwise it is
			// styled by its series index.
			if(single){
				index = ((IFBaseDataPoint)result).getCategoryIndex();
			}else{
				index = ((IFBaseDataPoint) result).getSeriesIndex();
			}
		} else if (result instanceof IFBaseDataSeries) {
			index = ((IFBaseDataSeries)result).getSeriesIndex();
		} else {
			Number number = IFGeneralUtils.objectToNumber(result, true);
			if(number != null) {
				index = number.intValue();   //饼  用分类   其他先写成这样的
			}
		}
		// A null or empty palette falls back to CHART_COLOR_ARRAY.
		if(colors == null || colors.length == 0) {
			colors = IFChartConstants.CHART_COLOR_ARRAY;
		}
		if(conditionInstance instanceof IFChartAttrColor) {    	// 这个类既是样式条件, 又是默认样式
			// Math.max clamps -1 to 0 and the modulo wraps around the palette. With eight colors,
			// index 10 picks colors[2] and index -1 picks colors[0].
			int color = colors[Math.max(index, 0) % colors.length]; // 即使用的是默认样式, 但是不影响到 真正的默认样式
			ret = new IFChartAttrColor(color);
		} else if(conditionInstance instanceof IFChartAttrBackground) {
			IFChartAttrBackground seriesBackground = new IFChartAttrBackground();
			int color = colors[Math.max(index, 0) % colors.length];
			IFBackground colorBackground = new IFColorBackground(color);
			seriesBackground.setSeriesBackground(colorBackground);
			ret = seriesBackground;
		} else if (conditionInstance instanceof IFChartAttrLineStyle ) {
			// Returns a fresh default line style, whatever the index.
			return new IFChartAttrLineStyle();
		} else if(conditionInstance instanceof IFChartAttrMarkerType) {
			IFChartAttrMarkerType markerType = new IFChartAttrMarkerType();
			// The index is passed unclamped here, so -1 reaches markerIndex2String.
			markerType.setMarkerType(IFMarkerFactory.markerIndex2String(index));
			ret = markerType;
		} else if(conditionInstance instanceof IFChartAttrTrendLine) {
			// Trend lines get no derived default.
			ret = null;
		} else {
			// Any other type returns the caller's own template instance, not a new object.
			ret = conditionInstance;
		}

		return ret;
	}
}

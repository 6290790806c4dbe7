/*
 * Holds one style condition: a list of style attributes, and the series indexes and (series,
 * category) points those attributes apply to. The JSON constructor builds each attribute through
 * IFConditionAttrFactory.createCondition, keyed by "attrType", and then fills the point and series
 * targets. The setDefaultCustom methods replace the attributes with fixed defaults and append one
 * series index. isContains finds a stored attribute by its exact runtime class, and eval decides
 * whether a point, a series or a plain number is targeted.
 */
package com.fr.android.chart;

import com.fr.android.chart.base.IFChartAxisPosition;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFGeneralUtils;
import com.fr.android.stable.IFLine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public  class IFConditionAttr {

	/**
	 * Attributes in insertion order. Entries can be null when the factory cannot build one;
	 * getAttr and isContains allow for that, but the count still includes them.
	 */
	private ArrayList<IFDataSeriesCondition> attrList = new ArrayList<>();
	/**
	 * Series indexes this condition targets. JSON fills it with Integer values, and eval compares
	 * each entry by intValue.
	 */
	protected ArrayList conditionDataSeries = new ArrayList();// 设置样式的系列
	/**
	 * Each element must be an int[2] of {series, category}, because eval casts every entry to
	 * int[].
	 */
	protected ArrayList conditionDataPoint = new ArrayList(); // new
														// int[2]{series,category}
														// 对点设置

	private String name;

	public IFConditionAttr() {

	}

	public IFConditionAttr(JSONObject options) {
		// With null options the attribute list and both target lists stay empty and name stays
		// null.
		if (options == null) {
			return;
		}
		attrList.clear();
		JSONArray attrListArray = options.optJSONArray("attrList");
		if (attrListArray != null) {
			for (int i = 0; i < attrListArray.length(); i++) {
				JSONObject tmp = attrListArray.optJSONObject(i);
				// The factory returns null for an unknown type or a missing "attr" object, and
				// that null is still added, so list positions follow the JSON array.
				attrList.add(IFConditionAttrFactory.createCondition(tmp.optJSONObject("attr"), tmp.optString("attrType")));
			}
		}
		name = options.optString("name");

		// Both init methods clear their list first, so a missing array leaves that target list
		// empty.
		initsConditionDataPoint(options.optJSONArray("ConditionDataPoint"));
		initsConditionDataSeries(options.optJSONArray("ConditionDataSeries"));

	}

	/**
	 * 设置默认的自定义折线属性
	 * @param seriesIndex    系列index
	 */
	public void setDefaultCustomLine(int seriesIndex){
		// Replaces all attributes with a thin line style, a right-axis position and a default
		// marker. The series list is not cleared, so repeated calls accumulate indexes.
		attrList.clear();
		IFChartAttrLineStyle lineStyle = new IFChartAttrLineStyle(IFLine.THIN);
		IFChartAttrAxisPosition positon = new IFChartAttrAxisPosition(IFChartAxisPosition.AXIS_RIGHT);
		IFChartAttrMarkerType marker = new IFChartAttrMarkerType();
		attrList.add(lineStyle);
		attrList.add(positon);
		attrList.add(marker);
		conditionDataSeries.add(seriesIndex);
	}

	/**
	 * 设置默认的自定义柱子属性
	 * @param seriesIndex    系列index
	 */
	public void setDefaultCustomBar(int seriesIndex){
		attrList.clear();
		IFChartAttrAxisPosition positon = new IFChartAttrAxisPosition(IFChartAxisPosition.AXIS_LEFT);
		attrList.add(positon);
		conditionDataSeries.add(seriesIndex);
	}

	private void initsConditionDataSeries(JSONArray js) {
		conditionDataSeries.clear();
		for (int i = 0; js != null && i < js.length(); i++) {
			conditionDataSeries.add(js.optInt(i));
		}
	}

	private void initsConditionDataPoint(JSONArray js) {
		conditionDataPoint.clear();
		for (int i = 0; js != null && i < js.length(); i++) {
			int[] tmps = new int[2];
			JSONObject json = js.optJSONObject(i);
			// optInt yields 0 for a missing "series" or "category" key.
			tmps[0] = json.optInt("series");
			tmps[1] = json.optInt("category");
			conditionDataPoint.add(tmps);
		}
	}

	/**
	 * Matches on equal fully qualified class names, so a subclass instance does not match its
	 * parent. Returns the first stored match, or null when the argument is null or nothing
	 * matches. For example, passing a new IFChartAttrBackground returns the stored background
	 * attribute, not the argument.
	 */
	public IFDataSeriesCondition isContains(IFDataSeriesCondition condition) {
		for (int i = 0; i < attrList.size(); i++) {
			if (getAttr(i) != null && condition != null) {
				String tmpName = getAttr(i).getClass().getName();
				if (IFComparatorUtils.equals(condition.getClass().getName(),
						tmpName)) {
					return getAttr(i);
				}
			}
		}
		return null;
	}

	public void addDataSeriesCondition(IFDataSeriesCondition condition) {
		attrList.add(condition);
	}

	public int getDataSeriesConditionCount() {
		return attrList == null ? 0 : attrList.size();
	}

	public IFDataSeriesCondition getAttr(int index) {
		// An index at or past the end returns null instead of throwing.
		if(index >= attrList.size()) {
			return null;
		}
		return attrList.get(index);
	}

	/**
	 * A data point matches only a stored pair with equal series and category; for example, point
	 * (1, 3) needs an entry {1, 3}. A series matches by series index. A Number is compared with
	 * the index argument, so eval(2, 2) is true; index is used only in that case.
	 */
	public boolean eval(Object obj, int index) {
		if(obj instanceof IFBaseDataPoint) {
			IFBaseDataPoint tmp = (IFBaseDataPoint) obj;
			for(int i = 0; i < conditionDataPoint.size(); i++) {
				int[] values = (int[]) conditionDataPoint.get(i);
				if(values[0] == tmp.getSeriesIndex() && values[1] == tmp.getCategoryIndex()) {
					return true;
				}
			}
			return false;
		} else if (obj instanceof IFBaseDataSeries) {
			IFBaseDataSeries series = (IFBaseDataSeries) obj;
			for (int i = 0; i < conditionDataSeries.size(); i++) {
				Number number = IFGeneralUtils.objectToNumber(conditionDataSeries.get(i), false);
				if (number.intValue() == series.getSeriesIndex()) {
					return true;
				}
			}
			return false;
		} else if (obj instanceof Number) {
			return index == ((Number)obj).intValue();
		}

		return false;
	}
}

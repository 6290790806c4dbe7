/*
 * Holds one dashboard widget parsed from server JSON and rebuilds the JSON config that is sent
 * back to request its data. parseJSON fills the view arrays, targets, dimensions and link
 * bindings, then derives mobileType from type. toJSONObject caches that config until
 * refreshConfig(true) or changeDimensionsAndTargets marks it stale. Linking works in two phases.
 * First, initSubWidget must run on every widget against the full widget list, so that each source
 * widget gains the widgets bound to it. Then doLinkage4Chart turns a tapped chart point into
 * name/value pairs, and linkSubWidgetsByName stores them as drillValueArray on each bound widget
 * and flags that widget for refresh.
 */
package com.fr.android.bi.model;

import android.graphics.Rect;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fr.android.bi.utils.JSONUtils;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFBIWidgetDataModel {
	private static final int TARGET_TYPE_NUMBER = 0;
	private static final int TARGET_TYPE_CALCULATE = 2;
	/**
	 * Client-side chart kind derived from type in initMobileType; for type 6 it also depends on
	 * the x targets' chart styles, and it decides how points and targets are serialized.
	 */
	protected int mobileType;
	// config
	private String name;
	/**
	 * Widgets that bind to this one for linkage; other widgets add themselves here in their own
	 * initSubWidget, and parseJSON replaces the list with an empty one.
	 */
	private Map<String, String> mapsFrom = new HashMap<String, String>();
	private int type;
	private Rect widgetBounds;
	private JSONObject style;
	private boolean complexTable;
	private boolean showDataPointLabel;
	private boolean groupExpandAll;
	private JSONObject targetSort;
	private boolean initialized;
	/**
	 * Starts true so the first toJSONObject call builds the config even though config is also null
	 * then.
	 */
	private boolean isNeedsRefreshConfig = true;
	private boolean accelerate;
	private String nameOfMap;
	// linkage relative
	protected List<IFBIWidgetDataModel> subWidgets;
	private List expanderX;
	private List expanderY;
	protected JSONArray xDimensionsView;
	protected JSONArray yDimensionsView;
	protected JSONArray xTargetsView;
	private JSONArray yTargetsView;
	private JSONArray zTargetsView;
	private List<BIStatisticsTarget> targets;
	private JSONArray dimensions;
	private JSONArray bindInfoArray;
	private JSONArray bindCalculateInfoArray;
	private JSONArray drillValueArray;
	private JSONObject selfDrillInfo;
	private boolean needsRefresh;
	private BIStatisticsWidgetClient client;
	private ProgressBar bar;
	private BIStatisticsWidgetDelegate widgetDelegate;
	private transient JSONArray tmpDigDimensionArray;
	private transient JSONArray tmpDigObjectArray;

	private JSONObject data;

	private JSONObject config;

	private Button levelUpButton;

	/**
	 * Parsing happens at construction, so the JSON must already carry view and bounds objects.
	 */
	public IFBIWidgetDataModel(JSONObject jo){
		parseJSON(jo);
	}

	/**
	 * Types 0 and 8 are treated as non-chart widgets; every other value, including unknown ones,
	 * counts as a chart.
	 */
	public boolean isChart(){
		return (type != 0 && type != 8);
	}

	public JSONObject toJSONObject() {
		// Returns the cached config unchanged unless it was never built or refreshConfig(true) was
		// called, so edits to the view arrays stay invisible until then.
		if (null == config ||isNeedsRefreshConfig ) {
			isNeedsRefreshConfig = false;
			this.config = new JSONObject();
			JSONObject bounds = new JSONObject();
			try {
				// The Rect was built with width and height in its right and bottom slots, so
				// reading them back as w and h returns the values parsed from bounds.
				bounds.put("x",widgetBounds.left);
				bounds.put("y",widgetBounds.top);
				bounds.put("w", widgetBounds.right);
				bounds.put("h", widgetBounds.bottom);
				initConfigJSON(config, bounds);

				JSONObject expander = new JSONObject();
				expander.put("x", new JSONArray());
				expander.put("y", new JSONArray());
				config.put("expander", expander);

				JSONObject view = new JSONObject();
				// Reports type 3 to the server when a plain type 2 widget has the accelerate flag
				// set.
				view.put("type", ((type == 2 && accelerate) ? 3 : type));
				JSONArray dimensions = new JSONArray();
				dimensions.put(this.xDimensionsView);
				dimensions.put(this.yDimensionsView);
				view.put("groups_of_dimensions", dimensions);
				JSONArray targets = new JSONArray();
				targets.put(this.xTargetsView);
				targets.put(this.yTargetsView);
				if(zTargetsView != null) {
					targets.put(this.zTargetsView);
				}
				view.put("groups_of_targets", targets);
				view.put("style", getStyleAfterSet());
				if(mobileType == 8){
					view.put("name_of_map", nameOfMap);
				}
				config.put("view", view);

				if(targetSort != null) {
					config.put("targetSort", targetSort);
				}

				// Must run after initMobileType has set mobileType, because the serialization of
				// targets depends on it.
				config.put("targets", parseTargetsToServer());

				config.put("dimensions", this.dimensions);
				if(isChart()){
					config.put("type", "chartwidget4bi");
				}
				config.put("widgetName", this.name);

			} catch (JSONException e) {
				IFLogger.error(e.getMessage());
			}
		}
		return this.config;
	}

	private void initConfigJSON(JSONObject jo, JSONObject bouns) {
		try {
			jo.put("bounds", bouns);
			jo.put("name", this.name);
			jo.put("isMobile",true);

			if (null != this.bindInfoArray) {
				jo.put("bind_target", this.bindInfoArray);
			}

			if (null != this.bindCalculateInfoArray) {
				jo.put("bind_cal_target", this.bindCalculateInfoArray);
			}

			if (null != this.drillValueArray) {
				jo.put("drill_target", this.drillValueArray);
			}

			if (null != this.selfDrillInfo) {
				jo.put("self_drill", this.selfDrillInfo);
			}

			// Page -1 is sent on every rebuild; no other value is set here.
			jo.put("page", -1);
		} catch (JSONException e) {
			IFLogger.error(e.getMessage());
		}
	}

	public void parseJSON(JSONObject jo){
		// Resets the view arrays and the linkage list, so after a re-parse initSubWidget has to
		// run again across all widgets.
		this.initialized = false;
		name = jo.optString("name","");
		JSONObject view = jo.optJSONObject("view");
		// Fails if view or bounds is missing, because optJSONObject yields null and the next call
		// dereferences it.
		type = view.optInt("type");
		this.nameOfMap = view.optString("name_of_map");
		JSONObject bounds = jo.optJSONObject("bounds");
		widgetBounds = new Rect(bounds.optInt("x"),bounds.optInt("y"),bounds.optInt("w"),bounds.optInt("h"));
		this.style = view.optJSONObject("style");
		if(null != style){
			this.complexTable = this.style.optInt("tableStyle") == 3;
			this.showDataPointLabel = this.style.optBoolean("showDataPointLabel");
		}
		this.groupExpandAll = true;
		this.targetSort = jo.optJSONObject("targetSort");
		this.subWidgets = new ArrayList<IFBIWidgetDataModel>();
		this.expanderX = new ArrayList();
		this.expanderY = new ArrayList();
		this.xDimensionsView = new JSONArray();
		this.yDimensionsView = new JSONArray();
		this.xTargetsView = new JSONArray();
		this.yTargetsView = new JSONArray();
		JSONArray dims = view.optJSONArray("groups_of_dimensions");
		if(dims != null){
			// Only the first two dimension groups are read, as x then y; any further groups are
			// ignored.
			if(dims.length() >= 1){
				JSONArray xd = dims.optJSONArray(0);
				JSONUtils.jsonArrayConcat(this.xDimensionsView,xd);
			}
			if(dims.length() >= 2){
				JSONArray yd = dims.optJSONArray(1);
				JSONUtils.jsonArrayConcat(this.yDimensionsView,yd);
			}
		}
		// parseTarget must come before initMobileType, since for type 6 the mobile type is
		// computed from xTargetsView and the parsed targets.
		this.parseTarget(view, jo);
		this.parseConfig(jo);

		this.initMobileType();
	}

	private void parseTarget(JSONObject view,JSONObject jo){
		JSONArray targetsView = view.optJSONArray("groups_of_targets");
		if(targetsView != null){
			if(targetsView.length() >= 1){
				JSONArray xt = targetsView.optJSONArray(0);
				JSONUtils.jsonArrayConcat(this.xTargetsView,xt);
			}
			if(targetsView.length() >= 2){
				JSONArray yt = targetsView.optJSONArray(1);
				JSONUtils.jsonArrayConcat(this.yTargetsView,yt);
			}
			if(targetsView.length() >= 3){
				JSONArray zt = targetsView.optJSONArray(2);
				// A z group is created only when a third group exists; otherwise zTargetsView
				// keeps its earlier value, which is null after the first parse, and toJSONObject
				// then omits it.
				this.zTargetsView = new JSONArray();
				JSONUtils.jsonArrayConcat(this.zTargetsView, zt);
			}
		}

		// Targets are gathered in a fixed order, lTargets then rTargets then targets, and later
		// name lookups return the first match in that order.
		List<JSONObject> tmpTargetsConfigArray = new ArrayList<JSONObject>();
		JSONArray lt = jo.optJSONArray("lTargets");
		if(lt != null){
			for(int i = 0; i < lt.length(); i++){
				tmpTargetsConfigArray.add(lt.optJSONObject(i));
			}
		}

		JSONArray rt = jo.optJSONArray("rTargets");
		if(rt != null){
			for(int i = 0; i < rt.length(); i++){
				tmpTargetsConfigArray.add(rt.optJSONObject(i));
			}
		}

		JSONArray t = jo.optJSONArray("targets");
		if(t != null){
			for(int i = 0; i < t.length(); i++){
				tmpTargetsConfigArray.add(t.optJSONObject(i));
			}
		}

		this.targets = new ArrayList<BIStatisticsTarget>();
		for(JSONObject tmp : tmpTargetsConfigArray){
			targets.add(BIStatisticsTarget.initWithDictionary(tmp));
		}
	}

	private void parseConfig(JSONObject jo){
		// The flat dimension list concatenates xDimensions, yDimensions and dimensions in that
		// order, skipping any key that is absent.
		this.dimensions = new JSONArray();
		JSONArray xd = jo.optJSONArray("xDimensions");
		if(xd != null){
			JSONUtils.jsonArrayConcat(this.dimensions, xd);
		}
		JSONArray yd = jo.optJSONArray("yDimensions");
		if(yd != null){
			JSONUtils.jsonArrayConcat(this.dimensions, yd);
		}
		JSONArray d = jo.optJSONArray("dimensions");
		if(d != null){
			JSONUtils.jsonArrayConcat(this.dimensions, d);
		}

		//处理联动
		Object bindedInfor = jo.opt("bind_target");
		// A single-object binding is normalized into a one-entry array, with name_of_widget and
		// name_of_target renamed to the widget_name and target_name keys that the matching code
		// reads.
		if(bindedInfor != null && bindedInfor instanceof JSONObject){
			this.bindInfoArray = new JSONArray();
			JSONObject po = new JSONObject();
			try{
				po.putOpt("widget_name",((JSONObject)bindedInfor).optString("name_of_widget"));
				po.putOpt("target_name",((JSONObject)bindedInfor).optString("name_of_target"));
			}catch(JSONException e){
				IFLogger.error(e.getMessage());
			}
			bindInfoArray.put(po);
		}else if(bindedInfor != null && bindedInfor instanceof JSONArray){
			this.bindInfoArray = (JSONArray)bindedInfor;
		}
		this.bindCalculateInfoArray = jo.optJSONArray("bind_cal_target");
		this.drillValueArray = jo.optJSONArray("drill_target");
		this.selfDrillInfo = jo.optJSONObject("self_drill");
		if(null != selfDrillInfo){
			// only the first self drill entry is kept
			Iterator it = selfDrillInfo.keys();
			JSONObject jo2 = new JSONObject();
			while(it.hasNext()){
				String key = (String)it.next();
				try{
					jo2.putOpt(key,selfDrillInfo.opt(key));
				}catch(JSONException e){
					IFLogger.error(e.getMessage());
				}
				break;
			}
			this.selfDrillInfo = jo2;
		}
	}

	private void initMobileType(){
		// Maps server type to mobile type. For example, type 4 becomes 5, type 12 becomes 13, type
		// 3 becomes 3 with accelerate set, and unlisted values such as 1 or 8 become -1.
		switch (type){
			case 0:
				mobileType = 0;
				break;
			case 2:
				mobileType = 3;
				break;
			case 3:
				mobileType = 3;
				accelerate = true;
				break;
			case 4:
				mobileType = 5;
				break;
			case 5:
				mobileType = 7;
				break;
			case 6:
				mobileType = getMobileAxesChartType();
				break;
			case 7:
				mobileType = 8;
				break;
			case 9:
				mobileType = 9;
				break;
			case 10:
				mobileType = 10;
				break;
			case 11:
				mobileType = 11;
				break;
			case 12:
				mobileType = 13;
				break;
			default:
				mobileType = -1;
		}
	}

	/**
	 * Adds this widget to the subWidgets of each widget named in its plain or calculated bindings;
	 * within each name search only the first widget with that name is used, and two entries naming
	 * the same widget add this widget twice.
	 */
	public void initSubWidget(List<IFBIWidgetDataModel> widgets){
		if(bindInfoArray != null){
			for(int i = 0;i < this.bindInfoArray.length(); i++){
				final JSONObject jo = bindInfoArray.optJSONObject(i);
				if(jo != null){
					String wn = jo.optString("widget_name");
					if(wn != null){
						for(IFBIWidgetDataModel nTmp:widgets){
							if(IFComparatorUtils.equals(nTmp.name,wn)){
								nTmp.subWidgets.add(this);
								break;
							}
						}
					}
				}
			}
		}
		if(null != this.bindCalculateInfoArray){
			for(int i = 0; i < this.bindCalculateInfoArray.length(); i++){
				JSONObject jo = this.bindCalculateInfoArray.optJSONObject(i);
				if(jo != null){
					JSONArray value = jo.optJSONArray("value");
					if(null != value){
						for(int j = 0; j < value.length(); j++){
							JSONObject valueTmp = value.optJSONObject(j);
							// Each item in a calculated binding's value array names one source
							// widget, and each one registers this widget separately.
							String wn = valueTmp.optString("widget_name");
							if(wn != null){
								for(IFBIWidgetDataModel nTmp:widgets){
									if(IFComparatorUtils.equals(nTmp.name,wn)){
										nTmp.subWidgets.add(this);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private JSONArray parseTargetsToServer() {
		JSONArray tmpTargetJSON = new JSONArray();
		for (BIStatisticsTarget target : this.targets) {
			tmpTargetJSON.put(target.config);
		}
		JSONArray targetsJSON;
		// Type 6 returns a new array holding the same target config objects, while type 1 writes
		// into those shared configs directly.
		if (this.mobileType == 6) {
			// 浅复制
			targetsJSON = new JSONArray();
			for (int i = 0; i < tmpTargetJSON.length(); i++) {
				JSONObject json = tmpTargetJSON.optJSONObject(i);
				targetsJSON.put(json);
			}
		} else if (mobileType == 1) {
			targetsJSON = new JSONArray();
			for (int i = 0; i < tmpTargetJSON.length(); i++) {
				JSONObject json = tmpTargetJSON.optJSONObject(i);
				try {
					// Writes the accelerate flag into each target config as style_of_chart, 1 when
					// accelerated and 0 otherwise; this mutates the BIStatisticsTarget configs
					// themselves.
					json.put("style_of_chart", accelerate ? 1 : 0);
				} catch (JSONException e) {
					IFLogger.error(e.getMessage());
				}
				targetsJSON.put(json);
			}
		}  else {
			targetsJSON = tmpTargetJSON;
		}
		return targetsJSON;

	}

	private JSONObject getStyleAfterSet(){

		JSONObject styleJSON;
		// Charts send their own style object, created and kept in place if absent, so the mobile
		// flags below persist in this.style; tables send a fresh object holding only these flags.
		if (isChart()) {
			if (this.style == null) {
				this.style = new JSONObject();
			}
			styleJSON = this.style;
		} else {
			styleJSON = new JSONObject();
		}

		try {
			styleJSON.put("isMobile", true);
			styleJSON.put("expand", true);
			styleJSON.put("freeze", false);
			styleJSON.put("realdata", 0);
		} catch (JSONException e) {
			IFLogger.error(e.getMessage());
		}
		return styleJSON;
	}

	private int getMobileAxesChartType(){
		if(this.type != 6){
			return -1;
		}
		// Any y target makes the widget mobile type 6 regardless of the x target styles.
		if(this.yTargetsView.length() > 0){
			return 6;
		}else{
			List<Integer> chartMapStyleArray = new ArrayList<Integer>();
			for(int i = 0; i < this.xTargetsView.length(); i++){
				JSONObject target = getTargetByName(this.xTargetsView.optString(i));
				chartMapStyleArray.add(target.optInt("style_of_chart"));
			}

			int value = -1;
			boolean isSameStyle = true;
			// The value -1 marks that no style has been read yet. For example, styles [1,1] keep
			// value 1 and isSameStyle true, while [0,2] stop at the 2 and yield 6.
			for(Integer chartStyle :chartMapStyleArray){
				if(value == -1){
					value = chartStyle;
				}else{
					if(chartStyle != value){
						isSameStyle = false;
						break;
					}
				}
			}
			if(!isSameStyle){
				return 6;
			}
			// A shared style of 0 or 1 maps to 1, with 1 also setting accelerate; 2 maps to 2 and
			// 3 maps to 4. An empty x target list leaves value at -1, so the result is -1.
			if(value == 0 || value == 1){
				if(value == 1){
					accelerate = true;
				}
				return 1;
			}else if(value == 2){
				return 2;
			}else if(value == 3){
				return 4;
			}else{
				return -1;
			}
		}
	}

	/**
	 * Returns the config of the first target whose name equals the given name, or null when none
	 * matches.
	 */
	private JSONObject getTargetByName(String name){
		JSONObject result = null;
		for(BIStatisticsTarget target : this.targets){
			if(IFComparatorUtils.equals(target.name,name)){
				result = target.config;
				break;
			}
		}
		return result;
	}

	public List<IFBIWidgetDataModel> getSubWidgets(){
		return this.subWidgets;
	}


	public void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject getData() {
		return this.data;
	}

	public String getWidgetName(){
		return this.name;
	}

	//有些围度和指标的交集可能有多个，所以subWidget不一定只有一个
	public List<IFBIWidgetDataModel> linkSubWidgetsByName(String targetName,JSONArray value){
		List<IFBIWidgetDataModel> result = new ArrayList<IFBIWidgetDataModel>();
		for(IFBIWidgetDataModel widgetDataModel : subWidgets){
			if(widgetDataModel.matchedWidgetLink(name,targetName)){
				result.add(widgetDataModel);
			}
		}
		if(result.isEmpty()){
			return null;
		}
		try{
			//修改联动的参数格式：内部联动+外部联动
			JSONArray mutableValue = new JSONArray();

			// Each self-drill item for the first key becomes an entry ahead of the clicked value,
			// so the clicked value is always last. For example, two drill items give three
			// entries.
			if(null != selfDrillInfo && selfDrillInfo.keys().hasNext() ){
					String key = (String)selfDrillInfo.keys().next().toString();
					JSONArray selfDrillArray = selfDrillInfo.optJSONArray(key);
					for(int i = 0; i < selfDrillArray.length(); i ++){
						JSONObject selfDrillItem = selfDrillArray.optJSONObject(i);
						JSONArray selfDrillWidgetValueArray = selfDrillItem.optJSONArray("widget_value");
						JSONObject selfDrillWidgetValuePo = new JSONObject();
						selfDrillWidgetValuePo.put("widget_name",this.name);
						selfDrillWidgetValuePo.put("target_name",targetName);
						selfDrillWidgetValuePo.put("widget_value",selfDrillWidgetValueArray);
						mutableValue.put(selfDrillWidgetValuePo);
					}
			}

			JSONObject tmpObject = new JSONObject();
			tmpObject.put("widget_name",this.name);
			tmpObject.put("target_name",targetName);
			tmpObject.put("widget_value",value);
			mutableValue.put(tmpObject);

			// Each matched widget is flagged for refresh. Widgets without a calculated link share
			// the same mutableValue instance as their drill value.
			for(IFBIWidgetDataModel widget : result){
				widget.reset();
				JSONObject calculateLinkItem = widget.matchedCalculateLink(this.name,targetName);
				if(calculateLinkItem != null){
					// A calculated link gets a deep copy made through a string round trip, so
					// marking its last entry does not change the array shared by the other
					// widgets.
					JSONArray clonesArray = new JSONArray(mutableValue.toString());
					// mutableValue.length() - 1 is the index of the clicked entry, which is
					// appended last in both arrays.
					JSONObject lastDic = (JSONObject)clonesArray.optJSONObject(mutableValue.length() - 1);
					lastDic.put("is_cal_target",true);
					// The entry's target_name is switched to the target named by the calculated
					// binding, and the clicked target is kept under cur_target_name.
					lastDic.put("target_name",calculateLinkItem.optString("target_name"));
					lastDic.put("cur_target_name",targetName);
					widget.drillValueArray = clonesArray;
				}else{
					widget.drillValueArray = mutableValue;
				}
			}
		}catch(JSONException e){
			IFLogger.error(e.getMessage());
		}

		return result;
	}

	/**
	 * Returns the value item whose widget_name matches, from the first calculated binding whose
	 * name equals targetName, so the caller can read that item's target_name.
	 */
	private JSONObject matchedCalculateLink(String widgetName,String targetName){
		if(null == this.bindCalculateInfoArray){
			return null;
		}
		for(int i = 0 ; i < this.bindCalculateInfoArray.length(); i++){
			JSONObject jo = this.bindCalculateInfoArray.optJSONObject(i);
			String tar = jo.optString("name");
			if(IFComparatorUtils.equals(targetName,tar)){
				JSONArray value = jo.optJSONArray("value");
				if(value == null){
					continue;
				}
				for(int j = 0; j < value.length(); j++){
					JSONObject valueTmp = value.optJSONObject(j);
					String wn = valueTmp.optString("widget_name");
					if(IFComparatorUtils.equals(widgetName,wn)){
						return valueTmp;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Plain bindings must match both widget and target name; a calculated binding matches on its
	 * name plus any value item naming the widget.
	 */
	private boolean matchedWidgetLink(String widgetName,String targetName){
		if(null == this.bindInfoArray){
			return false;
		}
		for(int i = 0; i < this.bindInfoArray.length(); i++){
			JSONObject jo = this.bindInfoArray.optJSONObject(i);
			String wn = jo.optString("widget_name");
			String tn = jo.optString("target_name");
			if(IFComparatorUtils.equals(widgetName,wn) && IFComparatorUtils.equals(targetName,tn)){
				return true;
			}
		}
		if(null == this.bindCalculateInfoArray){
			return false;
		}
		for(int i = 0 ; i < this.bindCalculateInfoArray.length(); i++){
			JSONObject jo = this.bindCalculateInfoArray.optJSONObject(i);
			String tar = jo.optString("name");
			if(IFComparatorUtils.equals(targetName,tar)){
				JSONArray value = jo.optJSONArray("value");
				if(value == null){
					continue;
				}
				for(int j = 0; j < value.length(); j++){
					JSONObject valueTmp = value.optJSONObject(j);
					String wn = valueTmp.optString("widget_name");
					if(IFComparatorUtils.equals(widgetName,wn)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only sets a flag; nothing here reloads the widget or clears its data.
	 */
	public void reset() {
		this.needsRefresh = true;
	}

    /**
     * Returns null when nothing is bound, when a type 8 widget has no x target, or when the point
     * yields no values.
     */
    public  List<IFBIWidgetDataModel> doLinkage4Chart(IFDataPoint dataPoint) {
        if (this.subWidgets.isEmpty()) {
            return null;
        }

        String targetName;
        // The target name comes from the point's category for type 5, and for type 9 without x
        // dimensions. Type 8 uses the first x target. Type 6, or any widget without y dimensions,
        // uses the point's series. All other cases use the first x target.
        if (this.mobileType == 5 || (this.mobileType == 9 && this.xDimensionsView.length() == 0)) {
            targetName = dataPoint.getCategoryName();
        } else if (this.mobileType == 8) {
            if (this.xTargetsView.length() == 0) {
                return null;
            }
            targetName = this.xTargetsView.optString(0);
        } else if (this.mobileType == 6 || this.yDimensionsView.length() <= 0) {
            targetName = dataPoint.getSeriesName();
        } else {
            targetName = this.xTargetsView.optString(0);
        }

        JSONArray digValue = itemWithDataPoint(dataPoint);

        if (targetName != null && digValue.length() > 0) {
            return linkSubWidgetsByName(targetName, digValue);
        } else {
            return null;
        }
    }

    /**
     * Builds one single-key object per dimension, keyed by the dimension name; a second pairing of
     * the first y dimension with the series is added only when an x dimension produced the first
     * entry.
     */
    public JSONArray itemWithDataPoint(IFDataPoint point) {
        JSONArray array = new JSONArray();
        try {
            boolean noXDimension = dealDataPoint4JSON(array, point);
            if (yDimensionsView.length() > 0 && !noXDimension) {
                JSONObject jo = new JSONObject();
                jo.put(yDimensionsView.optString(0), point.getSeriesName());
                array.put(jo);
            }
        } catch (JSONException e) {
            IFLogger.error("error in item DataPoint in ChartViewClient");
        } catch (Exception e) {
            IFLogger.error("error in item DataPoint in ChartViewClient");
        }
        return array;
    }

    /**
     * Returns true when no x-dimension entry was made, which stops the caller from adding the
     * y/series entry.
     */
    private boolean dealDataPoint4JSON(JSONArray array, IFDataPoint point) throws JSONException {
        boolean noXDimension = false;
        // Type 6 pairs the first x dimension with the category, while type 5 pairs it with the
        // series.
        if (mobileType == 6) {
            if (xDimensionsView.length() > 0) {
                JSONObject jo = new JSONObject();
                jo.put(xDimensionsView.optString(0), point.getCategoryName());
                array.put(jo);
            } else {
                noXDimension = true;
            }
        } else if (mobileType == 5) {
            if (xDimensionsView.length() > 0) {
                JSONObject jo = new JSONObject();
                jo.put(xDimensionsView.optString(0), point.getSeriesName());
                array.put(jo);
            } else {
                noXDimension = true;
            }
        } else if (mobileType == 9 && xDimensionsView.length() == 0) {
            if (yDimensionsView.length() > 0) {
                JSONObject jo = new JSONObject();
                jo.put(yDimensionsView.optString(0), point.getCategoryName());
                array.put(jo);
            } else {
                noXDimension = true;
            }
        } else if (mobileType == 8) { 
            JSONObject jo = new JSONObject();
            jo.put(xDimensionsView.optString(0), point.getCategoryName());
            array.put(jo);
        } else if(mobileType == 10 || mobileType == 11) {
			if(xDimensionsView.length() > 0) {
				JSONObject jo = new JSONObject();
				jo.put(xDimensionsView.optString(0), point.getSeriesName());
				array.put(jo);
			}
		} else {
            noXDimension = pointWithJSON4Dimension(array, point);
        }
        return noXDimension;
    }

    /**
     * Default case: the category is keyed by the first x dimension, or else by the first y
     * dimension; the result is true when there are no x dimensions.
     */
    private boolean pointWithJSON4Dimension(JSONArray array, IFDataPoint point) throws JSONException {
        boolean noXDimension = false;
        if (xDimensionsView.length() > 0) {
            JSONObject jo = new JSONObject();
            jo.put(xDimensionsView.optString(0), point.getCategoryName());
            array.put(jo);
        } else {
            if (yDimensionsView.length() > 0) {
                JSONObject jo = new JSONObject();
                jo.put(yDimensionsView.optString(0), point.getCategoryName());
                array.put(jo);
            }
            noXDimension = true;
        }
        return noXDimension;
    }


	public JSONObject getDimensionsAndTargets() {

		JSONObject po = new JSONObject();
		JSONObject fieldInfo = new JSONObject();
		try {
			fieldInfo.put("xDimension", xDimensionsView);
			fieldInfo.put("yDimension", yDimensionsView);
			fieldInfo.put("xTargets", xTargetsView);
			fieldInfo.put("yTargets", yTargetsView);
            // A null zTargetsView leaves zTargets out, because org.json removes a key when put is
            // given a null value.
            fieldInfo.put("zTargets", zTargetsView);
			po.put("fieldInfo", fieldInfo);
			po.put("type",type);
		} catch (JSONException e) {
			IFLogger.error(e.getMessage());
		}
		return po;

	}

	public JSONArray getDrillValue() {
		return this.drillValueArray;
	}

	/**
	 * The flag is read by the next toJSONObject call; passing false keeps serving the cached
	 * config.
	 */
	public void refreshConfig(boolean refreshConfig){
		isNeedsRefreshConfig = refreshConfig;
	}

	public void setWidgetDelegate(BIStatisticsWidgetDelegate widgetDelegate) {
		this.widgetDelegate = widgetDelegate;
	}

	/**
	 * 设置界面完成: fieldInfo 与 getDimensionsAndTargets 的 fieldInfo 同形, 给出的各区替换原来的字段 (顺序即新的顺序),
	 * 然后按新的配置让组件重新取数
	 */
	public void changeDimensionsAndTargets(JSONObject fieldInfo) {
		if (fieldInfo == null) {
			return;
		}
		// Only keys present in fieldInfo replace a zone; absent keys keep the current array, and a
		// present non-array value sets that zone to null.
		if (fieldInfo.has("xDimension")) {
			this.xDimensionsView = fieldInfo.optJSONArray("xDimension");
		}
		if (fieldInfo.has("yDimension")) {
			this.yDimensionsView = fieldInfo.optJSONArray("yDimension");
		}
		if (fieldInfo.has("xTargets")) {
			this.xTargetsView = fieldInfo.optJSONArray("xTargets");
		}
		if (fieldInfo.has("yTargets")) {
			this.yTargetsView = fieldInfo.optJSONArray("yTargets");
		}
		if (fieldInfo.has("zTargets")) {
			this.zTargetsView = fieldInfo.optJSONArray("zTargets");
		}
		// The cache must be invalidated before toJSONObject, otherwise the delegate would receive
		// the old config.
		refreshConfig(true);
		if (widgetDelegate != null) {
			widgetDelegate.reloadWidget(toJSONObject());
		}
	}
	
}

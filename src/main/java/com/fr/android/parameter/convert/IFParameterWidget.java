/*
 * Base view for parameter widgets: a transparent layout that holds a name, enabled and visible
 * flags, dependency parameters, text/value lookup maps built from controlAttr.data, and script
 * listeners keyed by event name. The constructors chain to the width/height one. It stores the JS
 * context, scope and session, fills the maps, reads the name, title and listeners from options,
 * and registers a monitor node. Events run the stored script actions through IFMozillaJSUtils in
 * that context and scope, last-registered first. Subclasses supply setText/getText, which
 * setValue/getValue delegate to.
 */
package com.fr.android.parameter.convert;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.layout.core.CoreWarpperLayout;
import com.fr.android.utils.IFFeatureObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * 参数控件
 */
public abstract class IFParameterWidget extends CoreWarpperLayout implements IFFeatureObserver {
	protected boolean visible;
	protected boolean enable;
	protected String label;
	protected String sessionID;
	protected String widgetName;//控件名称
	protected Context jsCx;
	protected JSONObject widgetTitle;/*标题*/
	protected Scriptable parentScope;
	/**
	 * Dependency parameters; setDepParaMap merges into this map and getDepParaMap returns it
	 * directly.
	 */
	protected Map<String,String> depMap; /*依赖的其他控件参数*/
	/**
	 * Maps an event name to its script actions; it is created on the first addListeners call, and
	 * null means no listeners yet.
	 */
	protected Map<String,List<String>> listenersMap;/*控件的监听函数*/
	protected boolean needRefresh = false;//控件是否需要刷新
	protected View.OnClickListener enableListener;//控件enable改变的监听函数
	/**
	 * 偏移量,初始化为0
	 */
	protected int offset = 0;
	private int dimenWith = 0;
	private int dimenHeight = 0;
	private int minHeight;
	/**
	 * 保留显示值与实际值的HashMap
	 */
	protected HashMap<String, String> show2RealValue = new HashMap<String, String>();
	/**
	 * Reverse of show2RealValue (real value to shown text); initShowValueMaps fills both.
	 */
	protected HashMap<String, String> realValue2Show = new HashMap<String, String>();
	/**
	 * 上次点击
	 */
	protected int entryInfoID = -1;
	protected int showWidth = 0;
	protected int showHeight = 0;
	private TextView titleValue;
	
	public IFParameterWidget(android.content.Context context, Context jsCx, Scriptable parentScope, JSONObject options, String sessionID) {
		this(context, jsCx, parentScope, options, sessionID, true);
	}
	
	public IFParameterWidget(android.content.Context context, Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, boolean isNeedSetJavaScriptEnable){
		// Chains to the full constructor with zero width and height.
		this(context, jsCx, parentScope, options, sessionID, 0, 0);
	}
	/**
	 * Field initializers such as the two lookup maps run before this body, so initShowValueMaps
	 * finds them ready. initView4WidgetWhenLoadEnd can be overridden and runs here, before any
	 * subclass fields are initialized.
	 */
	public IFParameterWidget(android.content.Context context, Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int width, int height){
		super(context);
		this.depMap = new HashMap<String, String>();
		this.jsCx = jsCx;
		this.parentScope = parentScope;
		this.sessionID = sessionID;
		this.showWidth = width;
		this.showHeight = height;
		/*初始化各种maps*/
		initShowValueMaps(options);
		initView4WidgetWhenLoadEnd(context, options);
		setBackgroundColor(Color.TRANSPARENT);
		/*控件添加性能监听*/
		IFMonitor.getInstance().addMonitorNode(feature());
	}
	
	/**
	 * Rebuilds both maps from options.controlAttr.data, clearing old entries first; for duplicate
	 * texts or values the last entry wins. Null options or no data leave both maps empty.
	 */
	private void initShowValueMaps(JSONObject options){
		
		if(show2RealValue == null){
			show2RealValue = new HashMap<String, String>();
		}
		if(realValue2Show == null){
			realValue2Show = new HashMap<String, String>();
		}
		
		realValue2Show.clear();
		show2RealValue.clear();
		
		if(options == null){
			return;
		}
		
		JSONObject controlObj = options.optJSONObject("controlAttr");
		if(controlObj != null){
			JSONArray da = controlObj.optJSONArray("data");
			if(da != null && da.length() > 0){
				int size = da.length();
				for (int i = 0; i < size; i++) {
					JSONObject dataObj = da.optJSONObject(i);
					if(dataObj != null){
						if(show2RealValue != null){
							show2RealValue.put(dataObj.optString("text"), dataObj.optString("value"));
						}
						if(realValue2Show != null){
							realValue2Show.put(dataObj.optString("value"), dataObj.optString("text"));
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Reads widgetName, the widget_title object and the listeners array, registering each
	 * listener's eventName/action pair through addListeners in array order.
	 */
	protected void initView4WidgetWhenLoadEnd(android.content.Context context, JSONObject options) {
		if(options == null){
			return;
		}
		widgetName = options.optString("widgetName");
		widgetTitle = options.optJSONObject("widget_title");

		JSONArray listenerArr = options.optJSONArray("listeners");
		if(listenerArr != null){
			for (int i = 0; i < listenerArr.length(); i++) {
				JSONObject listenerObj = listenerArr.optJSONObject(i);
				addListeners(listenerObj.optString("eventName"),
						listenerObj.optString("action"));
			}
		}
		
	}
	
	/**
	 * 设定最小高度
	 */
	@Override
	public void setMinimumHeight(int min) {
		super.setMinimumHeight(min);
		minHeight = min;
	}

	/**
	 * 去掉值中数据绑定带来的方括号和引号
	 * @param value
	 * @return
	 */
	public String handleDataBinding(String value){
		String result = value;
		
		// Strips only when both brackets appear, so ["a","b"] becomes a,b while a quoted value
		// without brackets keeps its quotes. value must not be null.
		if(value.contains("[") && value.contains("]")){
			result = result.replace("[", "");
			result = result.replace("]", "");
			result = result.replace("\"", "");
		}
		return result;
	}
	
	/**
	 * 参数控件在界面上的最小高度
	 */
	public int getWidgetMinimumHeight(){
		return this.minHeight;
	}
	
	/**
	 * Actions build up per event; adding the same action twice makes it run twice.
	 */
	public void addListeners(String eventName, String action){
		if(listenersMap == null){
			listenersMap = new HashMap<String, List<String>>();
		}
		if(listenersMap.get(eventName) == null){
			listenersMap.put(eventName, new ArrayList<String>());
		}
		listenersMap.get(eventName).add(action);
	}
	
	public void fireEvent(String eventName){
		if(listenersMap == null){
			return;
		}
		List<String> list = listenersMap.get(eventName);
		if(list == null || list.isEmpty()){
			return;
		}
		// Runs actions from last added to first: for A, B, C registered in that order, C runs
		// first.
		for (int i = list.size(); i > 0; i--) {
			IFMozillaJSUtils.fireEvent(jsCx, parentScope, list.get(i - 1));
		}
	}
	
	public void fireEventWithThisChange(String eventName){
		if(listenersMap == null){
			return;
		}
		List<String> list = listenersMap.get(eventName);
		if(list == null || list.isEmpty()){
			return;
		}
		// Exposes this widget to the scripts as "widget" in parentScope, with the scope's
		// "options" copied onto it. If that fails the error is ignored and the actions still run,
		// in reverse order as in fireEvent.
		try {
			Scriptable JSwidget = (Scriptable)IFMozillaJSUtils.javaToJS(this, parentScope);
			IFMozillaJSUtils.putProperty(JSwidget, "options", parentScope.get("options", parentScope));
			IFMozillaJSUtils.putProperty(parentScope, "widget", JSwidget);
		} catch (Exception e) {
		}
		for (int i = list.size(); i > 0; i--) {
			IFMozillaJSUtils.fireEventWithThisChange(jsCx, parentScope, list.get(i - 1));
		}
	}
	
	public void setWidgetName(String widgetName){
		this.widgetName = widgetName;
	}
	
	public String getWidgetName(){
		return this.widgetName;
	}
	
	public abstract void setText(String text);
	public abstract String getText();
	public void setValue(String value){
		setText(value);
	}
	
	public void setValue(String value, boolean para){
		setValue(value);
	}
	
	public void setRealValue(String realValue) {}
	
	public String getValue(){
		return getText();
	}
	
	public boolean isEnable() {
		return enable;
	}
	
	/**
	 * Updates the flag and the View's enabled state, then notifies enableListener, passing null in
	 * place of a view.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		setEnabled(enable);
		if(enableListener != null) {
			enableListener.onClick(null);
		}
	}
	
	public void setEnableListener(View.OnClickListener l) {
		this.enableListener = l;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Visibility also sets the enabled state; hidden widgets use INVISIBLE, so they keep their
	 * layout space.
	 */
	public void setVisible(boolean visible){
		this.visible = visible;
		setEnable(visible);
		
		if(visible){
			this.setVisibility(View.VISIBLE);
		}else{
			this.setVisibility(View.INVISIBLE);
		}
	}
	
	public String getSessionID() {
		return sessionID;
	}
	
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	
	/**
	 * 设置尺寸
	 * @param width
	 * @param height
	 */
	public void setDimension(int width, int height, boolean onChoseState, boolean isPlainStyle){
		// Only the width and height are recorded here.
		this.dimenWith = width;
		this.dimenHeight = height;
	}
	
	/**
	 * 返回设置的尺寸高度
	 * @return
	 */
	public int getDimenHeight() {
		return dimenHeight;
	}
	
	public boolean hasEditor(){
		return false;
	}
	
	/**
	 * 判断 x、y是否位于当前控件
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isContains(int x, int y){
		// Bounds are exclusive and in the parent's coordinates: with left 10 and right 50, x 10 is
		// outside and x 11 is inside.
		if(getLeft() < x && x < getRight() && getTop() < y && y < getBottom()){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 重置
	 */
	public void reset() {}
	
	/**
	 * 关联控件
	 */
	public void relate() {}
	
	/**
	 * 控件是否为平面样式
	 * @return
	 */
	public boolean isPlain(){
		return false;
	}
	
	/**
	 * 绝对高度
	 * @return
	 */
	public boolean concretHeight(){
		
		return false;
	}
	
	@Override
	public IFFeature feature() {
		// Monitor key that the constructor registers: category "Widget" plus the runtime class's
		// simple name.
		return IFFeature.createFeature("Widget", getClass().getSimpleName());
	}
	
	/**
	 * Merges entries into depMap, overwriting matching keys and never removing any; paramsMap must
	 * not be null.
	 */
	public void setDepParaMap(Map<String, String> paramsMap) {
		Set<Entry<String, String>> set = paramsMap.entrySet();
		Iterator<Entry<String, String>> i = set.iterator();
		while(i.hasNext()) {
			Entry<String, String> entry = i.next();
			depMap.put(entry.getKey(), entry.getValue());
		}
	}
	
	public Map<String, String> getDepParaMap() {
		return depMap;
	}
	
	/**
	 * Relies on HashMap.toString, so entry order is not fixed.
	 */
	public String getDepParaMapStr(){
		return depMap.toString();
	}
	
	public void setNeedRefresh(boolean refresh) {
		this.needRefresh = refresh;
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * 设置参数控件执行事件脚本所用的mozilla context和scope
	 * @param cx mozilla context
	 * @param scope 
	 */
	public void setJsEnv(Context cx, Scriptable scope){
		// Later fireEvent calls use this context and scope.
		jsCx = cx;
		parentScope = scope;
	}
	
	/**
	 * 设置偏移量
	 * @param offset
	 */
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	/**
	 * 获取偏移量
	 * @return
	 */
	public int getOffset(){
		return offset;
	}
	
	/**
	 * 数据刷新
	 */
	public void dataRefresh() {
		
	}
	

}

/*
 * Bridges Java and Rhino JavaScript: it runs script snippets as widget events, wraps Java values,
 * reads and writes properties, and turns JSON text into nested NativeObject and NativeArray
 * values. string2NativeObject picks the object or array converter, and each converter calls it
 * again for every value. Every object built this way gets a valueOf function from
 * defineObject4Use, which needs a Rhino Context already entered on the calling thread. Script and
 * property errors are logged and swallowed.
 */
package com.fr.android.ifbase;

import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class IFMozillaJSUtils {
	public static void fireEvent(Context jsCx, Scriptable parentScope, String function){
		if(IFStringUtils.isEmpty(function)){
			return;
		}
		// The parentheses and the trailing call let the string be a function expression, so
		// "function(){...}" runs as "(function(){...})();".
		String js = "(" + function + ")();";
		try {
			jsCx.evaluateString(parentScope, js, "widget", 0, null);
		} catch (Exception e) {
			IFLogger.error("error in some js function");
		}
	}
	
	public static void fireEventWithThisChange(Context jsCx, Scriptable parentScope, String function){
		if(IFStringUtils.isEmpty(function) || jsCx == null || parentScope == null){
			return ;
		}
		// apply(widget) runs the function with this bound to whatever the name widget resolves to
		// in parentScope.
		String js = "(" + function + ").apply(widget);";
		try {
			jsCx.evaluateString(parentScope, js, "widget", 0, null);
		} catch (Exception e) {
			IFLogger.error("error in some js function");
		}
	}
	
	/**
	 * 根据js的上下文 将java class封装为 js 对象
	 * @param value
	 * @param scope
	 */
	public static Object javaToJS(Object value, Scriptable scope){
		try {
			// Entering on the global factory gives this thread a Context for the wrap, and the
			// finally exits it again; if anything throws, the unwrapped value is returned.
			ContextFactory.getGlobal().enterContext();
			try {
				return Context.javaToJS(value, scope);
			} finally {
				Context.exit();
			}
		} catch (Exception e) {
			IFLogger.error("Error in javaToJS");
		} 
		return value;
	}
	
	/**
	 * 给object对象添加相应的属性
	 * @param scriptable
	 * @param paraKey
	 * @param paraValue
	 */
	public static void putProperty(Scriptable scriptable, String paraKey, Object paraValue){
		try {
			ScriptableObject.putProperty(scriptable, paraKey, paraValue);
		} catch (Exception e) {
			IFLogger.error("Error in putProperty : " + paraKey);
		} 
	}
	
	public static boolean hasProperty(Scriptable simpleUIDialog, String name){
		try {
			return ScriptableObject.hasProperty(simpleUIDialog, name);
		} catch (Exception e) {
			return false;
		}
	}
	
	public static void initNativeObject2JSON(Object para, JSONObject json){
		if(para instanceof NativeObject){
			Iterator<Object> iter = ((NativeObject)para).keySet().iterator();
			Object o;
			while (iter.hasNext()) {
				o = iter.next();
				if(o != null){
					try {
						// Values are copied as Rhino holds them, with no conversion of nested
						// objects, and null keys are skipped.
						json.put(o.toString(), ((NativeObject)para).get(o.toString()));
					} catch (JSONException e) {
						IFLogger.error("error in native 2 json");
					}
				}
			}
		} 
	}
	
	private static Object jsonString2NativeObject(final String strJson, final Scriptable scope){
		NativeObject res = createJSNativeObject(scope);
		defineObject4Use(res, scope);
		JSONObject json;
		try {
			json = new JSONObject(strJson);
			Iterator<String> iter = json.keys();
			while(iter.hasNext()){
				String tmp = iter.next().toString();
				// Each value is read as a string and converted again, so {"a":1,"b":{"c":2}}
				// yields a = "1" and b as a nested object with c = "2"; a parse failure returns an
				// empty object.
				putProperty(res, tmp, string2NativeObject(json.optString(tmp), scope));
			}
		} catch (Exception e) {
			IFLogger.error("error in js property json");
		}
		
		return res;
	}
	
	private static Object jsonArrayString2NativeObject(final String strJson, final Scriptable scope){
		List<Object> list = new ArrayList<Object>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			int size = jsonArray == null ? 0 : jsonArray.length();
			for(int i = 0; i < size; i++){
				list.add(string2NativeObject(jsonArray.optString(i), scope));
			}
		} catch (Exception e) {
			IFLogger.error("error in js property jsonArray");
		}
		// If parsing fails partway, the elements already converted are kept.
		NativeArray res = new NativeArray(list.toArray(new Object[list.size()]));
		defineObject4Use(res, scope);
		return res;
	}
	
	/**
	 * 因为会出现 js 和 java交叉的情况 d. data() 变成js来使用时， 加一个定义valueOf()函数
	 * @param object
	 * @param scope
	 */
	private static void defineObject4Use(Scriptable object, Scriptable scope){
		// getCurrentContext returns null when no Context is entered on this thread, so callers
		// must already be inside one.
		Function fct = Context.getCurrentContext().compileFunction(scope, "function(){return '[object Object]';}", "valueOf", 0, null);
		putProperty(object, "valueOf", fct);
	}
	
	public static NativeObject createJSNativeObject(Scriptable scope){
		NativeObject obj = new NativeObject();
		defineObject4Use(obj, scope);
		return obj;
	}
	
	public static Object string2NativeObject (final String data, final Scriptable scope){
		if(IFStringUtils.isJSON(data)){
			return jsonString2NativeObject(data, scope);
		}
		if(IFStringUtils.isJSONArray(data)){
			return jsonArrayString2NativeObject(data, scope);
		}
		return data;
	}
}

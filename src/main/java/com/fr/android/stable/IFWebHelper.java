/*
 * Converts request parameters between forms. JSON text, Rhino NativeObject values and "&key=value"
 * strings are read into a Map the caller supplies, overwriting keys already present.
 * putMapsToURLString writes a Map back out as a "&key=value" string.
 */
package com.fr.android.stable;

import com.fr.android.ifbase.IFStringUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeObject;

public class IFWebHelper {
	/**
	 * 把JSON形式的参数字符串转为Maps
	 */
	public static final void putParaStringIntMaps(String parameters, final Map maps) {
		// 在此处解析参数，并加入到相关的maps中
		if(IFStringUtils.isNotEmpty(parameters)) {
			// The JSONObject constructor parses the whole string before any put, so a
			// JSONException leaves maps unchanged; each top-level value is stored as its optString
			// text.
			JSONObject ob = null;
			try{
				ob = new JSONObject(parameters);
				Iterator it = ob.keys();
			    while(it.hasNext()){
			    	Object o=it.next();
			    	maps.put(o.toString(), ob.optString(o.toString()));
			    }
			}catch(JSONException e){
				IFLogger.error("Error in ParaStringIntMaps");
			}

		}
	}
	
	/**
	 *   把参数Maps转为形如&page=1的url参数字符串
	 */
	public static final String putMapsToURLString(Map<String, String> paraMaps) {
		// Each entry gets an "&" prefix, so {page=1, id=5} becomes "&page=1&id=5" in the map's
		// iteration order; values are not URL-encoded, and a null or empty map gives "".
		String paraURL = "";
		if (paraMaps != null && !paraMaps.isEmpty()) {
			Iterator it = paraMaps.keySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				paraURL += "&" + obj.toString() + "=" + paraMaps.get(obj);
			}
		}
		return paraURL;
	}
	
	/**
	 * 对于来自js的数据另外做处理
	 * @param obj
	 * @param maps
	 */
	public static void nativeObjectToMaps(Object obj, Map<String, String> maps) {
		if (obj instanceof NativeObject) {
			Iterator it = (((NativeObject) obj).keySet()).iterator();
			while(it.hasNext()) {
				String temp = it.next().toString();
				maps.put(temp, ((NativeObject) obj).get(temp).toString());
			}
		} else if (obj instanceof String) {
			String temp = obj.toString();
			if(IFStringUtils.isNotEmpty(temp)) {
				// A String is tried as JSON first; if that throws, it is read as "&"-separated
				// pairs, where a piece must split into exactly two parts, so "a=1&b&c=2=3" adds
				// only a=1.
				try {
					JSONObject ob = new JSONObject(temp);
					Iterator it = ob.keys();
				    while(it.hasNext()){
				    	Object o=it.next();
				    	maps.put(o.toString(), ob.optString(o.toString()));
				    }
				} catch (Exception e) {
					String[] array = temp.split("&");
					for(int i = 0; array != null && i < array.length; i ++) {
						String temp1 = array[i];
						if(IFStringUtils.isNotEmpty(temp1)) {
							String[] temp2 = temp1.split("=");
							if(temp2 != null && temp2.length == 2) {
								maps.put(temp2[0], temp2[1]);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 转入跳转相关参数数组情况
	 * @param arrayString
	 * @param paraMaps
	 */
	public static void checkReportletInHypers(String arrayString, Map<String, String> paraMaps) {
		if(IFStringUtils.isNotEmpty(arrayString) && paraMaps != null) {
			String[] array = arrayString.split("&");
			for(int i = 0; array != null && i < array.length; i ++) {
				String temp1 = array[i];
				if(IFStringUtils.isNotEmpty(temp1)) {
					// A piece naming a .cpt or .frm file is stored whole under reportlet, e.g.
					// "x/a.cpt&id=5" gives reportlet=x/a.cpt and id=5, and a later such piece
					// overwrites an earlier one.
					if(temp1.contains(".cpt") || temp1.contains(".frm")) {
						paraMaps.put("reportlet", temp1);
					} else {
						String[] temp2 = temp1.split("=");
						if(temp2 != null && temp2.length == 2) {
							paraMaps.put(temp2[0], temp2[1]);
						}
					}
				}
			}
		}
	}
	
	public static void checkFormletInHypers(String arrayString, Map<String, String> paraMaps) {
		if(IFStringUtils.isNotEmpty(arrayString) && paraMaps != null) {
			String[] array = arrayString.split("&");
			for(int i = 0; array != null && i < array.length; i ++) {
				String temp1 = array[i];
				if(IFStringUtils.isNotEmpty(temp1)) {
					// Only .frm pieces go to formlet; a .cpt piece falls through to the "=" split.
					if(temp1.contains(".frm")) {
						paraMaps.put("formlet", temp1);
					} else {
						String[] temp2 = temp1.split("=");
						if(temp2 != null && temp2.length == 2) {
							paraMaps.put(temp2[0], temp2[1]);
						}
					}
				}
			}
		}
	}
}

/*
 * Converts a tree combo box parameter between the delimited value strings stored in its JSON
 * description and the text shown to the user. convertPara reads the display value and the real
 * value through the inherited option readers and strips a leading ";". When full-path mode is off
 * and the value changed, it rebuilds controlAttr.data from the two ";"-separated strings, and in
 * every case it writes both values back. convertValue and reconvertValue swap separators for "、",
 * convertToShortPath keeps only the last comma-separated level of each item, and
 * convertValue4Label maps real values to texts through the data tree. The JSON object is changed
 * in place and returned.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStableUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFTreeComboBoxParameterConverter extends IFAbstractParameterConverter {
	/**
	 * Both values are read from the stored options first; convertRealValue ignores the dbValue it
	 * is given and reads its own option.
	 */
	public JSONObject convertPara(JSONObject jsonObject) {
		String dbValue = this.readValueFromOption(jsonObject);
		String realValue = this.convertRealValue(dbValue, jsonObject);
		this.convertPara(dbValue, realValue, jsonObject);
		return jsonObject;
	}
	
	public JSONObject convertPara(String dbValue, String realValue,
			JSONObject jsonObject) {
		if(jsonObject != null) {
			// The length check leaves a lone ";" unchanged, while ";A;B" becomes "A;B".
			if(IFStringUtils.isNotEmpty(dbValue) && dbValue.startsWith(";") && dbValue.length() > 1) {
				//值的第一个字符为";", 丢弃
				dbValue = dbValue.substring(1);	
			}
			if(!jsonObject.optBoolean("returnFullPath")) {//"返回全路径":
				//非"返回全路径"状态，更新data
				String currentValue = jsonObject.optString("value");
				// optString returns "" for a missing "value", so any non-empty dbValue counts as a
				// change and triggers a data rebuild.
				if(!IFComparatorUtils.equals(dbValue, currentValue)) {
					//参数值有更新时，下拉树数据也需同步更新
					JSONObject contorlAttr = jsonObject.optJSONObject("controlAttr");
					// A missing controlAttr is created here and attached by the put below, so the
					// rebuilt data always ends up in the JSON.
					if(contorlAttr == null) {
						contorlAttr = new JSONObject();
					}
					
					try {
						contorlAttr.put("data", this.generateDataArray(dbValue, realValue));
						jsonObject.put("controlAttr", contorlAttr);
					} catch (JSONException e) {
						IFLogger.error(e.getMessage());
					}
				}	
			}
			// The values are written back in both modes, whether or not the data was rebuilt.
			writeValue2Option(dbValue, realValue, jsonObject);
		}
		return jsonObject;
	}
	
	public String reconvertValue(String value, JSONObject jsonObject) {
		// Only the ";" separator is swapped, so "A;B" becomes "A、B".
		return value.replace(";", "、");
	}
	
	/**
	 * The value argument is not used; the result always comes from the stored option.
	 */
	public String convertValue(String value, JSONObject jsonObject) {
		boolean isReturnFullPath = jsonObject.optBoolean("returnFullPath", false);
		String dbValue = this.readValueFromOption(jsonObject);
		
		if(IFStringUtils.isNotEmpty(dbValue)) {
			if(isReturnFullPath) {
				// String.split drops trailing empty items, so "A;B;" yields only A and B before
				// they are joined with "、".
				String[]  valueArr = dbValue.split(";");
				dbValue = IFStableUtils.join(valueArr, "、");
			} else {
				// A plain replace keeps empty items, so with delimiter "," the string "A,,B"
				// becomes "A、、B".
				dbValue = dbValue.replace(this.getDelimiter(jsonObject), "、");
			}
		}
		
		return dbValue;
	}
	
	public String convertRealValue(String value, JSONObject jsonObject) {
		return this.readRealValueFromOption(jsonObject);
	}

	/**
	 * Description 构造树形下拉控件的data数据
	 */
	public JSONArray generateDataArray(String value, String realValue) {
		JSONArray dataArr = new JSONArray();
		String[] nameArr = value.split(";");
		String[] valueArr = realValue.split(";");
		int nameCount = nameArr == null ? 0 : nameArr.length;
		int valueCount = valueArr == null ? 0 : valueArr.length;
		// Names and values are paired by position, so mismatched counts such as "A;B" with "1"
		// produce an empty array rather than a partial one.
		if(nameCount == valueCount) {
			for(int i = 0; i < nameCount; i++) {
				String name = nameArr[i];
				String value_i = valueArr[i];
				
				JSONObject dataI = new JSONObject();
				try {
					dataI.put("text", name);
					dataI.put("value", value_i);
					dataI.put("id",	"edited");
				} catch (JSONException e) {
					IFLogger.error(e.getMessage());
				}
				dataArr.put(dataI);
			}
		}
		return dataArr;
	}

	
	public String convertToShortPath(String value) {
		String returnValue = value;
		if(IFStringUtils.isNotEmpty(value)) {
			String[] parValueArray = value.split("、");
			for (int i = 0; i < parValueArray.length; i++) {
				// Each pass cuts through the first comma, so "China,Hebei,Shijiazhuang" ends as
				// "Shijiazhuang"; the loop stops when a comma sits at index 0, leaving ",x" as it
				// is.
				int index = parValueArray[i].indexOf(",");
				while (index > 0) {
					parValueArray[i] = parValueArray[i].substring(index + 1);
					index = parValueArray[i].indexOf(",");
				}
			}
			returnValue = IFStableUtils.join(parValueArray, "、");
		}
		return returnValue;
	}

	@Override
	public String convertValue4Label(String dbValue, String realValue,
			JSONObject jsonObject) {
		String text = dbValue;
		boolean isFound = false;
		if(IFStringUtils.isNotEmpty(realValue)) {
			String delimter = this.getDelimiter(jsonObject);
			JSONObject controlAttr = jsonObject.optJSONObject("controlAttr");
			if(controlAttr != null) {
				// The map holds every value-to-text pair in the data tree, so lookups below do not
				// depend on nesting depth.
				HashMap<String, String> valueTextMap = new HashMap<String, String>();
				JSONArray data = controlAttr.optJSONArray("data");
				if(data != null && data.length() > 0) {
					for(int i = 0; i < data.length(); i++) {
						JSONObject dataUnit = data.optJSONObject(i);
						if(dataUnit != null) {
							add2Map(valueTextMap, dataUnit);
						}
					}
					// String.split treats the delimiter as a regular expression, so a delimiter
					// containing regex metacharacters splits differently than the literal replace
					// in convertValue.
					String[] valueArr = realValue.split(delimter);
					text = "";
					for(int i = 0; i < valueArr.length; i++) {
						// Each item is a comma-separated path whose levels are looked up
						// separately; realValue "1,11" with "1"→"North" and a child "11"→"Beijing"
						// gives "North,Beijing".
						String[] secArr = valueArr[i].split(",");
						String sValue = "";
						for(int j = 0; j < secArr.length; j++) {
							sValue = secArr[j];
							//找到对应的显示值则替换，否则保留原值
							if(!IFStringUtils.isEmpty(valueTextMap.get(sValue))) {
								isFound = true;
								sValue = valueTextMap.get(sValue);
							}
							
							if(j < secArr.length - 1) {
								text = text + sValue + ",";
							} else {
								text = text + sValue;	
							}
						}
						if(i < valueArr.length - 1) {
							text = text + delimter;
						}
					}
				}
			}
		}
		// If no level matched any text, the original dbValue is returned, even though the data
		// tree exists.
		return isFound ? text : dbValue;
	}
	
	private void add2Map(HashMap<String, String> valueTextMap, JSONObject dataUnit) {
		if(dataUnit != null) {
			// A later node with the same value overwrites an earlier one, and a node without
			// "value" is stored under "" because optString returns that.
			valueTextMap.put(dataUnit.optString("value"), dataUnit.optString("text"));
			// Children under "ChildNodes" are walked depth-first, so every nesting level reaches
			// the map.
			JSONArray children = dataUnit.optJSONArray("ChildNodes");
			if(children != null) {
				for(int i = 0; i < children.length(); i++) {
					JSONObject childUnit = children.optJSONObject(i);
					add2Map(valueTextMap, childUnit);
				}
			}
		}
	}
}

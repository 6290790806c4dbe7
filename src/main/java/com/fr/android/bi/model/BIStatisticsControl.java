/*
 * Models one BI filter control on the client, built either from the server's control config JSON
 * or from explicit field values. The JSON constructor maps the server's type code to a
 * fieldType/subType pair, and both constructors give a missing value a default shape: a JSONArray
 * for list controls, otherwise a JSONObject or a string. editValue changes value and clears
 * submitted, submit posts the value to the server's set_control_value command (toJSONObject
 * translates subType codes into the web format), and deleteControl posts remove_control. List
 * controls load their full value list asynchronously into originalAllValues and answer searches
 * through queryData, whose results leave out values already selected; getTreeNodeCountWithQuery
 * and getEditorOfRow present selected values first and search results after them as editor rows.
 * getValueDescription renders the current value as localised text, resolving relative date bounds
 * against the current time.
 */
package com.fr.android.bi.model;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.bi.utils.FineBIHelper;
import com.fr.android.bi.utils.FineBIUtils;
import com.fr.android.bi.utils.JSONUtils;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIStatisticsControl {
	
	/**
	 * Month numbers here are 1-based, as getLastDayInYear expects; AUGUST through NOVEMBER are
	 * also compared against subType codes in getFixWebSubType, toJSONObject and getUnitName.
	 */
	public static final int DAYS_OF_MONTH_31 = 31;
	public static final int DAYS_OF_MONTH_30 = 30;
	public static final int DECEMBER = 12;
	public static final int NOVEMBER = 11;
	public static final int OCTOBER = 10;
	public static final int SEPTEMBER = 9;
	public static final int AUGUST = 8;
	public static final int JULY = 7;
	public static final int JUNE = 6;
	public static final int MAY = 5;
	public static final int APRIL = 4;
	public static final int MARCH = 3;
	public static final int FEBURARY = 2;
	/**
	 * HUNDRED and YEAR_EX are the century divisors of the Gregorian leap-year rule in
	 * getLastDayInYear.
	 */
	public static final int HUNDRED = 100;
	/**
	 * DAYS_OF_YEAR, HOURS_OF_DAY and MINUTES_OF_HOUR are multiplied together in getDerta to get
	 * seconds per unit; MINUTES_OF_HOUR also serves as seconds per minute.
	 */
	public static final int DAYS_OF_YEAR = 365;
	public static final int HOURS_OF_DAY = 24;
	public static final int MINUTES_OF_HOUR = 60;
	public static final int YEAR_EX = 400;
	public static final int DAYS_OF_FEB_29 = 29;
	public static final int DAYS_OF_FEB_28 = 28;
	/**
	 * Number of days counted for one quarter unit in getDerta.
	 */
	public static final int DERTA_INT = 92;
	/**
	 * Multiplier from the seconds returned by getDerta to the milliseconds Date works in.
	 */
	public static final int KILO = 1000;
	public static final int EDITOR_COUNT_TWO = 2;

    /**
     * Sent as "name" in every server request together with the session ID, and hashed
     * unconditionally by hashCode, so it must be non-null there.
     */
    public String name;
    public int fieldType;// 控件类型，为基本BI控件类型多出来的一个日期控件
    public int subType; // 基于控件类型的更具体分类
    /**
     * Its shape depends on the control: a JSONArray for list and tree controls, a JSONObject with
     * min/max, start/end or year/other for ranges and year/season/month controls, a String for
     * text filters.
     */
    public Object value; // 过滤值
    public JSONArray field; // 控件配置 和网页版兼容
    /**
     * Set to true only by a successful submit and cleared by editValue or a failed submit.
     */
    public boolean submitted; // 是否完成网络提交
    
    /**
     * Sums each part times 33; JSON values go through JSONUtils so their contents rather than
     * their identity count. Example: with no value, fieldType 1 and subType 0, the hash is 33
     * times the name's hash plus 33.
     */
    public int hashCode() {
        int hash = 0;
        hash += name.hashCode() * 33;
        hash += fieldType * 33;
        hash += subType * 33;
        if (value != null) {
            if (value instanceof JSONArray) {
                hash += JSONUtils.hashOfArray((JSONArray) value) * 33;
            } else if (value instanceof JSONObject){
                hash += JSONUtils.hashOfDictionary((JSONObject) value) * 33;
            } else {
                hash += value.hashCode() * 33;
            }
        }
        return hash;
    }

    /**
     * Same as deleteControl with no callback, so the server's answer is not observed.
     */
    public boolean deleteControl() {
        return deleteControl(null);
    }

    /**
     * callback (may be null) hears when the server has answered, so the widgets can be reloaded
     * after the control is gone.
     */
    public boolean deleteControl(final Callback<String> callback) {
        // Only the session ID and the control name identify what to remove; no other state of this
        // object is sent.
        Map<String, String> data = new HashMap<String, String>();

        data.put("sessionID", IFContextManager.bisessionID);
        data.put("name", name);

        IFNetworkHelper.loadTextString(IFBaseFSConfig.getBaseServerURL(),
                "fr_bi_dezi", "remove_control", data, new Callback<String>() {
                    public void load(String data) {
                        if (callback != null) {
                            callback.load(data);
                        }
                    }
                    public void loadFail() {
                        if (callback != null) {
                            callback.loadFail();
                        }
                    }
                });
        // True is returned once the request has been issued; success or failure reaches only the
        // callback.
        return true;
    }

    private boolean isControlEdited = false; // 编辑标志
    /**
     * Read-and-reset: returns whether editValue ran since the previous call and clears the flag,
     * so two calls in a row after one edit give true and then false.
     */
    public boolean isEditedSinceLastCheck() {
        boolean result = isControlEdited;
        isControlEdited = false;
        return result;
    }

    /**
     * Same as submit with no callback.
     */
    public boolean submit() {
        return submit(null);
    }

    /**
     * callback (may be null) hears the server's answer, so the widgets can be reloaded once the
     * value is in place. It is not called when false is returned.
     */
    public boolean submit(final Callback<String> callback) {
        // An already submitted value is not sent again and no callback fires; editValue clears the
        // flag, so a changed value can be submitted.
        if(submitted) {
            return false;
        }
        try {
            Map<String, String> data = new HashMap<String, String>();

            data.put("sessionID", IFContextManager.bisessionID);
            data.put("name", name);

            // type holds the raw server type from the JSON constructor; controls built with the
            // field constructor keep type 0 and always take this config branch.
            if(type != TREE) {
                // 配置项
                JSONObject config = toJSONObject();
                data.put("ismobile", "true");
                data.put("config", config.toString());
            } else {
                // Tree values go out wrapped with the raw type and the original options'
                // foreignTable, with the options' config string alongside; options is present here
                // because only the JSON constructor can set type to TREE.
                JSONObject valueOb = new JSONObject();
                valueOb.put("value", value);
                valueOb.put("type", type);
                valueOb.put("foreignTable", options.optJSONObject("foreignTable"));
                data.put("value", valueOb.toString());
                data.put("config", options.optString("config"));
            }
            IFNetworkHelper.loadTextString(IFBaseFSConfig.getBaseServerURL(),
                    "fr_bi_dezi", "set_control_value", data, new Callback<String>() {
                        public void load(String data) {
                            // Marking success makes further submit calls return false until the
                            // next edit.
                            submitted = true;
                            if (callback != null) {
                                callback.load(data);
                            }
                        }

                        public void loadFail() {
                            // A failed request clears the flag so the same value can be submitted
                            // again.
                            submitted = false;
                            if (callback != null) {
                                callback.loadFail();
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when building the request fails, for example a JSONException from put; the
            // failure is reported through the callback as if the server had refused.
            IFLogger.error(e.getMessage());
            submitted = false;
            if (callback != null) {
                callback.loadFail();
            }
        }
        // True means a request was attempted or the failure was reported, not that the server
        // accepted the value.
        return true;


    }
    
    /**
     * Translates the mobile subType into the type number the web version uses. Date controls with
     * subType 8 or 11 give 7 and those with 9 or 10 give 0; for fieldType 1 the text subtypes 2,
     * 3, 4 and 5 become 4, 5, 2 and 3, so subType 4 gives 2. Every other subType passes through
     * unchanged.
     */
    private int getFixWebSubType(){
    	if(this.isSimpleDateControl()){
	    	if(this.subType == BIStatisticsControl.AUGUST || this.subType == BIStatisticsControl.NOVEMBER){
	    		return CUSTOM_DATE;
    		}
    		return DEFAULT_DATE;
    	} else {
    		if(this.fieldType == BIStatisticsControl.STRING){
    			// 转换为网页版的控件类型编号
    			if(this.subType == BIStatisticsControl.FEBURARY) {
    				return BIStatisticsControl.CONTAINS_CHARACTERS;
    			} else if(this.subType == BIStatisticsControl.MARCH){
    				return BIStatisticsControl.NOT_CONTAINS_CHARACTERS;
    			} else if(this.subType == BIStatisticsControl.APRIL){
    				return BIStatisticsControl.IS_EMPTY;
    			} else if(this.subType == BIStatisticsControl.MAY){
    				return BIStatisticsControl.NOT_EMPTY;
    			} else {
    				return this.subType;
    			}
    		}
    	}
    	
    	return this.subType;
    }

    /**
     * Snapshot of the control as JSON, keeping both the web type from getFixWebSubType and the raw
     * mobile subtype; toJSONObject builds on it for submission.
     */
    public JSONObject createDiskCache(){
        JSONObject jo = new JSONObject();
        try{
            jo.put("field_type", this.fieldType);
            jo.put("type", getFixWebSubType());
            jo.put("subtype", this.subType);
            // With org.json, putting a null value removes the key, so a null value or name simply
            // leaves that key out.
            jo.put("value", this.value);
            jo.put("name", this.name);
            jo.put("statistics_element", this.field);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return jo;
    }

    /**
     * Rewrites the subtype into the web numbering: 8, 9 and 10 become 1, 2 and 3, 11 drops the
     * key, others stay. Example: a month control (subType 9) is sent with type 0 and subtype 2.
     */
    public JSONObject toJSONObject() {
        JSONObject dic = createDiskCache();
        try {
            if(this.subType == DIER){
                dic.remove("subtype");
            }else if (this.subType == AUGUST) {
                dic.put("subtype", 1);
            } else if (this.subType == SEPTEMBER) {
                dic.put("subtype", 2);
            } else if (this.subType == OCTOBER) {
                dic.put("subtype", 3);
            }
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }

        return dic;
    }

    /**
     * Several codes share values across different fields, such as STRING and DZ_CONTROL (1) or
     * END_WITH and CUSTOM_DATE (7); each must be compared only against the field it belongs to.
     */
    private static final int STRING = 1;
    private static final int DATE = 2;
    private static final int DZ_CONTROL = 1;
    private static final int DZ_CONTROL_AS_LIST = 0;
    private static final int NUMBER_INTERVAL = 0;
    private static final int DICTIONARY = 1;
    private static final int CONTAINS_CHARACTERS = 4;
    private static final int NOT_CONTAINS_CHARACTERS = 5;
    private static final int START_WITH = 6;
    private static final int END_WITH = 7;
    private static final int CUSTOM_DATE = 7;
    private static final int DEFAULT_DATE = 0;
    private static final int NOT_EMPTY = 3;


    private static final int TREE = 12;

    /**
     * Blocks construction without a name and kind; both public constructors set these.
     */
    private BIStatisticsControl(){};
    private JSONObject options;
    /**
     * Raw server type from the config JSON; stays 0 for the field constructor, which also leaves
     * options null.
     */
    private int type;
    /**
     * Needs "name" and "type" in config; getString and getInt throw JSONException when either is
     * missing or of the wrong type.
     */
    public BIStatisticsControl(JSONObject config) throws JSONException {
        options = config;
        this.name = config.getString("name");
        this.type = config.getInt("type");
        // Server type to (fieldType, subType): 1 to (2,8), 2 to (2,10), 3 to (2,9), 4 to (2,0), 5
        // to (0,0), 6 to (1,0), 7 to (2,11), 12 to (3,12).
        switch (type) {
            case DIALOG:
                fieldType = 2;
                subType = 8;
                break;
            case TYPE_SEASON:
                fieldType = 2;
                subType = 10;
                break;
            case TYPE_MONTH:
                fieldType = 2;
                subType = 9;
                break;
            case TYPE_YEAR:
                fieldType = 2;
                subType = 0;
                break;
            case NUMBER:
                fieldType = 0;
                subType = 0;
                break;
            case TYPE_DICTIONARY:
                fieldType = 1;
                subType = 0;
                break;
            case TYPE_DIER:
                fieldType = 2;
                subType = 11;
                break;
            case TREE:
                fieldType = 3;
     			subType = 12;
     			break;
            // An unknown type leaves both at 0, the same pair a NUMBER control gets.
            default:
                break;
        }
        this.value = config.opt("value");

        // tree类型的值需要经过处理，以核心中的形式存储
        if (fieldType == 3 && value != null) {
            // A tree value must be a JSONObject of nested keys here, otherwise the cast throws; it
            // is turned into the node-list form that editValue and traverseJSONArrayResult use.
            this.value = traceTreeNode((JSONObject) this.value);
        }

        // Number controls get start/end renamed to min/max, the keys editValue and getEditorOfRow
        // read; other keys are dropped. Example: {start:1,end:5} becomes {min:1,max:5}.
        if (this.value instanceof JSONObject && this.fieldType == 0 && this.subType == 0) {
            JSONObject valueOb = (JSONObject) this.value;
            if(valueOb.has("start") || valueOb.has("end")) {
                JSONObject newValue = new JSONObject();
                if(valueOb.has("start")) {
                    newValue.put("min", valueOb.get("start"));
                }
                if(valueOb.has("end")) {
                    newValue.put("max", valueOb.get("end"));
                }
                this.value = newValue;
            }
        }

        // Null or an empty string counts as no value: list controls then start with an empty
        // JSONArray and all others with an empty JSONObject.
        boolean needInit = false;
        if(this.value instanceof String) {
            needInit = IFStringUtils.isEmpty((String) this.value);
        } else {
            needInit = this.value == null;
        }
        if(needInit) {
            if(this.isShownAsList()) {
                this.value = new JSONArray();
            } else {
                this.value = new JSONObject();
            }
        }
        // May be null when config has no "config" array; list controls need it, since
        // synchronizeControlValues calls field.toString().
        this.field = config.optJSONArray("config");

        // originalAllValues is still null at this point, so the call always happens;
        // synchronizeControlValues returns at once unless the control is shown as a list.
        if (this.isShownAsList() || this.originalAllValues == null) {
            this.synchronizeControlValues();
        }

    }

    private static final int DIER = 11;
    private static final int DIALOG = 1;
    private static final int TYPE_SEASON = 2;
    private static final int TYPE_MONTH = 3;
    private static final int TYPE_YEAR = 4;
    private static final int NUMBER = 5;
    private static final int TYPE_DICTIONARY = 6;
    private static final int TYPE_DIER = 7;
    private static final int YEAR = 8;
    private static final int MONTH = 9;
    private static final int SEASON = 10;
    private static final int IS_EMPTY = 2;

    /**
     * Recursively turns nested keys into nodes. Example: {"A":{"B":{}}} gives
     * [{value:"A",childs:[{value:"B",childs:[]}]}], so leaves carry an empty childs array.
     */
    private JSONArray traceTreeNode(JSONObject parent) {
        Iterator keys = parent.keys();
        JSONArray nodeList = new JSONArray();
        String key;
        JSONObject node;
        while (keys.hasNext()) {
            key = (String) keys.next();
            node = new JSONObject();
            try {
                node.put("value", key);
                node.put("childs", traceTreeNode(parent.getJSONObject(key)));
                nodeList.put(node);
            } catch (JSONException e) {
                // A key whose value is not a JSONObject makes getJSONObject throw; that node is
                // logged and left out while its siblings are still added.
                IFLogger.error(e.getMessage());
            }
        }
        return nodeList;
    }

    /**
     * Takes the fields as given; only a null value is replaced by a default, and options and type
     * stay unset.
     */
    public BIStatisticsControl(String name, int fieldType, int subType, JSONArray field, Object value) {
        this.name = name;
        this.fieldType = fieldType;
        this.subType = subType;
        this.field = field;
        this.value = value;
        // Defaults by kind: an empty JSONArray for list controls, an empty string for text and
        // year/season/month inputs, and an empty JSONObject for everything else.
        if (this.value == null) {
            if (this.isShownAsList()) {
                this.value = new JSONArray();
            } else if(!this.isShownAsInput()) {
                this.value = new JSONObject();
            } else {
                this.value = "";
            }
        }
        if (this.isShownAsList() || this.originalAllValues == null) {
            this.synchronizeControlValues();
        }
    }

    public boolean isSimpleDateControl() {
        // Decided by subType alone, so fieldType plays no part.
        return this.subType == DIER || this.subType == SEASON || this.subType == MONTH
                || this.subType == YEAR;
    }

    public boolean isShownAsList() {
        // True only for fieldType 1 with subType 0 or 1; these are the controls that load and
        // search server-side values.
        return this.fieldType == DZ_CONTROL && (this.subType == DZ_CONTROL_AS_LIST || this.subType == DICTIONARY);
    }

    public boolean isShownAsInput() {
        // Text-entry controls: date controls with subType 8, 9 or 10, and fieldType 1 with subType
        // 4, 5, 6 or 7.
        return (this.fieldType == DATE && (this.subType == YEAR || this.subType == SEASON || this.subType == MONTH))
                || (this.fieldType == DZ_CONTROL && (this.subType == END_WITH || this.subType == START_WITH
                || this.subType == CONTAINS_CHARACTERS || this.subType == NOT_CONTAINS_CHARACTERS));
    }

    /**
     * Search cache for queryData: tmpStoredQueryAllValues holds the rows for tmpQueryText, and
     * originalAllValues holds the full list loaded by synchronizeControlValues.
     */
    private transient JSONArray tmpStoredQueryAllValues;
    private transient JSONArray originalAllValues;
    private transient String tmpQueryText;

    // 按照selectedValues里存的过滤掉原来的所有值
    private JSONArray cleanDataByRemovingSelectedValue(JSONArray data) throws JSONException {

        // Returns bare values, not the {value:...} objects, leaving out those already in
        // this.value, which must be a JSONArray. Example: rows [{value:"a"},{value:"b"}] with
        // value ["a"] give ["b"]; null data gives an empty array.
        JSONArray result = new JSONArray();
        for(int i = 0; data != null && i < data.length(); i ++) {
            JSONObject jo = data.getJSONObject(i);
            if(JSONUtils.jsonArrayIndexOf((JSONArray) this.value, jo.get("value")) < 0) {
                result.put(jo.get("value"));
            }
        }

        return result;
    }

    private JSONArray queryData(String query) throws JSONException{

        // Non-list controls get null, so callers may only use the result for list controls.
        if(!isShownAsList()) {
            return null; // 只有字典的控件需要搜索
        }

        if(query == null) {
            query = "";
        }

        // 查询就缓存，不要每次都请求
        if(IFComparatorUtils.equals(query, tmpQueryText) && tmpStoredQueryAllValues != null) {
            return cleanDataByRemovingSelectedValue(tmpStoredQueryAllValues);
        }
        tmpQueryText = query;

        if(query.length() == 0) {
            // An empty query reuses the full list from synchronizeControlValues; before that load
            // finishes it is null and the result is an empty array.
            tmpStoredQueryAllValues = originalAllValues;
            return cleanDataByRemovingSelectedValue(tmpStoredQueryAllValues);
        }

        String fieldString = field.toString();
        int typeValue = 0;
        // typeValue is the TYPE_DICTIONARY code, 6, for fieldType 1, which is every control that
        // gets past the isShownAsList check above.
        if(fieldType == DZ_CONTROL) {
            typeValue = TYPE_DICTIONARY;
        } else {
            typeValue = subType;
        }

        String url = FineBIHelper.appendUrlToCurrentServerUrl("?op=fr_bi_dezi&cmd=get_dimension_field_value");
        Map<String, String> data = new HashMap<String, String>();
        data.put("config", fieldString);
        data.put("type", String.valueOf(typeValue));
        data.put("sessionID", IFContextManager.bisessionID);
        data.put("name", this.name);
        data.put("keyword", query);
        // The answer is used as the return value of postWithUrl, so this search runs on the
        // caller's thread rather than through a callback.
        String result = FineBIUtils.postWithUrl(url, data, 20000);
        if(result == null) {
            // A failed request clears both cache fields so the same query is sent again next time;
            // this call returns an empty array.
            tmpQueryText = null;
            tmpStoredQueryAllValues = null;
        } else {
            tmpStoredQueryAllValues = new JSONArray(result);
        }
        return cleanDataByRemovingSelectedValue(tmpStoredQueryAllValues);

    }

    public void synchronizeControlValues() {
        this.synchronizeControlValues(null);
    }


    public void synchronizeControlValues(final Callback<JSONArray> callback) {
        // Non-list controls have no server value list to load.
        if (!this.isShownAsList()) {
            return; // 只有字典的控件需要搜索
        }
        String fieldString = field.toString();
        Map<String, String> data = new HashMap<String, String>();
        data.put("config", fieldString);
        data.put("type", String.valueOf(TYPE_DICTIONARY));
        data.put("sessionID", IFContextManager.bisessionID);
        data.put("name", this.name);
        // An empty keyword asks for the whole value list, which becomes originalAllValues.
        data.put("keyword", "");
        IFNetworkHelper.loadJSONArrayAsync(IFBaseFSConfig.getBaseServerURL(), "fr_bi_dezi", "get_dimension_field_value", data, new Callback<JSONArray>() {
            public void load(JSONArray data) {
                // Dropping the stored query rows forces the next queryData call to rebuild from
                // the new list; tmpQueryText stays, but the cache check also needs stored rows.
                originalAllValues = data;
                tmpStoredQueryAllValues = null;
                if(callback != null) {
                    callback.load(data);
                }
            }

            public void loadFail() {
                if(callback != null) {
                    callback.loadFail();
                }
            }
        });

    }

    private String getUnitName() {
    	// Unit label per subType: 8 gives the year label, 9 the month label, 10 the quarter label,
    	// any other an empty string.
    	if (this.subType == AUGUST) {
    		return IFInternationalUtil.getString("fr_yy");
    	} else if (this.subType == SEPTEMBER) {
    		return IFInternationalUtil.getString("fr_mm");
    	} else if (this.subType == OCTOBER) {
    		return IFInternationalUtil.getString("fr_quarter");
    	}
    	return "";
        
        
    }

    // month 从1开始
    private static final int getLastDayInYear(int year, int month) {
        // Days in a 1-based month of the given year; a month outside 1 to 12 gives -1.
        switch (month) {
        case 1:
        case MARCH:
        case MAY:
        case JULY:
        case AUGUST:
        case OCTOBER:
        case DECEMBER:
            return DAYS_OF_MONTH_31;
        case APRIL:
        case JUNE:
        case SEPTEMBER:
        case NOVEMBER:
            return DAYS_OF_MONTH_30;
        case FEBURARY:
            // Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400, has a
            // 29-day February; a year divisible by 100 but not 400 gets 28.
            return (((year % 4 == 0) && (year % HUNDRED != 0)) || (year % YEAR_EX == 0)) ? DAYS_OF_FEB_29
                    : DAYS_OF_FEB_28;
        default:
            return -1;
        }
    }

    /**
     * Turns a date-range bound into "yyyy-MM-dd" text. Null gives null, and an empty object gives
     * the no-filter label. {number:0} means today. unit+type without number
     * gives a period boundary. number+unit+type gives an offset from now. Any other value is read
     * as epoch milliseconds.
     */
    private static final String dealWithStartEndTimeDiertaData(Object data)
            throws JSONException {
        // A null bound stays null so handleResult can show the no-limitation label for that side.
        if (data == null) {
            return null;
        }
        Date result = null;
        if (data instanceof JSONObject) {
            // names() is null for an object without keys, which means no filter was set.
            if(((JSONObject) data).names() == null) {
                return IFInternationalUtil.getString("fr_no_filtering_condition");
            }

            JSONObject jsonData = (JSONObject) data;
            if (jsonData.has("number") && jsonData.getInt("number") == 0) {
                // An offset of 0, with or without unit and type, is today.
                result = new Date();
            } else if (!jsonData.has("number") && jsonData.has("unit")
                    && jsonData.has("type")) {
                // Without a number, unit and type pick the start or end of the current year,
                // quarter or month, as worked out in initComponents.
                result = new Date(initComponents(jsonData).getTimeInMillis());
            } else if (jsonData.has("number") && jsonData.has("unit")
                    && jsonData.has("type")) {
                // Offset from now: type 0 goes back, any other type forward. Example: number 2,
                // unit 3, type 0 gives now minus 2 times 604800 seconds, 14 days earlier.
                int numberValue = jsonData.getInt("number");
                int unitValue = jsonData.getInt("unit");
                int typeValue = jsonData.getInt("type");
                result = new Date(new Date().getTime()
                        + (typeValue == 0 ? -1 : 1) * numberValue
                        * getDerta(unitValue) * KILO);
            }
        } else {
            // Any other value must parse as a whole number of epoch milliseconds, or Long.valueOf
            // throws NumberFormatException.
            result = new Date(Long.valueOf(data.toString()));
        }
        // SimpleDateFormat formats in the default time zone, so the same instant can show a
        // different day on another device.
        SimpleDateFormat adf = new SimpleDateFormat("yyyy-MM-dd");
        return adf.format(result);
    }

    /**
     * unit 0, 1 and 2 mean year, quarter and month; type 0 picks the first day and any other type
     * the last day. Other units leave the current date. Only month and day change, so the time of
     * day stays as now.
     */
    private static Calendar initComponents(JSONObject jsonData) {
        int unitValue = jsonData.optInt("unit");
        int typeValue = jsonData.optInt("type");
        Calendar components = Calendar.getInstance(TimeZone.getDefault());
        if (unitValue == 0) {
            if (typeValue == 0) {
                // Year start: month 0 is January, day 1.
                components.set(components.MONTH, 0);
                components.set(components.DAY_OF_MONTH, 1);
            } else {
                // Year end: month 11 is December; getActualMaximum gives 31 for it.
                components.set(components.MONTH, 11);
                components.set(components.DAY_OF_MONTH, components
                        .getActualMaximum(components.DAY_OF_MONTH));
            }
        } else if (unitValue == 1) {
            // Calendar.MONTH is 0-based; month here is 1-based, so April is in season 2.
            int month = components.get(components.MONTH) + 1;
            // Example: month 5 gives season (5 - 1) / 3 + 1 = 2, whose first month is zero-based
            // (2 - 1) * 3 = 3 and whose last is 2 * 3 - 1 = 5.
            int season = (month - 1) / 3 + 1;
            if (typeValue == 0) {
                components.set(components.MONTH, (season - 1) * 3);
                components.set(components.DAY_OF_MONTH, 1);
            } else {
                // Day 1 is set first because the get(YEAR) below recomputes the calendar; on the
                // 31st, moving to a 30-day month like June would otherwise roll into July before
                // the last day is set.
                components.set(components.DAY_OF_MONTH, 1);
                components.set(components.MONTH, season * 3 - 1);
                components.set(components.DAY_OF_MONTH,
                        getLastDayInYear(components.get(components.YEAR),
                                season * 3));
            }
        } else if (unitValue == 2) {
            if (typeValue == 0) {
                // Month start keeps the current month and sets day 1.
                components.set(components.DAY_OF_MONTH, 1);
            } else {
                // Month end: MONTH is zero-based, so 1 is added for getLastDayInYear; for the
                // current month February that gives 28 or 29.
                components
                        .set(components.DAY_OF_MONTH, getLastDayInYear(
                                components.get(components.YEAR),
                                components.get(components.MONTH) + 1));
            }
        }
        return components;
    }

    // 时间单位对应的秒数
    private static long getDerta(int unitValue) {
        // Seconds per unit: 0 is 365 days (31536000), 1 is 92 days (7948800), 2 is 30 days
        // (2592000), 3 is 7 days (604800), 4 is one day (86400); any other unit gives 0, which
        // makes the offset zero, so the result is today.
        long derta = 0;
        if (unitValue == 0) {
            derta = DAYS_OF_YEAR * HOURS_OF_DAY * MINUTES_OF_HOUR
                    * MINUTES_OF_HOUR;
        } else if (unitValue == 1) {
            derta = DERTA_INT * HOURS_OF_DAY * MINUTES_OF_HOUR * MINUTES_OF_HOUR;
        } else if (unitValue == 2) {
            derta = DAYS_OF_MONTH_30 * HOURS_OF_DAY * MINUTES_OF_HOUR
                    * MINUTES_OF_HOUR;
        } else if (unitValue == 3) {
            derta = 7 * HOURS_OF_DAY * MINUTES_OF_HOUR * MINUTES_OF_HOUR;
        } else if (unitValue == 4) {
            derta = HOURS_OF_DAY * MINUTES_OF_HOUR * MINUTES_OF_HOUR;
        }
        return derta;

    }
    
    /**
     * Localised labels filled by initStrings at the start of each getValueDescription call, so a
     * change of language shows on the next call.
     */
    private String  yearStr;
    private String  monthStr;
    private String  quarter ;
    private String  noFilteringCondition;
    private String  empty;
    private String  notEmpty;
    
    public String getValueDescription() throws JSONException {
    	String result = "";
    	initStrings();
        // The subType 2 and 3 checks run before fieldType is looked at, so any control with those
        // subtypes is described as empty or not empty.
        if (this.subType == IS_EMPTY) {
            result = empty;
        } else if (this.subType == NOT_EMPTY) {
            result = notEmpty;
        } else {
            // fieldType 1 splits into list controls (subType 0 and 1) and text filters (4 to 7);
            // any other subType leaves the empty string.
            if (this.fieldType == DZ_CONTROL) {
                if (this.subType == DZ_CONTROL_AS_LIST || this.subType == DICTIONARY) {
                    result = handleResultStringNormal(result);
                } else if (this.subType == CONTAINS_CHARACTERS
                        || this.subType == NOT_CONTAINS_CHARACTERS
                        || this.subType == START_WITH || this.subType == END_WITH) {
                    result = handleResultString(result);
                }
            } else if (isSimpleDateControl()) {
                if (this.value == null) {
                	result = noFilteringCondition;
                }
                else if (this.subType == DIER) {
                    if ((this.value instanceof String && ((String)this.value).length() == 0)) {
                    	result = noFilteringCondition;
                    } else {
                    	// A DIER value is a single bound: an empty object gives the no-filter
                    	// label, a relative object or epoch milliseconds give one formatted day.
                    	result = dealWithStartEndTimeDiertaData(this.value);
                    }
            	} else {
                    if ((this.value instanceof String && ((String)this.value).length() == 0)) {
                    	result = noFilteringCondition;
                    } else {
                        // Year, season and month values are JSONObjects here; the cast throws for
                        // any other non-string value. Example: {year:Y, other:2} on a month
                        // control shows Y, the year label, 3 and the month label, because months
                        // are stored zero-based.
                        JSONObject valueOb = (JSONObject)this.value;
                        int year = valueOb.optInt("year");
                        int other = valueOb.optInt("other");
                        if(year == 0 && other == 0) {
                        	result = noFilteringCondition;
                        } else {
                            if(this.subType == MONTH) {
                                other ++;
                            }
                            String desc = String.valueOf(year) + yearStr;
                            if(this.subType == SEASON || this.subType == MONTH) {
                                desc += String.valueOf(other);
                                desc += this.subType == SEASON ? quarter : monthStr;
                            }
                            return desc;
                        }
                    }
                }
            } else {
            	// All other controls, including date ranges such as a (2,0) control and tree
            	// controls, go through handleResult.
            	result = handleResult(result);
            }
        }
        return result;
    }
    
    private void initStrings(){
    	yearStr = IFInternationalUtil.getString("fr_yy");
    	monthStr = IFInternationalUtil.getString("fr_mm");
    	quarter = IFInternationalUtil.getString("fr_quarter");
    	noFilteringCondition = IFInternationalUtil.getString("fr_no_filtering_condition");
    	empty = IFInternationalUtil.getString("fr_empty");
    	notEmpty = IFInternationalUtil.getString("fr_not_empty");
    }
    
    /**
     * List value as text: no or empty array gives the no-filter label; otherwise values are joined
     * with commas, with the not-belong-to label in front for subType 1. Example: ["a","b"] with
     * subType 1 gives that label, a space and "a,b".
     */
    private String handleResultStringNormal(String result){
    	String noFilteringCondition = IFInternationalUtil.getString("fr_no_filtering_condition");
        String notBelongTo = IFInternationalUtil.getString("fr_not_belong_to");
        JSONArray valueArray = null;
        if(value instanceof JSONArray){
        	valueArray = (JSONArray)value;
        }
        if (this.value == null || valueArray == null || valueArray.length() == 0) {
            result = noFilteringCondition;
        } else {
            result = this.subType == DICTIONARY ? notBelongTo + " " : "";

            JSONArray ja = (JSONArray) this.value;
            for (int i = 0; i < ja.length(); i++) {
                result += ja.optString(i);
                if (i != ja.length() - 1) {
                    result += ",";
                }
            }
        }
        return result;
    }
    
    private String handleResultString(String result){
    	// Only a String value counts; any other type is treated like empty text and shown with the
    	// "total" label.
    	String valueString = this.value instanceof String ? (String) this.value : "";

        if (this.value == null || valueString.length() == 0) {
            result = IFInternationalUtil.getString("total");
        } else {
            String suffix = "";
            // The operator label goes before the text. Example: subType 6 with "ab" gives the
            // start-with label, a space and "ab".
            if (this.subType == CONTAINS_CHARACTERS) {
                suffix = IFInternationalUtil.getString("fr_contains_characters") + " ";
            } else if (this.subType == NOT_CONTAINS_CHARACTERS) {
                suffix = IFInternationalUtil.getString("fr_not_contains_characters") + " ";
            } else if (this.subType == START_WITH) {
                suffix = IFInternationalUtil.getString("fr_start_with") + " ";
            } else {
                suffix = IFInternationalUtil.getString("fr_end_with") + " ";
            }
            result += suffix;
            result += valueString;
        }
        return result;
    }
    
    /**
     * Range or tree value as text; a value that is none of null, JSONObject or JSONArray returns
     * the given result unchanged, the empty string when called from getValueDescription.
     */
    private String handleResult(String result){
    	String noFilteringCondition = IFInternationalUtil.getString("fr_no_filtering_condition");
    	Object startObj = null;
    	Object endObj = null;
    	if (this.value instanceof JSONObject) {
            JSONObject valueOb = (JSONObject) this.value;
            // Number ranges read min/max and date ranges start/end; for any other fieldType both
            // stay null, so an object value shows the no-filter label.
            if (this.fieldType == NUMBER_INTERVAL) {
                startObj = valueOb.opt("min");
                endObj = valueOb.opt("max");
            } else if (this.fieldType == DATE) {
                startObj = valueOb.opt("start");
                endObj = valueOb.opt("end");

                try {
                    // Each date bound is formatted separately; an empty-object bound becomes the
                    // no-filter label and is shown as that text, not as missing.
                    startObj = dealWithStartEndTimeDiertaData(startObj);
                    endObj = dealWithStartEndTimeDiertaData(endObj);
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            }

            if (startObj == null && endObj == null) {
                result = noFilteringCondition;
            } else {
                String noLimitation = IFInternationalUtil.getString("fr_no_limitation");
                // A missing side shows the no-limitation label. Example: {min:1} gives 1, "~" and
                // that label.
                result += (startObj == null ? noLimitation : startObj.toString());
                result += "~";
                result += (endObj == null ? noLimitation : endObj.toString());
            }
        } else if(this.value instanceof JSONArray) {
            // Tree paths are joined with ";" and the trailing separator is cut off, matching the
            // "path;path" form convertValue4Tree reads.
            List<String> values = traverseJSONArrayResult((JSONArray) this.value);

            if(values == null || values.isEmpty()) {
                result = noFilteringCondition;
            } else {
                for(String path : values) {
                    result += path + ";";
                }
                if(!values.isEmpty()) {
                    result = result.substring(0, result.length() - 1);
                }
            }

        } else if (this.value == null) {
            result = noFilteringCondition;
        }
        
    	return result;
    }
    
    /**
     * Flattens the node tree depth-first into comma-joined paths from top to leaf. Example:
     * [{value:"A",childs:[{value:"B"},{value:"C"}]}] gives ["A,B","A,C"]; a node with an empty
     * childs array counts as a leaf. Every element must be a JSONObject.
     */
    private List<String> traverseJSONArrayResult(JSONArray value) {
        if(value == null) {
            return null;
        }

        List<String> valueStr = new ArrayList<String>();
        int length = value.length();
        for(int i = 0; i < length; i ++) {
            JSONObject node = value.optJSONObject(i);
            JSONArray children = node.optJSONArray("childs");
            String nodeName = node.optString("value");

            if(children != null && children.length() > 0) {
                // The child paths are appended first and then prefixed in place, from index start
                // to the end, with this node's name.
                int start = valueStr.size();
                valueStr.addAll(traverseJSONArrayResult(children));
                int cLength = valueStr.size();
                for(int j = start; j < cLength; j ++) {
                    String childStr = valueStr.get(j);
                    childStr = nodeName + "," + childStr;
                    valueStr.set(j, childStr);
                }
            } else {
                valueStr.add(nodeName);
            }
        }

        return valueStr;
    }

    public int getTreeNodeCountWithQuery(String query) {
        // Row count for the editor: one for DIER, two for season and month (year and number), two
        // for other subType 0 or 1 controls (the two range ends), one otherwise.
        if (this.subType == DIER) {
            return 1;
        } else if (this.subType == SEASON || this.subType == MONTH) {
            return 2;
        } else if (this.subType == DZ_CONTROL_AS_LIST || this.subType == DICTIONARY) {
            if (this.fieldType == DZ_CONTROL) {
                try {
                    // List controls show one row per selected value followed by one per unselected
                    // search result, the order putValue uses to resolve a row.
                    return this.queryData(query).length() + ((JSONArray)this.value).length();
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                    // When the search fails to parse only the selected rows are counted.
                    return ((JSONArray)this.value).length();
                }
            }
            return 2;
        } else {
            return 1;
        }
    }

    public boolean isRowSelectable() {
        // Rows can be picked for list controls (subType 0 and 1) and for DIER.
        return subType == DZ_CONTROL_AS_LIST || subType == DICTIONARY || subType == DIER;
    }

    // editValue 在编辑器中
    public void editValue(Object aValue, boolean identifier) throws JSONException {
        // identifier picks the side: for ranges true means min or start and false max or end; for
        // list controls true removes and false adds; for year, season and month true sets the year
        // and false the other part.
        if (subType == CONTAINS_CHARACTERS
                || subType == NOT_CONTAINS_CHARACTERS || subType == START_WITH
                || subType == END_WITH) {
            this.value = aValue;
        } else if (subType == DZ_CONTROL_AS_LIST || subType == DICTIONARY) {
            if (fieldType == NUMBER_INTERVAL) {
                if (subType == DZ_CONTROL_AS_LIST || subType == DICTIONARY) {
                    JSONObject valueObj = (JSONObject) this.value;
                    // Number ranges expect a String or null; null or empty text removes that end,
                    // and any other text sets it and marks it as a closed bound.
                    if (aValue == null || ((String) aValue).length() == 0) {
                        valueObj.remove(identifier ? "min" : "max");
                    } else {
                        valueObj.put(identifier ? "min" : "max", aValue);
                        valueObj.put(identifier ? "closemin" : "closemax", true);
                    }
                }
            } else if (fieldType == DZ_CONTROL) {
                JSONArray valueArray = (JSONArray) this.value;
                if (identifier) {
                    // Removal replaces value with the array JSONUtils returns.
                    this.value = JSONUtils.removeFromJSONArray(valueArray, aValue);
                } else {
                    // Adding appends without checking for an existing entry; the rows offered for
                    // adding come from queryData, which already leaves out selected values.
                    valueArray.put(aValue);
                }

            } else {
                JSONObject valueObj = (JSONObject) this.value;
                // Date ranges expect a Long or null; null or 0 removes that bound, otherwise the
                // milliseconds are stored as given.
                if (aValue == null || ((Long) aValue) == 0) {
                    valueObj.remove(identifier ? "start" : "end");
                } else {
                    valueObj.put(identifier ? "start" : "end", aValue);
                }
            }
        } else if (subType == SEASON || subType == YEAR || subType == MONTH) {
            String valueString = (String) aValue;
            // A non-object value, such as the empty string the field constructor gives input
            // controls, is replaced by an empty JSONObject first.
            if (!(this.value instanceof JSONObject)) {
                this.value = new JSONObject();
            }
            JSONObject valueObj = (JSONObject) this.value;
            if (valueString.length() == 0) {
                valueObj.remove(identifier ? "year" : "other");
            } else {
                if (identifier) {
                    valueObj.put("year", Integer.valueOf(valueString));
                } else {
                    // Text must be a whole number or Integer.valueOf throws. Months are stored
                    // zero-based, so an input of 3 on a month control stores 2; seasons keep the
                    // number typed.
                    valueObj.put("other", Integer.valueOf(valueString).intValue() - (this.subType == MONTH ? 1 : 0));
                }
            }
        } else if (subType == DIER) {
            // DIER takes the new value as a whole.
            this.value = aValue;
        } else if(subType == TREE) {
            // Tree input is "path;path" text; null or blank text gives a null value.
            JSONArray valueObj = convertValue4Tree(aValue == null ? null : aValue.toString());
            this.value = valueObj;
        }
        // Reached only when no exception was thrown above, so a failed edit leaves submitted and
        // the edited flag as they were.
        submitted = false;
        this.isControlEdited = true;
    }

    // tree结构的控件值存为 [{value:'总计', childs:[{value: '陕西省', childs: [{value: '安康市'}, {value: '宝鸡市'}, {value: '汉中市'} ...]}]}]
    // 其中value为节点名，childs为子节点
    private JSONArray convertValue4Tree(String originValue) {

        // Builds the node list, merging shared prefixes. Example: "A,B;A,C" gives one A node with
        // B and C as children; null, empty or blank text gives null.
        if(IFStringUtils.isEmpty(originValue) || IFStringUtils.isBlank(originValue)) {
            return null;
        }

        String[] paths = originValue.split(";");
        JSONArray nodeList = new JSONArray();
        // 各个父节点
        for(String path : paths) {
            // 逗号分隔
            String[] nodes = path.split(",");
            // 同级节点中的父节点
            JSONArray node4check = nodeList;
            for(String nodeName : nodes) {
                // 先查询有无该节点
                JSONObject nodeJo;
                // Looking up the name among the current level's nodes makes a repeated prefix
                // reuse its node instead of adding a sibling.
                int index = getNodeByName(node4check, nodeName);
                if(index >= 0) {
                    nodeJo = node4check.optJSONObject(index);
                } else {
                    nodeJo = new JSONObject();
                    try {
                        nodeJo.put("value", nodeName);
                        node4check.put(nodeJo);
                    } catch (JSONException e) {
                        IFLogger.error(e.getMessage());
                    }
                }

                // Each node ends up with a childs array, empty for leaves, which
                // traverseJSONArrayResult treats as a leaf.
                node4check = nodeJo.optJSONArray("childs");
                if(node4check == null) {
                    node4check = new JSONArray();
                    try {
                        nodeJo.put("childs", node4check);
                    } catch (JSONException e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            }
        }
        return nodeList;
    }

    private int getNodeByName(JSONArray nodes, String nodeName) {
       // An empty name never matches, so each empty segment such as in "A,,B" creates a new node
       // with an empty value.
       if(IFStringUtils.isEmpty(nodeName) || nodes.length() == 0) {
           return -1;
       }
       int length = nodes.length();
       for(int i = 0; i < length; i ++) {
           if(IFComparatorUtils.equals(nodeName, nodes.optJSONObject(i).optString("value"))) {
               return i;
           }
       }

       return -1;
    }

    public Map<String, Object> getEditorOfRow(int row, String query) throws JSONException {
        // The map always carries type and subtype; identifier is a Boolean for list and number
        // rows but an Integer row number for date rows, and DIER rows get no identifier.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", fieldType);
        data.put("subtype", subType);

        if (fieldType == DZ_CONTROL) { // 字典控件编辑器
            putValue(row, query, data);
        } else if (fieldType == NUMBER_INTERVAL) { // 数值区间类型
            // Row 0 is min and any other row max; a missing bound leaves "value" out of the map.
            String key = row == 0 ? "min" : "max";

            if (((JSONObject) this.value).has(key)) {
                data.put("value", ((JSONObject) this.value).get(key));
            }
            data.put("identifier", row == 0); // 开始
        } else if (fieldType == DATE) { // 日期区间类型
            String value;
            if (isSimpleDateControl()) {
                if (subType == DIER) {
                    // The single DIER bound is shown as formatted day text, or null when there is
                    // no value.
                    value = dealWithStartEndTimeDiertaData(this.value);
                    data.put("value", value);
                } else {
                    if ((this.value instanceof String && ((String)this.value).isEmpty())) {
                        value = "";
                    } else {
                        JSONObject valueOb = (JSONObject) this.value;
                        if (valueOb.optInt("year") == 0 && valueOb.optInt("other") == 0) {
                            value = "";
                        } else {
                            // Row 0 shows the year and row 1 the other part, shifted back to
                            // 1-based for months; a value with neither set shows as empty text.
                            if (row == 0) {
                                value = String.valueOf(valueOb.optInt("year"));
                            } else {
                                value = String.valueOf(valueOb.optInt("other") + (this.subType == MONTH ? 1 : 0));
                            }
                        }
                    }
                    data.put("identifier", row);
                    data.put("value", value);
                }
            } else {
                String key = row == 0 ? "start" : "end";
                Object valueData;
                // A missing bound passes null, so "value" ends up null for that row.
                valueData = ((JSONObject) this.value).has(key) ? ((JSONObject) this.value).get(key) : null;
                value = dealWithStartEndTimeDiertaData(valueData);
                data.put("identifier", row);
                data.put("value", value);
            }
        } else {
            // Other fieldTypes, such as tree controls, fall back to putValue, which shows a tree
            // value as its JSON text.
            putValue(row, query, data);
        }

        return data;
    }

    private void putValue(int row, String query, Map<String, Object> data) {
        String value = "";
        boolean identifier = false;
        // Rows below the selected count show selected values with identifier true, so editValue
        // removes them; later rows index into the search results with identifier false, so
        // editValue adds them. Example: value ["a","b"] and results ["c","d"]: row 1 gives "b",
        // row 3 gives "d".
        if (subType == DZ_CONTROL_AS_LIST || subType == DICTIONARY) {
            int count = ((JSONArray) this.value).length();
            if (row < count) {
                try {
                    value = ((JSONArray) this.value).getString(row);
                } catch (JSONException e) {
                    IFLogger.error(e.getMessage());
                }
            } else {
                try {
                    value = queryData(query).getString(row - count);
                } catch (JSONException e) {
                    // An out-of-range row makes getString throw; it is logged and the row shows an
                    // empty string.
                    IFLogger.error(e.getMessage());
                }
            }
            identifier = row < count;
        } else {
            // Non-list values are shown through toString.
            value = this.value.toString();
        }

        data.put("identifier", identifier);
        data.put("value", value);
    }

    public JSONObject getOptions() {
        // The config passed to the JSON constructor, as given; null for controls made with the
        // field constructor.
        return options;
    }
}

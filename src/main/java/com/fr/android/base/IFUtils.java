/*
 * Converts values and builds the XML sent when writing cells back to a report, plus JSON helpers
 * and a one-week expiry clock in epoch seconds. getReportXML keeps the write nodes of one report
 * index and, through writeCellValue and writeObject, turns each into a typed, URL-encoded cell
 * element. getEmptyReportXml gives the same wrapper with no cells. getExpireTime and isExpired use
 * the same seconds-based clock, so a value from the first can be checked by the second.
 */
package com.fr.android.base;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFGeneralUtils;
import com.fr.android.ifbase.IFStableUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.write.IFWriteDataNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFUtils {
    
    
    /**
     * 转换为字符串
     * @param obj 对象
     * @return 字符串
     */
    public static String objectToString(Object obj) {
        return IFGeneralUtils.objectToString(obj);
    }

    /**
     * 转换为数字
     * @param obj 对象
     * @param returnNull 转换不了时是否返回null
     * @return 数字
     */
    public static Number objectToNumber(Object obj, boolean returnNull){
        return IFGeneralUtils.objectToNumber(obj, returnNull);
    }

    /**
     * 字符串转数字
     * @param statement 字符串
     * @return 数字
     */
    public static Number string2Number(String statement) {
        return IFStableUtils.string2Number(statement);
    }

    /**
     * Nodes that are null or belong to another report index are skipped. Example: a node at col 2,
     * row 3 with value "5" and type "number" yields <C c="2" r="3"><O t="I"><![CDATA[5]]></O></C>.
     */
    public static String getReportXML(List<IFWriteDataNode> sList, int editReportIndex){
        String reportXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        reportXML += "<WorkBook>";
        reportXML += "<Version>6.5</Version>";
        reportXML += "<Report class=\"com.fr.report.WorkSheet\" name=\"" + editReportIndex + "\">";
        reportXML += "<CellElementList>";
        for(IFWriteDataNode dataNode : sList) {
            if(dataNode == null) {
                continue;
            }
            if(dataNode.getReportIndex() != editReportIndex) {
                continue;
            }
            reportXML += "<C c=\"" + dataNode.getCol() + "\" r=\"" + dataNode.getRow() + "\">";
            reportXML += writeCellValue(dataNode.getValue(), dataNode.getType());
            reportXML += "</C>";
        }

        reportXML += "</CellElementList>";
        reportXML += "</Report>";
        reportXML += "</WorkBook>";
        return reportXML;
    }

    /**
     * Same wrapper as getReportXML but without the Version element and with an empty cell list.
     */
    public static String getEmptyReportXml(int editReportIndex) {
        String reportXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        reportXML += "<WorkBook>";
        reportXML += "<Report class=\"com.fr.report.WorkSheet\" name=\"" + editReportIndex + "\">";
        reportXML += "<CellElementList>";
        reportXML += "</CellElementList>";
        reportXML += "</Report>";
        reportXML += "</WorkBook>";

        return reportXML;
    }

    private static String writeCellValue(String value, String type) {
        // formula is set to empty here, so the result is the element from writeObject.
        String formula = "";
        if (!"".equals(formula)) {
            return "<O t=\"RFormula\"><Attributes><![CDATA[" + formula + "]]></Attributes>" + writeObject(value, type) + "</O>";
        } else {
            return writeObject(value, type);
        }
    }

    /**
     * Widget types listed here are always written as strings ("S"), even when the value looks
     * numeric.
     */
    private static List<String> stringTypeList = new ArrayList<String>();

    static {
        stringTypeList.add("text");
        stringTypeList.add("combo");
        stringTypeList.add("textarea");
        stringTypeList.add("password");
        stringTypeList.add("radiogroup");
    }

    /**
     * Checks run in order and the first match sets the type, with "S" as the fallback. An empty
     * value gives "", so the cell carries no value element.
     */
    private static String writeObject(String value, String type) {
        if(IFStringUtils.isEmpty(value)) {
            return "";
        }
        String xType = "S";
        if (stringTypeList.contains(type)) {
            xType = "S";
        } else if (IFComparatorUtils.equals("Attachment", type)) {
            // One name gives "Attachment"; a comma-separated list of two or more gives
            // "Attachments".
            String[] images = value.split(",");
            if(images.length > 1) {
                xType = "Attachments";
            } else {
                xType = "Attachment";
            }
        } else if (IFComparatorUtils.equals(type, "number") || IFStringUtils.isNumber(value)) {
            if (value.contains(".")) {
                xType = "D";
            } else if (value.length() > 10 || (value.length() == 10 && value.compareTo("2147483647") > 0)){
                xType = "BigDecimal";
            } else {
                xType = "I";
            }
        } else if(IFComparatorUtils.equals("datetime", type) && (value.contains("date_milliseconds") || IFStringUtils.isDate(value))) {
            xType = "Date";
        } else if (IFStringUtils.isJSONArray(value)) {
            xType = "A";
        } else if (IFStringUtils.isBoolean(value)) {
            xType = "B";
        }


        try {
            // Encoding happens after the type is chosen; a space becomes "+" and a comma "%2C". If
            // encoding fails, the raw value is kept.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            IFLogger.error(e.getMessage());
        }
        return "<O t=\"" + xType + "\"><![CDATA[" + value + "]]>" + "</O>";
    }

    /**
     * Returns an empty array for a null or empty list; null nodes are skipped.
     */
    public static JSONArray list2JSONArray(List<IFWriteDataNode> list) {
        JSONArray jsonArray = new JSONArray();
        if(list == null || list.isEmpty()) {
            return jsonArray;
        }

        for(IFWriteDataNode writeDataNode : list) {
            if(writeDataNode != null) {
                jsonArray.put(writeDataNode.toJSONObject());
            }
        }
        return jsonArray;
    }

    /**
     * Entries that are not objects or have an empty "key" are skipped. A missing "value" maps to
     * "", and a repeated key keeps the later value.
     */
    public static Map<String, String> JSONArray2Map(JSONArray jsonArray) {
        Map<String, String> map = new HashMap<String, String>();
        if(jsonArray == null || jsonArray.length() == 0) {
            return map;
        }
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if(object == null) {
                continue;
            }
            if(IFStringUtils.isNotEmpty(object.optString("key"))) {
                map.put(object.optString("key"), object.optString("value"));
            }
        }
        return map;
    }

    /**
     * Divisor for turning milliseconds into seconds.
     */
    private static final int THOUSAND = 1000;

    private static final int TEN = 10;

    /**
     * One week in seconds (7 × 24 × 3600).
     */
    private static final int WEEK = 604800;

    public static int getExpireTime() {
        long time = System.currentTimeMillis();
        // Current epoch seconds plus one week, so a result checked at once by isExpired is not
        // expired.
        return (int)(time / THOUSAND) + WEEK;
    }

    /**
     * 判断是否过期，非正数视为已过期
     * @param expireTime 过期时间（秒）
     * @return 是否过期
     */
    public static boolean isExpired(int expireTime) {
        if(expireTime > 0) {
            // Only a time strictly before the current second counts as expired; equal to now is
            // still valid.
            return expireTime < (System.currentTimeMillis() / THOUSAND);
        } else {
            return true;
        }

    }
}

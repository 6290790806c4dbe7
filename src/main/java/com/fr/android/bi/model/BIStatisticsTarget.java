/*
 * Holds one statistic's display settings read from a JSON config and turns raw values into
 * formatted text and icon comparisons. initWithDictionary is the factory that fills the decimal
 * and symbol format types, color and alert-line conditions and the icon threshold. parseValue
 * formats with those types, and getValueIconSubType compares values against the threshold. Missing
 * style settings become -1 format types and no icon.
 */
package com.fr.android.bi.model;

import com.fr.android.bi.utils.FineBIUtils;
import com.fr.android.ifbase.IFComparatorUtils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class BIStatisticsTarget {

    /**
     * Created by parseValue on its first formatting call and then reused, so later changes to
     * decimalFormatType don't change its pattern unless this is reset to null.
     */
    public DecimalFormat numberFormatter;

    public JSONObject config;
    public int decimalFormatType;
    public int symbolFormatType;
    public JSONArray textColorConditionArray;
    public JSONArray alertLineConditionArray;
    public String name;
    public int iconSymbolType;
    private double iconSymbolValue;

    /**
     * Indexed by decimalFormatType, giving 0, 1 or 2 decimal places; any other type falls back to
     * DEFAULT_FORMAT.
     */
    private static final String[] DECIMAL_FORMAT = new String[3];
    /**
     * Indexed by symbolFormatType; indices 0 and 1 are prefixed to the number, and the last index
     * is a suffix applied after multiplying by 100.
     */
    private static final String[] SYMBOL_FORMAT = new String[3];
    private static final String DEFAULT_FORMAT = "#,###.##";
    private static final String POSITIVE_INFINITY = "Infinity";
    private static final String NEGATIVE_INFINITY = "-Infinity";
    private static final int HUNDREDFLOD = 100;

    static {
        DECIMAL_FORMAT[0] = "#,##0";// 整数
        DECIMAL_FORMAT[1] = "#,##0.0"; // 一位小数
        DECIMAL_FORMAT[2] = "#,##0.00";// 二位小数
        SYMBOL_FORMAT[0] = "$";
        SYMBOL_FORMAT[1] = "￥";
        SYMBOL_FORMAT[2] = "%";
    }

    public final static int ICON_TYPE_NO_ICON = 0;
    public final static int ICON_TYPE_DOT = 1;
    public final static int ICON_TYPE_ARROW = 2;

    public final static int ICON_SUB_TYPE_GREATER_THAN = 5;
    public final static int ICON_SUB_TYPE_EQUAL = 6;
    public final static int ICON_SUB_TYPE_LESS_THAN = 7;

    public static final BIStatisticsTarget initWithDictionary(JSONObject config) {
        BIStatisticsTarget target = new BIStatisticsTarget();
        target.name = config.optString("name", "");
        target.config = config;
        JSONArray colorArray = config.optJSONArray("color_condition");
        // Empty condition arrays are left null, so callers see null for both missing and empty.
        if (colorArray != null && colorArray.length() > 0) {
            target.textColorConditionArray = colorArray;
        }
        JSONObject dic = config.optJSONObject("style_conditions");
        if (dic != null) {
            JSONObject format = dic.optJSONObject("format");
            if (format != null) {
                target.decimalFormatType = format.optInt("decimal_format", -1);
                target.symbolFormatType = format.optInt("symbol_format", -1);
            } else {
                target.decimalFormatType = -1;
                target.symbolFormatType = -1;
            }
            JSONArray scaleArray = dic.optJSONArray("scale_condition");
            if (scaleArray != null && scaleArray.length() > 0) {
                target.alertLineConditionArray = scaleArray;
            }

            JSONObject symbolCondition = dic.optJSONObject("symbol_condition");
            if (symbolCondition != null) {
                // The icon is only enabled when both type and value are present; either missing
                // gives no icon and threshold 0.
                if (symbolCondition.has("symbol_type") && symbolCondition.has("symbol_value")) {
                    target.iconSymbolType = symbolCondition.optInt("symbol_type");
                    target.iconSymbolValue = symbolCondition.optDouble("symbol_value");
                } else {
                    target.iconSymbolType = ICON_TYPE_NO_ICON;
                    target.iconSymbolValue = 0;
                }
            } else {
                target.iconSymbolType = ICON_TYPE_NO_ICON;
                target.iconSymbolValue = 0;
            }
        } else {
            target.decimalFormatType = -1;
            target.symbolFormatType = -1;
            target.iconSymbolType = ICON_TYPE_NO_ICON;
            target.iconSymbolValue = 0;
        }
        return target;
    }

    public String parseValue(Object value) {
        if (value == null) {
            return "";
        }
        // 非百分比和数字类型的不用到小数点后2位
        if (decimalFormatType < 0 && symbolFormatType < 0) {
            String strValue = value.toString();
            if (FineBIUtils.isNumber(strValue)) {
                double doubleValue = Double.valueOf(FineBIUtils.wipeThousandSeparator(strValue));
                if (getDecimalPointPosition(doubleValue) > 2) {
                    return new DecimalFormat(DEFAULT_FORMAT).format(doubleValue);
                }
            }
        }
        // Empty strings are returned unchanged instead of failing the parse.
        if (value instanceof String && ((String) value).length() == 0) {
            return value.toString();
        }
        // Parsed as double without thousand separators. Text that does not parse is shown as it is.
        double d = 0;
        try {
            d = Double.valueOf(FineBIUtils.wipeThousandSeparator(value.toString()));
        } catch (Exception e) {
            return value.toString();
        }

        // The suffix symbol type scales first: with decimal type 1, "0.1234" becomes 12.34,
        // formats as "12.3" and ends with the suffix.
        if (symbolFormatType == SYMBOL_FORMAT.length - 1) {
            d = d * HUNDREDFLOD;
        }

        String pattern;
        if (decimalFormatType >= 0 && decimalFormatType < DECIMAL_FORMAT.length) {
            pattern = DECIMAL_FORMAT[decimalFormatType];
        } else {
            pattern = DEFAULT_FORMAT;
        }
        if(numberFormatter == null) {
            numberFormatter = new DecimalFormat(pattern);
        }
        String str = numberFormatter.format(d);

        if (symbolFormatType >= 0 && symbolFormatType < SYMBOL_FORMAT.length - 1) {
            str = SYMBOL_FORMAT[symbolFormatType] + str;
        } else if (symbolFormatType == SYMBOL_FORMAT.length - 1) {
            str = str + SYMBOL_FORMAT[symbolFormatType];
        }
        return str;
    }

	public int getIconType() {
		return iconSymbolType;
	}

	public int getValueIconSubType(String value) {
		// Numeric text is compared with iconSymbolValue only when an icon type is set: with
		// threshold 100, "150" gives GREATER_THAN and "100" gives EQUAL.
		if (FineBIUtils.isNumber(value) && this.iconSymbolType != ICON_TYPE_NO_ICON) {
			double v = Double.valueOf(FineBIUtils.wipeThousandSeparator(value));
			if (v > this.iconSymbolValue) {
				return ICON_SUB_TYPE_GREATER_THAN;
			} else if (v < this.iconSymbolValue) {
				return ICON_SUB_TYPE_LESS_THAN;
			} else {
				return ICON_SUB_TYPE_EQUAL;
			}
		} else if (IFComparatorUtils.equals(value, POSITIVE_INFINITY)) {
			return ICON_SUB_TYPE_GREATER_THAN;
		} else if (IFComparatorUtils.equals(value, NEGATIVE_INFINITY)) {
			return ICON_SUB_TYPE_LESS_THAN;
		}
		// Fallback returns ICON_TYPE_NO_ICON, i.e. 0, which is none of the sub-type constants.
		return ICON_TYPE_NO_ICON;
	}

    /**
     * Counts characters after the point in Double.toString, so 1.0E10 counts "0E10" as 4; returns
     * -1 when there is no point, as for Infinity or NaN.
     */
    private int getDecimalPointPosition(double d) {
        String str = Double.toString(d);
        if (str.contains(".")) {
            return str.length() - str.indexOf(".") - 1;
        }
        return -1;
    }

    public JSONObject getConfig() {
        return config;
    }
}

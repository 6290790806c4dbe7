/*
 * Builds label text for date parameters given as JSON objects. The object holds either a single
 * date with year, month, day and quarter parts, or a range with "start" and "end" objects. Parts
 * are joined as year-month-day, with month or day dropped when below 1. Range and quarter words
 * come from localized strings looked up through the device context.
 */
package com.fr.android.parameter.convert;

import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;

import org.json.JSONObject;

public class IFDateParameterConverter4BI extends IFAbstractParameterConverter implements IFParameterConverter4MultiEditor {

    /**
     * Localized string keys for quarters one to four; a "quarter" of n uses entry n-1.
     */
    static final String[] QUARTER_ID = {"fr_para_quarter_1st", "fr_para_quarter_2nd", "fr_para_quarter_3rd", "fr_para_quarter_4th"};

    @Override
    public String convertValue4Label(JSONObject value) {
        String value4Label = "";
        // A null or empty object gives "". A "start" key selects the range form even when "end" is
        // missing.
        if (value != null && value.length() > 0) {
            if (value.has("start")) {
                value4Label = makeValue4DataRange(value);
            } else {
                // Example: {"month":3} gives "0-3", because the missing year reads as 0, the
                // missing day is dropped and no quarter is added.
                value4Label =
                        makeValue4Year(value) + makeValue4Month(value) + makeValue4Day(value) + makeValue4Quarter(value);
            }
        }
        return value4Label;
    }

    private String makeValue4DataRange(JSONObject value) {
        String dateRange = "";
        JSONObject start = value.optJSONObject("start");
        JSONObject end = value.optJSONObject("end");
        if (start != null) {
            // The range form ignores quarters. The end part starts with a space, so the label
            // reads "start:… end:…" with localized words.
            dateRange += IFInternationalUtil.getString(IFContextHelper.getDeviceContext(), "fr_para_date_start") + ":" + makeValue4Year(
                    start) + makeValue4Month(start) + makeValue4Day(start);
        }
        if (end != null) {
            dateRange += " " + IFInternationalUtil.getString(IFContextHelper.getDeviceContext(), "fr_para_date_end") + ":" + makeValue4Year(
                    end) + makeValue4Month(end) + makeValue4Day(end);
        }
        return dateRange;
    }

    private String makeValue4Year(JSONObject value) {
        // A missing year becomes "0", the optInt default.
        return value.optInt("year") + "";
    }

    private String makeValue4Month(JSONObject value) {
        int month = value.optInt("month", 0);
        // There is no zero padding, so 3 gives "-3". A month of 0 or a missing month is left out.
        return month < 1 ? "" : "-" + month;
    }

    private String makeValue4Day(JSONObject value) {
        int day = value.optInt("day", 0);
        return day < 1 ? "" : "-" + day;
    }

    private String makeValue4Quarter(JSONObject value) {
        int index = value.optInt("quarter", 0);
        // A quarter of 0 or a missing quarter adds nothing.
        if (index > 0) {
            return " " + IFInternationalUtil.getString(IFContextHelper.getDeviceContext(), QUARTER_ID[index - 1]);
        }
        return "";
    }
}

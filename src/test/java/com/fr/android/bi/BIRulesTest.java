/*
 * Checks the BI rules without opening any screen. BIStatisticsControl objects are built from JSON,
 * edited through editValue, and read back through getValueDescription, getEditorOfRow, value and
 * hashCode. BIStatisticsTarget formatting is driven by style_conditions. BIWidgetGrouper groups a
 * widget option object assembled by the widget helper, and JSONUtils array and object helpers are
 * checked. Expected texts for an empty filter or an open range side are looked up with text, so
 * the assertions follow the current locale's strings.
 */
package com.fr.android.bi;

import com.fr.android.bi.model.BIStatisticsControl;
import com.fr.android.bi.model.BIStatisticsTarget;
import com.fr.android.bi.model.BIWidgetGrouper;
import com.fr.android.bi.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the BI screens rest on: filter texts and values of BI controls, target number formats,
 * widget grouping, JSON helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class BIRulesTest {

    @Test
    public void controlValueDescriptions() throws Exception {
        // dictionary list (config type 6): chosen values, edited as the list editor does
        BIStatisticsControl list = new BIStatisticsControl(new JSONObject("{\"name\":\"region\",\"type\":6,\"config\":[{\"field_name\":\"Region\"}]}"));
        // Before any edit the list has no value, so it shows the no-filter text.
        assertEquals(text("fr_no_filtering_condition"), list.getValueDescription());
        // editValue with false adds a value and with true removes it; the description keeps the
        // order in which values were added, joined by commas.
        list.editValue("East", false);
        list.editValue("West", false);
        assertEquals("East,West", list.getValueDescription());
        list.editValue("East", true);
        assertEquals("West", list.getValueDescription());

        // number range (type 5): start/end arrive as min/max; a missing side is unlimited
        BIStatisticsControl range = new BIStatisticsControl(new JSONObject("{\"name\":\"n\",\"type\":5,\"value\":{\"start\":1.5}}"));
        // Only start is given, so the end side shows the no-limitation text. Row 0 of the editor
        // holds the start as the number 1.5.
        assertEquals("1.5~" + text("fr_no_limitation"), range.getValueDescription());
        assertEquals(1.5, range.getEditorOfRow(0, null).get("value"));

        // year-month (type 3): the month is kept from 0
        BIStatisticsControl month = new BIStatisticsControl(new JSONObject("{\"name\":\"m\",\"type\":3}"));
        // For a month control, editValue with true sets the year and with false the month. Month 5
        // is stored as 4 in "other" and shown again as 5.
        month.editValue("2024", true);
        month.editValue("5", false);
        assertEquals(4, ((JSONObject) month.value).getInt("other"));
        assertEquals("2024" + text("fr_yy") + "5" + text("fr_mm"), month.getValueDescription());
    }

    @Test
    public void relativeDatesOfADateRange() throws Exception {
        // type 4 = date range; {unit:1, type:0} is the first day of this season, {number:0} today
        BIStatisticsControl dates = new BIStatisticsControl(new JSONObject(
                "{\"name\":\"d\",\"type\":4,\"value\":{\"start\":{\"unit\":1,\"type\":0},\"end\":{\"number\":0,\"unit\":2,\"type\":1}}}"));
        Calendar seasonStart = Calendar.getInstance();
        // Expected season start: the month index is rounded down to a multiple of 3, so May (4)
        // becomes April (3), and the day is set to 1.
        seasonStart.set(Calendar.MONTH, seasonStart.get(Calendar.MONTH) / 3 * 3);
        seasonStart.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(Calendar.getInstance().getTime());
        assertEquals(format.format(seasonStart.getTime()) + "~" + today, dates.getValueDescription());
    }

    @Test
    public void controlHashFollowsTheContent() throws Exception {
        // Two controls built from the same arguments hash alike. Adding "z" to one changes its
        // hash, so the hash follows the current values.
        BIStatisticsControl a = new BIStatisticsControl("c", 1, 0, new JSONArray(), new JSONArray("[\"x\",\"y\"]"));
        BIStatisticsControl b = new BIStatisticsControl("c", 1, 0, new JSONArray(), new JSONArray("[\"x\",\"y\"]"));
        assertEquals(a.hashCode(), b.hashCode());
        b.editValue("z", false);
        assertNotEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void targetValuesAreFormattedByTheirStyle() throws Exception {
        BIStatisticsTarget money = BIStatisticsTarget.initWithDictionary(new JSONObject(
                "{\"name\":\"Amount\",\"style_conditions\":{\"format\":{\"decimal_format\":2,\"symbol_format\":0},"
                        + "\"symbol_condition\":{\"symbol_type\":1,\"symbol_value\":100}}}"));
        // decimal_format 2 with symbol_format 0 gives a dollar sign, grouping and two decimals:
        // 1234.5 becomes $1,234.50.
        assertEquals("$1,234.50", money.parseValue("1234.5"));
        // Values above and below symbol_value 100 get different icon subtypes, and grouped text
        // such as 1,200 is read as a number.
        assertEquals(5, money.getValueIconSubType("1,200"));
        assertEquals(7, money.getValueIconSubType("99.5"));
        BIStatisticsTarget percent = BIStatisticsTarget.initWithDictionary(new JSONObject(
                "{\"name\":\"Rate\",\"style_conditions\":{\"format\":{\"decimal_format\":1,\"symbol_format\":2}}}"));
        // With symbol_format 2 the value is scaled to a percent with one decimal: 0.125 becomes
        // 12.5%.
        assertEquals("12.5%", percent.parseValue(0.125));
        BIStatisticsTarget plain = BIStatisticsTarget.initWithDictionary(new JSONObject("{\"name\":\"Plain\"}"));
        // With no style the value still gets grouping and two decimals, rounded: 1234.5678 becomes
        // 1,234.57. Text that is not a number gets subtype 0.
        assertEquals("1,234.57", plain.parseValue("1234.5678"));
        assertEquals(0, plain.getValueIconSubType("abc"));
    }

    @Test
    public void largeTargetValuesKeepTheirDigits() throws Exception {
        BIStatisticsTarget money = BIStatisticsTarget.initWithDictionary(new JSONObject(
                "{\"name\":\"Amount\",\"style_conditions\":{\"format\":{\"decimal_format\":2,\"symbol_format\":0}}}"));
        // A nine-digit value keeps every digit instead of turning into an exponent form.
        assertEquals("$123,456,789.00", money.parseValue("123456789"));
    }

    @Test
    public void formattedTargetKeepsTextAndSeparatedNumbers() throws Exception {
        BIStatisticsTarget money = BIStatisticsTarget.initWithDictionary(new JSONObject(
                "{\"name\":\"Amount\",\"style_conditions\":{\"format\":{\"decimal_format\":2,\"symbol_format\":0}}}"));
        // Grouped input is parsed back to a number before formatting, and text that is not a
        // number is returned unchanged.
        assertEquals("$1,234.50", money.parseValue("1,234.5"));
        assertEquals("n/a", money.parseValue("n/a"));
    }

    @Test
    public void numberControlWithAnEmptyValueHasNoFilter() throws Exception {
        // An empty string as value gives a range with no sides; editValue with true then sets the
        // start.
        BIStatisticsControl range = new BIStatisticsControl(new JSONObject("{\"name\":\"n\",\"type\":5,\"value\":\"\"}"));
        range.editValue("3", true);
        assertEquals("3~" + text("fr_no_limitation"), range.getValueDescription());
    }

    @Test
    public void widgetsAreGroupedByLinkage() throws Exception {
        // Positions: root at (0,0), childA at (0,100), childB at (300,100), lone at (0,500), other
        // at (200,500). childA and childB bind to root.
        JSONObject options = new JSONObject("{\"widget\":["
                + widget("lone", 0, 500, null) + "," + widget("root", 0, 0, null) + ","
                + widget("childB", 300, 100, "root") + "," + widget("childA", 0, 100, "root") + ","
                + widget("other", 200, 500, null) + "]}");
        BIWidgetGrouper grouper = new BIWidgetGrouper(options);

        // a root with followers leads its own group (followers by position), lone roots share the last
        assertEquals(Arrays.asList(Arrays.asList("root", "childA", "childB"), Arrays.asList("lone", "other")),
                grouper.getGroups());
        // Item 1 of group 0's JSON and model 1 of group 0 are both childA, so the JSON and the
        // models follow the group order.
        assertEquals("childA", grouper.getGroupWidgetJson(0).getJSONArray("items").getJSONObject(1).getString("name"));
        assertEquals("childA", grouper.getWidgetDataModels(0).get(1).getWidgetName());
        // the followers of root are linked to it
        assertEquals(2, grouper.getWidgetDataModels(0).get(0).getSubWidgets().size());
    }

    @Test
    public void jsonHelpers() throws Exception {
        JSONArray a = new JSONArray("[1,\"b\",{\"k\":[1,2]}]");
        // Reparsing an array keeps its hash, and the object hash ignores key order.
        assertEquals(JSONUtils.hashOfArray(a), JSONUtils.hashOfArray(new JSONArray(a.toString())));
        assertEquals(JSONUtils.hashOfDictionary(new JSONObject("{\"x\":1,\"y\":2}")),
                JSONUtils.hashOfDictionary(new JSONObject("{\"y\":2,\"x\":1}")));
        assertEquals(1, JSONUtils.jsonArrayIndexOf(a, "b"));
        // Lookup compares values as strings, so "1" finds the number 1 at index 0, and a value
        // that is absent gives -1.
        assertEquals(0, JSONUtils.jsonArrayIndexOf(a, "1"));
        assertEquals(-1, JSONUtils.jsonArrayIndexOf(a, "c"));
        assertEquals("[1,{\"k\":[1,2]}]", JSONUtils.removeFromJSONArray(a, "b").toString());
        JSONArray dest = new JSONArray("[0]");
        // Concatenating null leaves dest unchanged; the next call appends in order.
        JSONUtils.jsonArrayConcat(dest, null);
        JSONUtils.jsonArrayConcat(dest, new JSONArray("[1,2]"));
        assertEquals("[0,1,2]", dest.toString());
    }

    /**
     * Builds one widget option of size 100 by 100 at (x, y) with one dimension and one target "t".
     * bind_target is added only when bind is not null, and it links this widget's target to that
     * widget.
     */
    private static String widget(String name, int x, int y, String bind) {
        return "{\"name\":\"" + name + "\",\"bounds\":{\"x\":" + x + ",\"y\":" + y + ",\"w\":100,\"h\":100},"
                + "\"view\":{\"type\":6,\"groups_of_dimensions\":[[\"d\"]],\"groups_of_targets\":[[\"t\"]],\"style\":{}},"
                + "\"targets\":[{\"name\":\"t\"}]"
                + (bind == null ? "" : ",\"bind_target\":[{\"widget_name\":\"" + bind + "\",\"target_name\":\"t\"}]") + "}";
    }

    /**
     * Looks up a localized string by key, so expected texts match what the controls produce.
     */
    private static String text(String key) {
        return com.fr.android.ifbase.IFInternationalUtil.getString(key);
    }
}

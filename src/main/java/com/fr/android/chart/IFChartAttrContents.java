/*
 * Holds the label and tooltip settings of a chart data series, read from JSON: the label template,
 * value and percent formats, text attributes and separator. Every field keeps its default when the
 * options are null or a key is missing.
 */
package com.fr.android.chart;

import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.ifbase.IFStringUtils;

import java.text.Format;

import org.json.JSONObject;

/**
 * 标签与数据提示的内容：seriesLabel 模版（CATEGORY、SERIES、VALUE、PERCENT，地图的 ${...}），
 * 数值与百分比格式，文字属性。An empty seriesLabel shows nothing.
 */
public class IFChartAttrContents extends IFDataSeriesCondition {
    /**
     * The default "" means no label is shown, as isShowLabel reports.
     */
    private String seriesLabel = "";
    private Format format;
    private Format percentFormat;
    private IFChartTextAttr textAttr;
    /**
     * "," by default, and also when the JSON has no labelSeparator.
     */
    private String labelSeparator = ",";

    /**
     * Leaves every field at its default.
     */
    public IFChartAttrContents() {
    }

    public IFChartAttrContents(JSONObject options) {
        super();
        if (options == null) {
            return;
        }
        seriesLabel = options.optString("seriesLabel");
        // A format is built only from non-empty text, so it stays null otherwise.
        if (IFStringUtils.isNotEmpty(options.optString("format"))) {
            format = IFFormatFactory.string2Format(options.optString("format"));
        }
        if (IFStringUtils.isNotEmpty(options.optString("percentFormat"))) {
            percentFormat = IFFormatFactory.string2Format(options.optString("percentFormat"));
        }
        if (options.has("textAttr")) {
            textAttr = new IFChartTextAttr(options.optJSONObject("textAttr"));
        }
        // Only textAttr needs its key present; the formats need non-empty text.
        labelSeparator = options.optString("labelSeparator", ",");
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public Format getFormat() {
        return format;
    }

    public Format getPercentFormat() {
        return percentFormat;
    }

    public IFChartTextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * Separator between the parts of a data label; "BR" stands for a line break.
     */
    public String getLabelSeparator() {
        return labelSeparator;
    }

    public boolean isShowLabel() {
        return IFStringUtils.isNotEmpty(seriesLabel);
    }

    /**
     * Any two IFChartAttrContents count as equal whatever their fields; equality tells only which
     * kind of condition this is.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof IFChartAttrContents;
    }
}

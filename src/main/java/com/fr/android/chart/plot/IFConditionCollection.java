/*
 * Holds an ordered list of conditional attributes plus a fallback attribute, built from the
 * "conditionAttrList" and "defaultAttr" JSON entries; entries typed "CustomAttr" become
 * IFCustomAttr. Lookups evaluate every entry against an object and the entry's position, and the
 * last match wins over the default. Resolving one kind of series condition goes from the matching
 * entry to the default attribute, and finally to a condition newly made by IFConditionAttrFactory.
 * dealLineStyleInfo runs that resolution for line color, line style and alpha.
 */
package com.fr.android.chart.plot;

import com.fr.android.chart.IFBaseDataSeries;
import com.fr.android.chart.IFChartAttrAlpha;
import com.fr.android.chart.IFChartAttrColor;
import com.fr.android.chart.IFChartAttrLineStyle;
import com.fr.android.chart.IFConditionAttr;
import com.fr.android.chart.IFConditionAttrFactory;
import com.fr.android.chart.IFDataSeriesCondition;
import com.fr.android.chart.IFLineStyleInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFConditionCollection {
    /**
     * Order matters because the lookups keep the last matching entry, so a later entry overrides
     * an earlier one.
     */
    private ArrayList<IFConditionAttr> attrList = new ArrayList<IFConditionAttr>();
    private IFConditionAttr defaultAttr;

    public IFConditionCollection() {
        defaultAttr = new IFConditionAttr();
    }

    public IFConditionCollection(JSONObject options) {
        // With null options the list stays empty and defaultAttr stays null, unlike with the
        // no-argument constructor.
        if (options == null) {
            return;
        }
        attrList.clear();
        JSONArray arrays = options.optJSONArray("conditionAttrList");
        if (arrays != null && arrays.length() > 0) {
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject tmp = arrays.optJSONObject(i);
                if ("CustomAttr".equals(tmp.optString("conditionAttrType"))) {
                    attrList.add(new IFCustomAttr(tmp));
                } else {
                    attrList.add(new IFConditionAttr(tmp));
                }
            }
        }
        JSONObject attrs = options.optJSONObject("defaultAttr");
        if (attrs != null) {
            String type = attrs.optString("conditionAttrType");
            if ("CustomAttr".equals(type)) {
                defaultAttr = new IFCustomAttr(attrs);
            } else {
                defaultAttr = new IFConditionAttr(attrs);
            }
        } else {
            defaultAttr = new IFConditionAttr(attrs);
        }
    }

    public IFConditionAttr getDefaultAttr() {
        return defaultAttr;
    }

    public void setDefaultAttr(IFConditionAttr conditionAttr) {
        this.defaultAttr = conditionAttr;
    }

    public void add(IFConditionAttr ob) {
        attrList.add(ob);
    }

    /**
     * Scans every entry without stopping and passes each its own index. If entries 0 and 2 both
     * match, entry 2 is returned; with no match, the default is returned.
     */
    public IFConditionAttr getAttr(Object obj) {
        IFConditionAttr ret = defaultAttr;
        for (int i = 0; i < attrList.size(); i++) {
            if (attrList.get(i).eval(obj, i)) {
                ret = attrList.get(i);
            }
        }
        return ret;
    }

    /**
     * Same scan as getAttr, but an entry must also hold a condition of the requested kind. A later
     * match that lacks, say, a color condition therefore does not hide an earlier one that has it.
     */
    private IFConditionAttr getAttrContainsCondition(Object obj, IFDataSeriesCondition conditionInstance) {
        IFConditionAttr ret = defaultAttr;
        for (int i = 0; i < attrList.size(); i++) {
            if (attrList.get(i).eval(obj, i) && attrList.get(i).isContains(conditionInstance) != null) {
                ret = attrList.get(i);
            }
        }
        return ret;
    }

    public int getConditionAttrSize() {
        return attrList == null ? 0 : attrList.size();
    }

    public IFDataSeriesCondition getDataSeriesCondition(IFDataSeriesCondition conditionInstance, Object obj, int[] colors) {
        IFConditionAttr conditionAttr = getAttrContainsCondition(obj, conditionInstance);

        IFDataSeriesCondition seriesCondition = conditionAttr.isContains(conditionInstance);

        // Fallback order is the default attribute's own condition, then a new one from the
        // factory. The false flag here differs from the single-series path, which passes true.
        if (seriesCondition == null) {
            seriesCondition = defaultAttr.isContains(conditionInstance);
            if (seriesCondition == null) {
                seriesCondition = IFConditionAttrFactory.createNewCondition(conditionInstance, obj, colors, false);
            }
        }
        return seriesCondition;
    }

    /**
     * Out-of-range indexes give null instead of throwing. With three entries, only 0 to 2 return
     * an entry.
     */
    public IFConditionAttr getConditionAttr(int index) {
        if (index < 0 || index > this.getConditionAttrSize() - 1) {
            return null;
        } else {
            return attrList.get(index);
        }
    }

    /**
     * 获取单系列单指标的个性化条件
     */
    public IFDataSeriesCondition getConditionAttrForSingleSeries(IFDataSeriesCondition conditionInstance, Object obj, int[] colors) {
        // Unlike getDataSeriesCondition, this takes the last matching entry even if it holds no
        // condition of the requested kind, so such an entry sends the lookup straight to the
        // default.
        IFConditionAttr conditionAttr = getAttr(obj);
        IFDataSeriesCondition seriesCondition = conditionAttr.isContains(conditionInstance);
        if (seriesCondition == null) {
            seriesCondition = defaultAttr.isContains(conditionInstance);
            if (seriesCondition == null) {
                seriesCondition = IFConditionAttrFactory.createNewCondition(conditionInstance, obj, colors, true);
            }
        }
        return seriesCondition;
    }

    /**
     * Collects the series that no entry matches and returns each one's getSeriesIndex value, not
     * its list position. Elements must be IFBaseDataSeries.
     */
    public Integer[] getUnUsedSeriesIndex(List series) {
        ArrayList<Integer> seriesList = new ArrayList<Integer>();
        int seriesSize = series.size();
        for (int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
            IFBaseDataSeries dataSeries = ((IFBaseDataSeries) series.get(seriesIndex));
            boolean unUsed = true;
            int count = getConditionAttrSize();
            for (int i = 0; i < count; i++) {
                IFConditionAttr attr = getConditionAttr(i);
                // Each entry is evaluated with index 0 here, not its list position, and the first
                // match is enough to mark the series as used.
                if (attr.eval(dataSeries, 0)) {
                    unUsed = false;
                    break;
                }
            }
            if (unUsed) {
                seriesList.add(new Integer(dataSeries.getSeriesIndex()));
            }
        }
        return seriesList.toArray(new Integer[0]);
    }

    public void dealLineStyleInfo(IFLineStyleInfo lineStyleInfo, Object index, int[] colors) {
        // The fresh instance only names the condition kind to resolve, and the cast assumes the
        // result is of that same class. Entries are evaluated against the index object.
        IFChartAttrColor lineColor = (IFChartAttrColor) getDataSeriesCondition(new IFChartAttrColor(), index, colors);
        lineStyleInfo.setAttrLineColor(lineColor);
        IFChartAttrLineStyle lineStyle = (IFChartAttrLineStyle) getDataSeriesCondition(new IFChartAttrLineStyle(), index, colors);
        lineStyleInfo.setAttrLineStyle(lineStyle);
        IFChartAttrAlpha attrAlpha = (IFChartAttrAlpha) getDataSeriesCondition(new IFChartAttrAlpha(), index, colors);
        lineStyleInfo.setSeriesAttrAlpha(attrAlpha);
    }

}

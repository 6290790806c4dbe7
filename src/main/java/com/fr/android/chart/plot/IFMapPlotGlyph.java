/*
 * Draws a map whose data points are areas. createDataPoint keeps each point's raw path commands in
 * areaPaths, and layoutDataSeriesGlyph fits the extent of all paths into the plot bounds with one
 * uniform scale, then builds and colours each outline by value. The value ranges, their colours
 * and the gradient ends are read once from the root options and apply on every layer. Drilling
 * down pushes the shown layer JSON on layerStack and reloads the series from the target; going
 * back pops it, so the stack size is the drill depth.
 */
package com.fr.android.chart.plot;

import android.graphics.Color;

import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.base.IFBaseChartUtils;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Map;
import com.fr.android.chart.plot.datapoint.IFDataPoint4Pad4Map;
import com.fr.android.chart.shape.IFChartGeneralPath;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.chart.shape.IFPathMoveType;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图：每个数据点是一个区域，轮廓由路径命令（areaPath: [[type, x, y], ...]，type 为
 * IFPathMoveType 的代码）给出，按比例放进绘图区，按数值上色（valueRanges 的色段，否则 minColor 到
 * maxColor 的渐变）。A point with a next layer drills down to the layer of that name in "layers";
 * drilling up returns to the layer before.
 */
public class IFMapPlotGlyph extends IFPlotGlyph {
    private static final int DEFAULT_MIN_COLOR = Color.rgb(214, 231, 250);
    private static final int DEFAULT_MAX_COLOR = Color.rgb(36, 105, 187);
    private static final int AREA_BORDER_COLOR = Color.WHITE;
    private static final float BUTTON_HEIGHT = 18f;
    private static final float TIP_GAP = 4f;

    /**
     * Maps layer names to the layer JSON shown when drilling down.
     */
    private JSONObject layers;
    private Stack<JSONObject> layerStack = new Stack<JSONObject>();
    /**
     * The JSON of the layer now shown; it starts as the root options.
     */
    private JSONObject currentLayer;
    /**
     * Filled while the super constructor reads the series, so it has no initialiser.
     */
    private Map<IFDataPoint, JSONArray> areaPaths;
    /**
     * Each entry is {from, to}, paired by index with rangeColors.
     */
    private List<double[]> valueRanges = new ArrayList<double[]>();
    private List<Integer> rangeColors = new ArrayList<Integer>();
    private int minColor = DEFAULT_MIN_COLOR;
    private int maxColor = DEFAULT_MAX_COLOR;

    public IFMapPlotGlyph(JSONObject options, IFChartGlyph chartGlyph) {
        super(options, chartGlyph);
        // The map is still null here if the super constructor created no points.
        if (areaPaths == null) {
            areaPaths = new HashMap<IFDataPoint, JSONArray>();
        }
        currentLayer = options;
        if (options == null) {
            return;
        }
        layers = options.optJSONObject("layers");
        JSONArray ranges = options.optJSONArray("valueRanges");
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONObject range = ranges.optJSONObject(i);
            if (range != null) {
                // A missing bound leaves the range open on that side.
                valueRanges.add(new double[]{range.optDouble("from", -Double.MAX_VALUE), range.optDouble("to", Double.MAX_VALUE)});
                rangeColors.add(IFHelper.rgb2Color(range.optString("color")));
            }
        }
        if (options.has("minColor")) {
            minColor = IFHelper.rgb2Color(options.optString("minColor"));
        }
        if (options.has("maxColor")) {
            maxColor = IFHelper.rgb2Color(options.optString("maxColor"));
        }
    }

    @Override
    protected IFDataPoint createDataPoint(JSONObject options) {
        IFDataPoint point = isPadChart() ? (IFDataPoint) new IFDataPoint4Pad4Map(options) : new IFDataPoint4Map(options);
        if (areaPaths == null) {
            areaPaths = new HashMap<IFDataPoint, JSONArray>();
        }
        // The key is the point object itself, so layoutDataSeriesGlyph looks paths up with the
        // same instances.
        areaPaths.put(point, options.optJSONArray("areaPath"));
        return point;
    }

    /**
     * Raw extent of all area paths: {minX, minY, maxX, maxY}.
     */
    private double[] getRawExtent() {
        // The extent starts inverted; if no command has coordinates it stays so, and the negative
        // width then stops the layout.
        double[] extent = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (JSONArray path : areaPaths.values()) {
            for (int i = 0; path != null && i < path.length(); i++) {
                JSONArray command = path.optJSONArray(i);
                // Commands with fewer than three entries carry no coordinates and are skipped.
                if (command == null || command.length() < 3) {
                    continue;
                }
                extent[0] = Math.min(extent[0], command.optDouble(1));
                extent[1] = Math.min(extent[1], command.optDouble(2));
                extent[2] = Math.max(extent[2], command.optDouble(1));
                extent[3] = Math.max(extent[3], command.optDouble(2));
            }
        }
        return extent;
    }

    private int getAreaColor(double value, double min, double max) {
        // The first range containing the value, both ends included, takes precedence over the
        // gradient.
        for (int i = 0; i < valueRanges.size(); i++) {
            if (value >= valueRanges.get(i)[0] && value <= valueRanges.get(i)[1]) {
                return rangeColors.get(i);
            }
        }
        // Otherwise each channel is interpolated: with min 0, max 100 and value 25 the ratio is
        // 0.25, so red is 214 + (36 - 214) * 0.25 = 169.5, cast to 169. Equal min and max give the
        // max colour.
        float ratio = max > min ? (float) ((value - min) / (max - min)) : 1f;
        return Color.argb(255,
                (int) (Color.red(minColor) + (Color.red(maxColor) - Color.red(minColor)) * ratio),
                (int) (Color.green(minColor) + (Color.green(maxColor) - Color.green(minColor)) * ratio),
                (int) (Color.blue(minColor) + (Color.blue(maxColor) - Color.blue(minColor)) * ratio));
    }

    @Override
    public void layoutDataSeriesGlyph() {
        if (bounds == null) {
            return;
        }
        double[] extent = getRawExtent();
        double rawWidth = extent[2] - extent[0];
        double rawHeight = extent[3] - extent[1];
        // An empty map, or one whose points all lie on a line, has no area to scale, so nothing is
        // laid out.
        if (rawWidth <= 0 || rawHeight <= 0) {
            return;
        }
        // One scale keeps the shape, and the offsets centre it. Raw 400 by 200 in an 800 by 300
        // box gives min(2, 1.5) = 1.5, a 600 by 300 map, and offsetX 100 when the box x and raw
        // minimum x are 0.
        double scale = Math.min(bounds.getWidth() / rawWidth, bounds.getHeight() / rawHeight);
        double offsetX = bounds.getX() + (bounds.getWidth() - rawWidth * scale) / 2 - extent[0] * scale;
        double offsetY = bounds.getY() + (bounds.getHeight() - rawHeight * scale) / 2 - extent[1] * scale;
        // The gradient spans only the non-null values of the visible series.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                if (!point.isValueIsNull()) {
                    min = Math.min(min, point.getValue());
                    max = Math.max(max, point.getValue());
                }
            }
        }
        for (IFDataSeries series : getVisibleSeries()) {
            for (IFDataPoint point : series.getPoints()) {
                IFChartGeneralPath area = createArea(areaPaths.get(point), scale, offsetX, offsetY);
                // A point with no usable path commands gets no shape.
                if (area == null) {
                    point.setDrawImpl(null);
                    continue;
                }
                IFGeneralInfo info = new IFGeneralInfo();
                // Null values are grey, and thin white borders separate neighbouring areas.
                info.setBackground(IFColorBackground.getInstance(point.isValueIsNull() ? Color.LTGRAY : getAreaColor(point.getValue(), min, max)));
                info.setBorderStyle(IFLine.THIN);
                info.setBorderColor(AREA_BORDER_COLOR);
                point.setDrawImpl(new IFShapeGlyph(area, info));
                IFChartRect areaBounds = area.getBounds2D();
                // The label goes to the centre of the area's bounding box.
                layoutDataLabel(point, areaBounds.getCenterX(), areaBounds.getCenterY());
            }
        }
    }

    private IFChartGeneralPath createArea(JSONArray commands, double scale, double offsetX, double offsetY) {
        if (commands == null || commands.length() == 0) {
            return null;
        }
        IFChartGeneralPath shape = new IFChartGeneralPath();
        // Holds points that dealPathType defers; curveTo flushes them into shape before each close
        // and again at the end.
        IFChartGeneralPath tempShape = new IFChartGeneralPath();
        for (int i = 0; i < commands.length(); i++) {
            JSONArray command = commands.optJSONArray(i);
            if (command == null) {
                continue;
            }
            IFPathMoveType type = IFPathMoveType.parse(command.optInt(0));
            if (type == IFPathMoveType.CLOSE) {
                IFBaseChartUtils.curveTo(shape, tempShape);
                tempShape.reset();
                shape.closePath();
                continue;
            }
            // Raw coordinates go to pixels with the same scale and offsets used for the extent.
            float x = (float) (command.optDouble(1) * scale + offsetX);
            float y = (float) (command.optDouble(2) * scale + offsetY);
            IFPathMoveType.dealPathType(shape, tempShape, type, x, y);
        }
        IFBaseChartUtils.curveTo(shape, tempShape);
        shape.closePath();
        return shape;
    }

    /**
     * The map tip: category row with the link and drill buttons, then one row per area value.
     */
    @Override
    protected double getDataTipHeight() {
        // There is at least one value row, and more if any point in any series has more title
        // values.
        int rows = 1;
        for (IFDataSeries series : seriesList) {
            for (IFDataPoint point : series.getPoints()) {
                rows = Math.max(rows, ((IFDataPoint4Map) point).getAreaValue().titleValueSize());
            }
        }
        double gap = IFHelper.dip2px4Chart(TIP_GAP);
        double line = Math.max(getTipTextHeight(), IFHelper.dip2px4Chart(BUTTON_HEIGHT));
        // The height is padding above and below, the taller of a text line and the button row,
        // then one gapped text line per row. At 4, 12 and 18px with 3 rows: 8 + 18 + 3 * 16 + 4 =
        // 78.
        return gap * 2 + line + rows * (gap + getTipTextHeight()) + gap;
    }

    @Override
    protected void findOnMoveDataTips(IFPoint2D point, IFChartGlyph chartGlyph) {
        chooseDataPoint.findOnMoveDataTips(point, chartGlyph, dataTipBounds, linkTipLabel);
    }

    /**
     * Shows the layer the point drills to (from "layers"), keeping the current one to come back.
     */
    @Override
    public void layerToDataPointNext(IFDataPoint4Map point, IFChartGlyph chartGlyph) {
        if (layers == null || point == null) {
            return;
        }
        // The point names its target layer, and an unknown name leaves the map as it is.
        JSONObject next = layers.optJSONObject(point.getNameLayerTo());
        if (next == null) {
            return;
        }
        // The shown layer is pushed before switching so returnBackToLayer can restore it.
        layerStack.push(currentLayer);
        showLayer(next);
    }

    @Override
    public void returnBackToLayer() {
        if (layerStack.isEmpty()) {
            return;
        }
        showLayer(layerStack.pop());
    }

    public int getLayerDepth() {
        return layerStack.size();
    }

    private void showLayer(JSONObject layer) {
        currentLayer = layer;
        // Old paths are cleared first; otherwise they would stay in areaPaths and widen the new
        // layer's extent.
        areaPaths.clear();
        loadSeries(layer);
    }
}

/*
 * Holds one point's series, category, value, percent and hyperlink, plus the glyph and label that
 * the plot assigns during layout. draw and drawLabel paint the assigned glyph and label.
 * findOnMoveGlyph and onClick hit-test the glyph's shape against the touch translated into plot
 * coordinates. A click tells the delegate, offers the hyperlink when the touch falls inside the
 * shape, and asks the plot to show the tip. drawChooseTips overwrites sValue with the formatted
 * tip text, and findOnMoveDataTips measures the value box from that same sValue. Tip hit testing
 * therefore matches what was last drawn.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFChartHandler;
import com.fr.android.base.IFGlyph;
import com.fr.android.base.IFShape;
import com.fr.android.chart.IFBaseDataPoint;
import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFChartTextGlyph;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartFoldLine;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;

import java.text.Format;

import org.json.JSONObject;

/**
 * 数据点：系列、分类、数值，它的图形（drawImpl）、标签和数据提示。The plot builds the drawImpl and
 * the label bounds during layout; a tap on the point chooses it and shows its tip.
 */
public class IFDataPoint implements IFBaseDataPoint, IFChartHandler {

    /**
     * Band colour behind a row of the data tip (translucent, the text stays readable).
     */
    public static final int BACK_COLOR = Color.argb(40, 106, 120, 131);

    /**
     * Gaps in dp, converted to pixels once per instance in the fields below.
     */
    private static final float LABEL_GAP = 4f;
    private static final float TEXT_GAP = 8f;

    protected int seriesIndex;
    protected int categoryIndex;
    protected String seriesName = "";
    protected String categoryName = "";
    /**
     * Hyperlinks of the point, as JSON array text.
     */
    protected String hyperlink = "";
    /**
     * Starts as the raw value text from the options. After drawChooseTips it holds the tip's
     * formatted right-hand text.
     */
    protected String sValue = "";
    protected IFChartTextAttr textAttr = new IFChartTextAttr();
    protected int labelGap = IFHelper.dip2px4Chart(LABEL_GAP);
    protected int textGap = IFHelper.dip2px4Chart(TEXT_GAP);
    protected IFChartTextGlyph dataLabel = new IFChartTextGlyph();
    /**
     * Null means no shape: nothing is drawn, getShape is null, and touches and clicks are ignored.
     */
    protected IFGlyph drawImpl;

    private double value;
    private boolean valueIsNull = false;
    private double percentValue;

    public IFDataPoint() {
    }

    /**
     * Keys: seriesIndex, categoryIndex, seriesName, categoryName, value (a missing or non-numeric
     * value is a null value), percentValue, hyperlink. Null options give an empty point.
     */
    public IFDataPoint(JSONObject options) {
        // Null options leave the defaults: indices 0, empty names, value 0, and a value that is
        // not null.
        if (options == null) {
            return;
        }
        seriesIndex = options.optInt("seriesIndex");
        categoryIndex = options.optInt("categoryIndex");
        seriesName = options.optString("seriesName");
        categoryName = options.optString("categoryName");
        hyperlink = options.optString("hyperlink");
        // optDouble yields NaN for a missing or non-numeric value, which the next line treats as
        // null.
        value = options.optDouble("value");
        // A null value is stored as 0 with the flag set. For example, "value":"abc" gives value 0
        // and isValueIsNull true.
        valueIsNull = Double.isNaN(value) || options.optBoolean("valueIsNull");
        if (valueIsNull) {
            value = 0;
        }
        // Keeps the raw text even for a null value; a missing key gives an empty string.
        sValue = options.optString("value");
        percentValue = options.optDouble("percentValue", 0);
    }

    /**
     * This constructor never marks the value as null. A null valueText becomes an empty string.
     */
    public IFDataPoint(int seriesIndex, int categoryIndex, String valueText, double value, String seriesName, String categoryName) {
        this.seriesIndex = seriesIndex;
        this.categoryIndex = categoryIndex;
        this.sValue = valueText == null ? "" : valueText;
        this.value = value;
        this.seriesName = seriesName;
        this.categoryName = categoryName;
    }

    @Override
    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    @Override
    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public double getValue() {
        return value;
    }

    /**
     * Setting any value, including NaN, clears the null flag.
     */
    public void setValue(double value) {
        this.value = value;
        this.valueIsNull = false;
    }

    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public IFChartTextGlyph getDataLabel() {
        return dataLabel;
    }

    public IFGlyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(IFGlyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public IFShape getShape() {
        return drawImpl == null ? null : drawImpl.getShape();
    }

    /**
     * Only lead-line kinds (pie, map) keep the line.
     */
    public void setLeadLine(IFChartFoldLine leadLine) {
    }

    public void draw(Canvas canvas, Paint paint) {
        if (drawImpl != null) {
            drawImpl.draw(canvas, paint);
        }
    }

    public void drawLabel(Canvas canvas, Paint paint) {
        // Null values never show a label.
        if (isValueIsNull()) {
            return;
        }
        // Draws only after layout has given the label bounds and only when the text is non-empty.
        if (dataLabel != null && dataLabel.getBounds() != null && IFStringUtils.isNotEmpty(dataLabel.getText())) {
            dataLabel.draw(canvas, paint);
        }
    }

    /**
     * Takes the text style of the tip; without one the default font is used.
     */
    public void setDataTipAttr(IFChartAttrContents style) {
        if (style != null && style.getTextAttr() != null) {
            textAttr = style.getTextAttr();
        } else {
            textAttr = new IFChartTextAttr();
        }
    }

    /**
     * Series name box at the left of the tip, vertically centred.
     */
    protected IFChartRect getSeriesBounds(IFChartRect rect) {
        // Centres vertically, y + (H - h) / 2. Example: a 40 px row with 16 px text starts 12 px
        // down, textGap in from the left.
        IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(seriesName, textAttr);
        return new IFChartRect(rect.getX() + textGap, rect.getY() + (rect.getHeight() - dim.getHeight()) / 2,
                dim.getWidth(), dim.getHeight());
    }

    /**
     * Value box at the right of the tip, vertically centred.
     */
    protected IFChartRect getValueBounds(String value, IFChartRect rect) {
        IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(value, textAttr);
        // Aligns the text to the right edge minus textGap: x + W - w - textGap.
        return new IFChartRect(rect.getX() + rect.getWidth() - dim.getWidth() - textGap,
                rect.getY() + (rect.getHeight() - dim.getHeight()) / 2, dim.getWidth(), dim.getHeight());
    }

    /**
     * Category box in the top row of the tip.
     */
    protected IFChartRect getCategoryBounds(IFChartRect rect) {
        IFChartDimension dim = IFGlyphUtils.calculateTextDimensionWithNoRotation(categoryName, textAttr);
        return new IFChartRect(rect.getX() + textGap, rect.getY() + labelGap, dim.getWidth(), dim.getHeight());
    }

    /**
     * Draws the series name; a name running into the value is cut with an ellipsis.
     */
    protected void adjustDataPointTip4Series(Canvas canvas, Paint paint, IFChartRect tipBounds,
                                             IFChartRect seriesBounds, IFChartRect valueBounds) {
        String name = seriesName;
        // Cuts only when the name's right edge passes the left edge of the value.
        if (seriesBounds.getX() + seriesBounds.getWidth() > valueBounds.getX()) {
            String ellipsis = "\u2026";
            double room = valueBounds.getX() - seriesBounds.getX();
            String cut = "";
            // Grows the prefix one character at a time while prefix plus ellipsis fits in the room
            // up to the value. If even one character does not fit, only the ellipsis is drawn.
            for (int i = 0; i < seriesName.length(); i++) {
                String next = cut + seriesName.charAt(i);
                if (IFGlyphUtils.calculateTextDimensionWithNoRotation(next + ellipsis, textAttr).getWidth() > room) {
                    break;
                }
                cut = next;
            }
            name = cut + ellipsis;
        }
        IFGlyphUtils.drawStrings(canvas, paint, name, textAttr, seriesBounds);
    }

    /**
     * Phones draw the tip on the plain panel.
     */
    protected void drawDataTipBackground(Canvas canvas, Paint paint, IFChartRect bounds) {
    }

    /**
     * Pads draw a band behind the row of the tip.
     */
    protected void drawDataTipDoubleBackground(Canvas canvas, Paint paint, IFChartRect bounds) {
        if (bounds == null) {
            return;
        }
        paint.setColor(BACK_COLOR);
        IFChartRect seriesBounds = getSeriesBounds(bounds);
        // The band starts labelGap/4 above the series text and is labelGap/2 plus 2 dp taller.
        // With integer labelGap 8 it starts 2 px above and adds 4 px plus 2 dp.
        IFChartRect rect = new IFChartRect(bounds.getX(), seriesBounds.getY() - labelGap / 4,
                bounds.getWidth(), seriesBounds.getHeight() + labelGap / 2 + IFHelper.dip2px4Chart(2.0F));
        rect.paint(canvas, paint);
    }

    /**
     * Series name at the left; at the right the category (CATEGORY) and the value (VALUE) and
     * percent (PERCENT) in the style's formats, e.g. "Q1 : 12.5 , 25%".
     */
    public void drawChooseTips(Canvas canvas, Paint paint, IFChartRect tipBounds, IFChartAttrContents style) {
        // No tip for a null value or for missing bounds or style.
        if (tipBounds == null || style == null || isValueIsNull()) {
            return;
        }
        setDataTipAttr(style);
        // Stores the formatted text so that findOnMoveDataTips measures the same value box.
        sValue = getTipValueText(style);
        IFChartRect seriesBounds = getSeriesBounds(tipBounds);
        IFChartRect valueBounds = getValueBounds(sValue, tipBounds);
        drawDataTipBackground(canvas, paint, tipBounds);
        adjustDataPointTip4Series(canvas, paint, tipBounds, seriesBounds, valueBounds);
        IFGlyphUtils.drawStrings(canvas, paint, sValue, textAttr, valueBounds);
    }

    /**
     * The right-hand text of the tip.
     */
    public String getTipValueText(IFChartAttrContents style) {
        String label = style.getSeriesLabel() == null ? "" : style.getSeriesLabel();
        // Without formats from the style, values get at most two decimals and percents are shown
        // as a percent with at most two decimals.
        Format valueFormat = style.getFormat() != null ? style.getFormat() : IFFormatFactory.string2Format("#.##");
        Format percentFormat = style.getPercentFormat() != null ? style.getPercentFormat() : IFFormatFactory.string2Format("#.##%");
        String text = "";
        // Tokens are found by substring, so their order in the pattern does not matter. The output
        // order is always category, then value, then percent.
        if (label.contains("CATEGORY")) {
            text += categoryName;
        }
        String number = "";
        if (label.contains("VALUE")) {
            number = valueFormat.format(getValue());
        }
        if (label.contains("PERCENT")) {
            // Example: VALUE and PERCENT give "12.5 , 25%". With CATEGORY as well the line below
            // produces "Q1 : 12.5 , 25%". CATEGORY alone gives "Q1".
            number += (IFStringUtils.isEmpty(number) ? "" : " , ") + percentFormat.format(getPercentValue());
        }
        if (IFStringUtils.isNotEmpty(number)) {
            text += (IFStringUtils.isEmpty(text) ? "" : " : ") + number;
        }
        return text;
    }

    /**
     * Label text from the parts the label pattern names, in the order category, series, value,
     * percent, joined by the separator ("BR" is a line break).
     */
    public void updateLabel4ConditionAttr(IFChartAttrContents attrContents, String labelSeparator) {
        // An empty or missing pattern leaves the current label text unchanged.
        if (attrContents == null || IFStringUtils.isEmpty(attrContents.getSeriesLabel())) {
            return;
        }
        String label = attrContents.getSeriesLabel();
        // "BR" becomes a newline; any other separator is used as given.
        String separator = IFComparatorUtils.equals(labelSeparator, "BR") ? "\n" : labelSeparator;
        Format valueFormat = attrContents.getFormat() != null ? attrContents.getFormat() : IFFormatFactory.string2Format("#.##");
        Format percentFormat = attrContents.getPercentFormat() != null ? attrContents.getPercentFormat() : IFFormatFactory.string2Format("#.##%");
        StringBuilder text = new StringBuilder();
        // Order is fixed: category, series, value, percent. Example: pattern "VALUE SERIES" with
        // separator "BR" gives "S1\n12.5".
        if (label.contains("CATEGORY")) {
            appendPart(text, categoryName, separator);
        }
        if (label.contains("SERIES")) {
            appendPart(text, seriesName, separator);
        }
        if (label.contains("VALUE")) {
            appendPart(text, valueFormat.format(getValue()), separator);
        }
        if (label.contains("PERCENT")) {
            appendPart(text, percentFormat.format(getPercentValue()), separator);
        }
        if (dataLabel != null) {
            dataLabel.setText(text.toString());
            if (attrContents.getTextAttr() != null) {
                dataLabel.setTextAttr(attrContents.getTextAttr());
            }
        }
    }

    /**
     * The separator is added only after text already exists. An empty first part therefore adds
     * nothing, and the next part starts without a separator.
     */
    private void appendPart(StringBuilder text, String part, String separator) {
        if (text.length() > 0) {
            text.append(separator);
        }
        text.append(part);
    }

    /**
     * A touch on the link part of the tip; the base tip has no link part.
     */
    public void findOnMoveDataTips(IFPoint2D point, IFChartGlyph chartGlyph, IFChartRect tipBounds, IFChartHandler linkHandler) {
    }

    /**
     * A touch on the series name of the tip goes to the series handler, on the value part to the
     * category handler.
     */
    public void findOnMoveDataTips(IFPoint2D point, IFChartGlyph chartGlyph, IFChartRect tipBounds,
                                   IFChartHandler seriesHandler, IFChartHandler categoryHandler) {
        // The series box is tested first, so a touch that falls in both boxes goes to the series
        // handler.
        if (tipBounds == null) {
            return;
        }
        IFChartRect seriesBounds = getSeriesBounds(tipBounds);
        if (seriesBounds != null && seriesBounds.isContains(point)) {
            chartGlyph.findWithGlyph(seriesHandler);
            return;
        }
        // Uses the sValue left by the last drawChooseTips, so the box matches the drawn text.
        IFChartRect valueBounds = getValueBounds(sValue, tipBounds);
        if (valueBounds != null && valueBounds.isContains(point)) {
            chartGlyph.findWithGlyph(categoryHandler);
        }
    }

    /**
     * A point is found under the finger when its shape holds the touch (in plot coordinates).
     */
    @Override
    public void findOnMoveGlyph(IFPoint2D point, IFChartGlyph chartGlyph) {
        IFShape shape = getShape();
        // The touch is translated into plot coordinates before the containment test.
        if (shape != null && chartGlyph.getPlotGlyph() != null
                && shape.isContains(chartGlyph.getPlotGlyph().getTranslatePoint(point))) {
            chartGlyph.findWithGlyph(this);
        }
    }

    /**
     * The delegate hears the tap; a tap inside the shape offers the point's hyperlinks; the point
     * is chosen and its tip shown.
     */
    @Override
    public void onClick(IFPoint2D point, IFChartGlyph chartGlyph) {
        // A point without a shape ignores the tap entirely, delegate included.
        if (getShape() == null) {
            return;
        }
        // The delegate hears every tap that reaches here, even one outside the shape.
        if (chartGlyph.getChartDelegate() != null) {
            chartGlyph.getChartDelegate().singleTap(this);
        }
        // Only a tap inside the shape offers the hyperlinks. The tip is shown either way.
        if (getShape().isContains(chartGlyph.getPlotGlyph().getTranslatePoint(point))) {
            chartGlyph.getClickAttr(hyperlink);
        }
        chartGlyph.getPlotGlyph().dealDataTip(seriesIndex, categoryIndex, chartGlyph);
        // Redraws without animation so that the tip appears at once.
        chartGlyph.setNeedRefreshNoAnimate(true);
    }

    public void doOnLink(IFChartGlyph chartGlyph) {
        // An empty hyperlink does nothing.
        if (IFStringUtils.isNotEmpty(hyperlink)) {
            chartGlyph.dealHyperlink(hyperlink);
        }
    }

    @Override
    public void findLongPressDragTargetGlyph(IFChartGlyph chartGlyph) {
    }

    @Override
    public void findDragTargetGlyph(IFChartGlyph chartGlyph) {
    }

    @Override
    public void doOnMove(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartGlyph) {
    }

    @Override
    public void onDragEnd(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartGlyph) {
    }

    @Override
    public void onDragStart(IFPoint2D point, IFChartGlyph chartGlyph) {
    }

    @Override
    public void longDragStart(IFPoint2D point, IFChartGlyph chartGlyph) {
        // A long press only informs the delegate, when there is one.
        if (chartGlyph.getChartDelegate() != null) {
            chartGlyph.getChartDelegate().onLongPress(this);
        }
    }

    @Override
    public boolean isDragEnable() {
        // Data points can never be dragged, so the drag callbacks stay empty.
        return false;
    }

    @Override
    public void onRotateStart(IFPoint2D point, IFChartGlyph chartGlyph) {
    }

    @Override
    public void onRotateEnd(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartGlyph) {
    }
}

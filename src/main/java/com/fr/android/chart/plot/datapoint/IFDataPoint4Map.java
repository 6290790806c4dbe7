/*
 * A map-area data point: it is built from JSON or from plain values, scales its button icons to
 * 8dp, draws its data label and lead line, composes label text, and paints a tooltip with one row
 * per title value of its areaValue. When the tooltip is drawn, drawLink lays out the link,
 * drill-down and drill-up buttons and records their hit rectangles in fields.
 * clickOnDrillDownButton and clickOnDrillUpButton read those rectangles, so hit tests only work
 * after drawChooseTips has run. Taps are passed on to the chart delegate and the plot glyph, and
 * drill-down goes through the plot glyph.
 */
package com.fr.android.chart.plot.datapoint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.fr.android.IFWidget.R;
import com.fr.android.base.IFChartHandler;
import com.fr.android.chart.IFChartAttrContents;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.plot.IFMapAreaValue;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartFoldLine;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFFormatFactory;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.script.IFHyperlinkFactory;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;

import java.text.Format;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFDataPoint4Map extends IFDataPoint {

    /**
     * True when this area has a next layer: drawLink then shows a blue drill-down button and
     * doDrillDown acts.
     */
    private boolean hasNextTo = false;

    private String nameLayerTo = "";

    private String nameFrom = "";

    /**
     * Layer depth of this point: any value above 0 adds a drill-up button, and without hasNextTo
     * the drill-down button is drawn gray.
     */
    private int layerIndex = 0;

    /**
     * Source of the per-title values, percents and titles listed in the tooltip rows and in the
     * label text, with index 0 replaced by this point's own value.
     */
    protected IFMapAreaValue areaValue;

    /**
     * Button height in dp, passed through dip2px4Chart before any drawing or hit test.
     */
    private static final int MAP_ICON_HEIGHT = 18;

    /**
     * Button width in dp when the device is not a pad, as judged by isPadForAll.
     */
    private static final int MAP_ICON_WIDTH = 80;

    /**
     * Button width in dp on pad devices.
     */
    private static final int MAP_ICON_WIDTH_PAD = 100;

    /**
     * Optional guide line, drawn after the label in drawLabel.
     */
    private IFChartFoldLine leadLine;

    private Bitmap linkIcon;

    /**
     * Hit area of the link button, set by drawLink when a hyperlink is shown.
     */
    private IFChartRect linkIconRect;

    private Bitmap drillDownIcon;

    /**
     * Hit area of the drill-down button, cleared and then rebuilt on every drawLink call.
     */
    private IFChartRect drillDownIconRect;

    private Bitmap drillDownIconGray;

    private Bitmap drillUpIcon;

    /**
     * Hit area of the drill-up button, set only when layerIndex is above 0.
     */
    private IFChartRect drillUpIconRect;

    private Bitmap drillUpIconGray;

    /**
     * Builds a point straight from values, with no null series object; the icon bitmaps are not
     * loaded and stay null.
     */
    public IFDataPoint4Map(int seriesIndex, int categoryIndex, double value, String seriesName,
                           String categoryName, IFMapAreaValue areaValue) {
        super(seriesIndex, categoryIndex, null, value, seriesName, categoryName);
        this.areaValue = areaValue;
    }

    /**
     * Reads the drill and layer fields from JSON and then loads five icons; a null options object
     * leaves every field at its default.
     */
    public IFDataPoint4Map(JSONObject options) {
        super(options);
        if (options == null) {
            return;
        }

        hasNextTo = options.optBoolean("hasNextTo");
        nameLayerTo = options.optString("nameLayerTo");
        nameFrom = options.optString("nameFrom");
        layerIndex = options.optInt("layerIndex");
        areaValue = new IFMapAreaValue(options.optJSONObject("areaValue"));
        // With no device context the resources can't be read, so the icon bitmaps stay null.
        if (IFContextManager.getDeviceContext() == null) {
            return;
        }
        // Each drawable is cast to BitmapDrawable and shrunk to 8dp square by adjustIconSize1.
        BitmapDrawable mapChartButton = (BitmapDrawable) IFResourceUtil.getDrawableById(IFContextManager.getDeviceContext(), "fr_icon_map_link");
        linkIcon = adjustIconSize1(mapChartButton.getBitmap());

        mapChartButton = (BitmapDrawable) IFResourceUtil.getDrawableById(IFContextManager.getDeviceContext(), "fr_icon_map_drilldown");
        drillDownIcon = adjustIconSize1(mapChartButton.getBitmap());

        mapChartButton = (BitmapDrawable) IFResourceUtil.getDrawableById(IFContextManager.getDeviceContext(), "fr_icon_map_drilldown_gray");
        drillDownIconGray = adjustIconSize1(mapChartButton.getBitmap());

        mapChartButton = (BitmapDrawable) IFResourceUtil.getDrawableById(IFContextManager.getDeviceContext(), "fr_icon_map_drillup");
        drillUpIcon = adjustIconSize1(mapChartButton.getBitmap());

        mapChartButton = (BitmapDrawable) IFResourceUtil.getDrawableById(IFContextManager.getDeviceContext(), "fr_icon_map_drillup_gray");
        drillUpIconGray = adjustIconSize1(mapChartButton.getBitmap());

        mapChartButton = null;
    }

    /**
     * Scales a bitmap to 60×16 dp, one axis at a time.
     */
    private Bitmap adjustIconSize(Bitmap icon) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        int newWidth = IFHelper.dip2px4Chart(60);
        int newHeight = IFHelper.dip2px4Chart(16);
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(icon, 0, 0, width, height, matrix, true);
    }

    /**
     * Scales an icon to 8×8 dp whatever its shape: if dip2px4Chart(8) gives 16 px, a 32×32 source
     * gets scale 0.5 on both axes and a 64×32 source gets 0.25 and 0.5, so the aspect ratio is not
     * kept.
     */
    private Bitmap adjustIconSize1(Bitmap icon) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        int newWidth = IFHelper.dip2px4Chart(8);
        int newHeight = IFHelper.dip2px4Chart(8);
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(icon, 0, 0, width, height, matrix, true);
    }

    @Override
    public void drawLabel(Canvas canvas, Paint paint) {
        // A null value draws neither label nor lead line.
        if (isValueIsNull()) {
            return;
        }

        paint.reset();
        // 绘制引导线
        if (getDataLabel() == null || getDataLabel().getBounds()
                == null) {
            return;
        }
        // The label is drawn first and the lead line after it, so the line is painted on top.
        getDataLabel().draw(canvas, paint);
        if (leadLine != null) {
            leadLine.draw(canvas, paint);
        }
    }

    @Override
    public void onClick(IFPoint2D mousePosition, IFChartGlyph event) {
        // Without a shape this point ignores the tap entirely.
        if (getShape() == null) {
            return;
        }
        // The delegate gets the single tap even when the touch is outside this point's shape.
        if (event.getChartDelegate() != null) {
            event.getChartDelegate().singleTap(this);
        }

        // Only a touch inside the shape hands over the hyperlink, and it marks the tap relate-only
        // when the plot shows data tips.
        if (getShape().isContains(mousePosition)) {
            event.getClickAttr(hyperlink);
            event.setDoRelateOnly(event.getPlotGlyph().isShowDataTip());
        }

        IFPlotGlyph plotGlyph = event.getPlotGlyph();
        // The data tip is handled whenever the plot supports tips, whether or not the shape was
        // hit.
        if (!plotGlyph.isSupportDataTip()) {
            return;
        }
        plotGlyph.dealDataTip(seriesIndex, categoryIndex, event);
    }

    public boolean isHasNextTo() {
        return hasNextTo;
    }

    public void setHasNextTo(boolean hasNextTo) {
        this.hasNextTo = hasNextTo;
    }

    @Override
    public void setLeadLine(IFChartFoldLine leadLine) {
        this.leadLine = leadLine;
    }

    public String getNameLayerTo() {
        return nameLayerTo;
    }

    public void setNameLayerTo(String nameLayerTo) {
        this.nameLayerTo = nameLayerTo;
    }

    public String getNameFrom() {
        return nameFrom;
    }

    public void setNameFrom(String nameFrom) {
        this.nameFrom = nameFrom;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /**
     * Paints the tooltip: one row per title value with the title on the left and the value text on
     * the right, then the category line, then the buttons from drawLink, which are drawn even when
     * the value is null.
     */
    @Override
    public void drawChooseTips(Canvas canvas, Paint paint,
                               IFChartRect dataTipBounds, IFChartAttrContents hotTooltipStyle) {
        if (dataTipBounds == null) {
            return;
        }

        setDataTipAttr(hotTooltipStyle);
        if (!isValueIsNull()) {
            String str_label = hotTooltipStyle.getSeriesLabel();
            Format vFormat = IFFormatFactory.string2Format("#.##");
            Format pFormat = IFFormatFactory.string2Format("#.##%");

            // One entry per title value; heatIndex 0 takes this point's own value and percent, and
            // the other rows read areaValue.
            String[] sValue = new String[areaValue.titleValueSize()];
            int heatIndex = 0;
            if (str_label.contains("VALUE")) {
                if (hotTooltipStyle.getFormat() != null) {
                    vFormat = hotTooltipStyle.getFormat();
                }
                for (int i = 0; i < sValue.length; i++) {
                    if (i == heatIndex) {
                        sValue[i] = vFormat.format(getValue());
                    } else {
                        sValue[i] = vFormat.format(areaValue.getTitleValue(i).getValue());
                    }
                }
            }
            // Percent text is added to any value text already in that row, so a value "12.5" and a
            // percent "25%" become "12.5 , 25%"; a row with no value text gets the percent alone.
            if (str_label.contains("PERCENT")) {
                if (hotTooltipStyle.getPercentFormat() != null) {
                    pFormat = hotTooltipStyle.getPercentFormat();
                }
                for (int i = 0; i < sValue.length; i++) {
                    String tmp = pFormat.format(i == heatIndex ? getPercentValue() : areaValue.getTitleValue(i)
                               .getPercentValue());
                    sValue[i] = IFStringUtils.isEmpty(sValue[i]) ? tmp : sValue[i] + " , " + tmp;
                }
            }

            // The tooltip's left edge and width are passed to the background hook for each row.
            int startBackX = (int)dataTipBounds.getX();
            int startBackWidth = (int)dataTipBounds.getWidth();
            for (int i = 0; i < sValue.length; i++) {
                String seriesName = areaValue.getTitleValue(i).getTitle();
                IFChartRect seriesBounds = getSeriesBounds(dataTipBounds, i, seriesName);
                IFChartRect valueBounds = getValueBounds(sValue[i], dataTipBounds, i);
                // For each row the background is drawn first, then the title, which may be
                // shortened so it doesn't reach into the value, and then the value.
                drawDataTipBackground(canvas, paint, startBackX, startBackWidth, seriesBounds);
                adjustDataPointTip4Series(canvas, paint, dataTipBounds, seriesBounds, valueBounds, seriesName);
                IFGlyphUtils.drawStrings(canvas, paint, sValue[i], textAttr, valueBounds);
            }

            // The category line sits at the top offset that getSeriesBounds leaves free above row
            // 0.
            IFChartRect categoryBounds = getCategoryBounds(dataTipBounds);
            drawDataTipBackground(canvas, paint, startBackX, startBackWidth, categoryBounds);

            if (textAttr != null) {
                // The category text is painted in black through textAttr's font.
                textAttr.getFont().setColor(Color.BLACK);
            }
            IFGlyphUtils.drawStrings(canvas, paint, categoryName, textAttr, categoryBounds);

        }

        // hyperlink
        drawLink(canvas, paint, dataTipBounds);

    }

    /**
     * Builds the data label text from the tokens CATEGORY, SERIES, VALUE and PERCENT in the series
     * label, in that fixed order whatever their order in the label string.
     */
    @Override
    public void updateLabel4ConditionAttr(IFChartAttrContents attrContents,
                                          String separator) {
        if (attrContents == null) {
            return;
        }
        if (IFStringUtils.isEmpty(attrContents.getSeriesLabel())) {
            return;
        }

        // 自定义分隔符
        String sepSymbol = separator;
        // The token "BR" puts a line break between the parts; any other separator is inserted as
        // given.
        if (IFComparatorUtils.equals(separator, "BR")) {
            sepSymbol = "\n";
        }
        String str_label = attrContents.getSeriesLabel();
        Format vFormat = IFFormatFactory.string2Format("#.##");
        Format pFormat = IFFormatFactory.string2Format("#.##%");

        // dotCount is how many separators the label string holds, and each added part uses one of
        // them. For "CATEGORY,VALUE" with "," it is 1: the category adds the separator and the
        // single value adds none. String.split reads the separator as a regular expression.
        int dotCount = str_label.split(separator).length - 1;
        String[] sValue = new String[areaValue.titleValueSize()];
        String retString = "";
        int heatIndex = 0;
        if (str_label.contains("CATEGORY")) {
            retString += categoryName;
            if (dotCount-- > 0) {
                retString += sepSymbol;
            }
        }
        if (str_label.contains("SERIES")) {
            retString += seriesName;
            if (dotCount-- > 0) {
                retString += sepSymbol;
            }
        }
        if (str_label.contains("VALUE")) {
            if (attrContents.getFormat() != null) {
                vFormat = attrContents.getFormat();
            }
            // VALUE adds one formatted number per title value, with index 0 being this point's own
            // value.
            for (int i = 0; i < sValue.length; i++) {
                if (i == heatIndex) {
                    retString += vFormat.format(getValue());
                } else {
                    retString += vFormat.format(areaValue.getTitleValue(i).getValue());
                }
                if (dotCount-- > 0) {
                    retString += sepSymbol;
                }
            }
        }
        if (str_label.contains("PERCENT")) {
            if (attrContents.getPercentFormat() != null) {
                pFormat = attrContents.getPercentFormat();
            }
            // Percent texts are joined with no separator between them.
            for (int i = 0; i < sValue.length; i++) {
                String tmp = pFormat.format(i == heatIndex ? getPercentValue() : areaValue.getTitleValue(i)
                        .getPercentValue());
                retString += tmp;
            }
        }
        // The label is only updated if one exists; the text attribute is replaced only when
        // attrContents has one.
        if (dataLabel != null) {
            dataLabel.setText(retString);
            if (attrContents.getTextAttr() != null) {
                dataLabel.setTextAttr(attrContents.getTextAttr());
            }
        }
    }

    /**
     * Lays out the buttons from right to left along the tooltip's top edge: link, then drill-down,
     * then drill-up, each one 8dp left of the next. The rectangles it stores are what the click
     * tests later check.
     */
    private void drawLink(Canvas canvas, Paint paint, IFChartRect rect) {
        int marginRight = IFHelper.dip2px4Chart(8);
        float y = (float) rect.getY() + labelGap;
        double linkX;
        if (hasHyperlink()) {
            // Phones use the 80dp button width and pads the 100dp one; the link button's right
            // edge sits textGap inside the tooltip's right edge.
            if (!IFContextManager.isPadForAll(IFContextManager.getDeviceContext())) {
                linkX = rect.getX() + rect.getWidth()
                        - IFHelper.dip2px4Chart(MAP_ICON_WIDTH) - textGap;
                linkIconRect = new IFChartRect(linkX, y,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT));
                drawdrillIcon(linkIconRect, linkIcon, IFInternationalUtil.getString("super_link"),
                        Color.rgb(0, 122, 255), MAP_ICON_WIDTH, canvas, paint, linkX, y);
            } else {
                linkX = rect.getX() + rect.getWidth()
                        - IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD) - textGap;
                linkIconRect = new IFChartRect(linkX, y,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT));
                drawdrillIcon(linkIconRect, linkIcon, IFInternationalUtil.getString("super_link"),
                        Color.rgb(0, 122, 255), MAP_ICON_WIDTH_PAD, canvas, paint, linkX, y);
            }
        }

        // Clearing these first means a button left out of this draw can't be hit afterwards.
        drillDownIconRect = null;
        drillUpIconRect = null;
        if (hasNextTo) {
            // When a link button exists, the drill-down button ends marginRight left of it;
            // otherwise it ends textGap inside the right edge.
            if (linkIconRect != null) {
                linkX = linkIconRect.getX() - marginRight;
            } else {
                linkX = rect.getX() + rect.getWidth() - textGap;
            }
            if (!IFContextManager.isPadForAll(IFContextManager.getDeviceContext())) {
                linkX = linkX - IFHelper.dip2px4Chart(MAP_ICON_WIDTH);
                // The hit rectangle starts half a button height above y and is twice the button
                // height, so it spans y-9dp to y+27dp around the 18dp button drawn from y to
                // y+18dp. Both share the same center and the touch target is larger.
                int haftHeight = IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) >> 1;
                drillDownIconRect = new IFChartRect(linkX, y - haftHeight,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) << 1);
                drawdrillIcon(drillDownIconRect, drillDownIcon, IFInternationalUtil.getString("drill_down"),
                        Color.rgb(0, 122, 255), MAP_ICON_WIDTH, canvas, paint, linkX, y);
            } else {
                linkX = linkX - IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD);
                int haftHeight = IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) >> 1;
                drillDownIconRect = new IFChartRect(linkX, y - haftHeight,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) << 1);
                drawdrillIcon(drillDownIconRect, drillDownIcon, IFInternationalUtil.getString("drill_down"),
                        Color.rgb(0, 122, 255), MAP_ICON_WIDTH_PAD, canvas, paint, linkX, y);
            }
        } else if (layerIndex > 0) {
            if (linkIconRect != null) {
                linkX = linkIconRect.getX() - marginRight;
            } else {
                linkX = rect.getX() + rect.getWidth() - textGap;
            }
            if (!IFContextManager.isPadForAll(IFContextManager.getDeviceContext())) {
                linkX = linkX - IFHelper.dip2px4Chart(MAP_ICON_WIDTH);
                int haftHeight = IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) >> 1;
                drillDownIconRect = new IFChartRect(linkX, y - haftHeight,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) << 1);
                drawdrillIcon(drillDownIconRect, drillDownIconGray, IFInternationalUtil.getString("drill_down"),
                        Color.rgb(169, 169, 169), MAP_ICON_WIDTH, canvas, paint, linkX, y);
            } else {
                linkX = linkX - IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD);
                int haftHeight = IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) >> 1;
                drillDownIconRect = new IFChartRect(linkX, y - haftHeight,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) << 1);
                drawdrillIcon(drillDownIconRect, drillDownIconGray, IFInternationalUtil.getString("drill_down"),
                        Color.rgb(169, 169, 169), MAP_ICON_WIDTH_PAD, canvas, paint, linkX, y);
            }
        }

        // Whenever layerIndex is above 0, one of the branches above has set drillDownIconRect, so
        // the drill-up button can be placed marginRight to its left.
        if (layerIndex > 0) {
            if (!IFContextManager.isPadForAll(IFContextManager.getDeviceContext())) {
                linkX = drillDownIconRect.getX() - IFHelper.dip2px4Chart(MAP_ICON_WIDTH) - marginRight;
                int haftHeight = IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) >> 1;
                drillUpIconRect = new IFChartRect(linkX, y - haftHeight,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) << 1);
                drawdrillIcon(drillUpIconRect, drillUpIcon, IFContextManager.getDeviceContext().getString(R.string.drill_up),
                        Color.rgb(0, 122, 255), MAP_ICON_WIDTH, canvas, paint, linkX, y);

            } else {
                linkX = drillDownIconRect.getX() - IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD) - marginRight;
                int haftHeight = IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) >> 1;
                drillUpIconRect = new IFChartRect(linkX, y - haftHeight,
                        IFHelper.dip2px4Chart(MAP_ICON_WIDTH_PAD),
                        IFHelper.dip2px4Chart(MAP_ICON_HEIGHT) << 1);
                drawdrillIcon(drillUpIconRect, drillUpIcon, IFInternationalUtil.getString("drill_up"),
                        Color.rgb(0, 122, 255), MAP_ICON_WIDTH_PAD, canvas, paint, linkX, y);
            }
        }
    }

    /**
     * Draws one button: a rounded outline of the given dp width and 18dp height at (x, y), then
     * the icon and the text as one block centered across rect's pixel width.
     */
    private void drawdrillIcon(IFChartRect rect, Bitmap bitmap, String text, int color, int width, Canvas canvas, Paint paint, double x, float y) {
        Rect drillUpIconRectRect = rect.getRect();
        float rectWidth = drillUpIconRectRect.width();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(IFHelper.dip2px4Chart(1));
        paint.setTextSize(IFHelper.sp2px(10));
        // The outline uses the width argument converted to pixels, while centering uses rect's
        // width; callers pass the same dp width for both.
        RectF r1 = new RectF((int)x, (int)y, (int)(x + IFHelper.dip2px4Chart(width)), (int)(y + IFHelper.dip2px4Chart(18)));
        canvas.drawRoundRect(r1, 2, 2, paint);

        Rect rect1 = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect1);
        float textWidth = rect1.width();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The block is icon + 4dp gap + text. With a 160 px button and a 60 px block the icon
        // starts at x+50 and the text at x+50+icon width+4dp.
        float bodyWidth = textWidth + IFHelper.dip2px4Chart(4) + bitmapWidth;
        // icon and text are centered together inside the button
        canvas.drawBitmap(bitmap, (float) (x + rectWidth / 2.0f - bodyWidth / 2.0f), y + IFHelper.dip2px4Chart(18) / 2 - bitmapHeight / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // Baseline = vertical center + (bottom - top)/2 - bottom from the font metrics, which
        // centers the text on the button's middle line.
        canvas.drawText(text, (float) (x + rectWidth / 2.0f - bodyWidth / 2.0f) + bitmapWidth + IFHelper.dip2px4Chart(4), y + IFHelper.dip2px4Chart(18) / 2 + paint.getFontMetrics().bottom / 2.0f - paint.getFontMetrics().top / 2.0f - paint.getFontMetrics().bottom, paint);
    }

    /**
     * Returns the given rectangle whether or not a hyperlink exists, so the whole tooltip area
     * counts as the link area.
     */
    private IFChartRect getLinkBounds(IFChartRect rect) {
        if (hasHyperlink()) {
            return rect;
        }
        return rect;
    }

    @Override
    public void doOnLink(IFChartGlyph event) {
        // The hyperlink opens only when the plot shows data tips and a hyperlink string is
        // present.
        if (!event.getPlotGlyph().isShowDataTip() || hyperlink == null) {
            return;
        }
        event.dealHyperlink(hyperlink);
    }

    /**
     * Asks the plot glyph to move to the next layer for this point, and only when hasNextTo is
     * set.
     */
    public void doDrillDown(IFChartGlyph event) {
        if (hasNextTo) {
            event.getPlotGlyph().layerToDataPointNext(this, event);
        }
    }

    /**
     * Returns false until drawLink has recorded a drill-down button in the latest draw.
     */
    public boolean clickOnDrillDownButton(IFPoint2D mousePosition) {
        if (drillDownIconRect == null) {
            return false;
        }
        return drillDownIconRect.isContains(mousePosition);
    }

    /**
     * Returns false unless the latest drawLink ran with layerIndex above 0.
     */
    public boolean clickOnDrillUpButton(IFPoint2D mousePosition) {
        if (drillUpIconRect == null) {
            return false;
        }
        return drillUpIconRect.isContains(mousePosition);
    }

    /**
     * A move inside the link area, or, with no link area, onto a drill button, is passed to
     * linkHandler through findWithGlyph.
     */
    @Override
    public void findOnMoveDataTips(IFPoint2D mousePos, IFChartGlyph event, IFChartRect dataTipBounds, IFChartHandler linkHandler) {
        if (dataTipBounds == null) {
            return;
        }

        IFChartRect linkBounds = getLinkBounds(dataTipBounds);
        if (linkBounds != null && linkBounds.isContains(mousePos)) {
            event.findWithGlyph(linkHandler);
        } else if (linkBounds == null
                && (clickOnDrillDownButton(mousePos) || clickOnDrillUpButton(mousePos))) {
            event.findWithGlyph(linkHandler);
        }
    }

    /**
     * Places a row's title at the left, textGap in. Row 0 starts 2·labelGap + font size down,
     * leaving room for the category line, and each row adds labelGap + font size. With labelGap 4
     * and size 12 the rows start at 20 and 36, or at 4 and 20 when categoryName is empty.
     */
    protected IFChartRect getSeriesBounds(IFChartRect rect, int index,
                                          String seriesName) {
        IFChartDimension dim = IFGlyphUtils
                .calculateTextDimensionWithNoRotation(seriesName, textAttr);
        double d = labelGap * 2 + textAttr.getFont().getSize();
        if (IFStringUtils.isEmpty(categoryName)) {
            d = labelGap;
        }
        d += index * (labelGap + textAttr.getFont().getSize());
        return new IFChartRect(
                rect.getX() + textGap, rect.getY() + d, dim.getWidth(),
                dim.getHeight());
    }

    /**
     * Uses the same vertical offsets as getSeriesBounds, with the value right-aligned textGap
     * inside the tooltip's right edge.
     */
    protected IFChartRect getValueBounds(String value, IFChartRect rect,
                                         int index) {
        IFChartDimension dim = IFGlyphUtils
                .calculateTextDimensionWithNoRotation(value, textAttr);
        double d = labelGap * 2 + textAttr.getFont().getSize();
        if (IFStringUtils.isEmpty(categoryName)) {
            d = labelGap;
        }
        d += index * (labelGap + textAttr.getFont().getSize());
        return new IFChartRect(
                rect.getX() + rect.getWidth()
                        - dim.getWidth() - textGap,
                rect.getY() + d, dim.getWidth(), dim.getHeight());
    }

    protected void adjustDataPointTip4Series(Canvas canvas, Paint paint, IFChartRect dataTipBounds,
                                             IFChartRect seriesBounds, IFChartRect valueBounds, String seriesName) {

        paint.reset();
        // Only a title whose right edge passes the value's left edge is shortened; the value
        // bounds are then moved to start where the drawn title ends.
        if (seriesBounds.getX() + seriesBounds.getWidth() > valueBounds.getX()) {
            String ellipsis = "\u2026";
            double ellipsisWidth = IFGlyphUtils
                    .calculateTextDimensionWithNoRotation(ellipsis, textAttr)
                    .getWidth();
            double seriesWidth = IFGlyphUtils
                    .calculateTextDimensionWithNoRotation(seriesName, textAttr)
                    .getWidth();
            // A title no wider than the ellipsis is drawn in full, because shortening it could not
            // save space.
            if (seriesWidth <= ellipsisWidth) {
                valueBounds.setRect(dataTipBounds.getX() + seriesWidth,
                        valueBounds.getY(), dataTipBounds.getWidth() - seriesWidth,
                        valueBounds.getHeight());
                IFGlyphUtils.drawStrings(canvas, paint,
                        seriesName, textAttr, seriesBounds);
                return;
            }

            // Example: 50 px free, a 6 px ellipsis and 10 px characters. Four characters measure
            // 46, and a fifth would make 56 > 50, so the text drawn is four characters plus the
            // ellipsis and the value starts 46 px into the tooltip.
            double width = ellipsisWidth;
            String series = "";
            for (int i = 0; i < seriesName.length(); i++) {
                double nextWidth = IFGlyphUtils
                        .calculateTextDimensionWithNoRotation(series + seriesName.charAt(i), textAttr)
                        .getWidth() + ellipsisWidth;
                // Characters are added while prefix plus ellipsis fits before valueBounds.x. width
                // keeps the last fitting measurement and sets the new bounds.
                if (nextWidth > valueBounds.getX() - seriesBounds.getX()) {
                    break;
                }
                series += seriesName.charAt(i);
                width = nextWidth;
            }
            series += ellipsis + "  ";
            seriesBounds.setRect(seriesBounds.getX(), seriesBounds.getY(),
                    width, seriesBounds.getHeight());
            valueBounds.setRect(dataTipBounds.getX() + width,
                    valueBounds.getY(), dataTipBounds.getWidth() - width,
                    valueBounds.getHeight());
            IFGlyphUtils.drawStrings(canvas, paint, series,
                    textAttr, seriesBounds);
        } else {
            IFGlyphUtils.drawStrings(canvas, paint, seriesName, textAttr,
                    seriesBounds);
        }
    }

    /**
     * Draws nothing here. drawChooseTips calls it for every row and for the category line, so a
     * subclass can paint row backgrounds by overriding it.
     */
    protected void drawDataTipBackground(Canvas canvas, Paint paint,
                                         int x, int width, IFChartRect bounds) {

    }

    public IFMapAreaValue getAreaValue() {
        return areaValue;
    }

    /**
     * True when the hyperlink JSON array holds at least one entry whose type is not a related
     * module. An empty string, entries that are all related modules, or text that fails to parse
     * give false, and a parse failure is logged.
     */
    public boolean hasHyperlink() {
        if (IFStringUtils.isNotEmpty(hyperlink)) {
            try {
                JSONArray arrays = new JSONArray(hyperlink);
                int size = arrays.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jo = arrays.optJSONObject(i);
                    if (!IFHyperlinkFactory.isRelatedModule(jo.optString("type"))) {
                        return true;
                    }
                }
                return false;
            } catch (JSONException e) {
                IFLogger.error("Error in new JSONArray hasHyperlink");
                return false;
            }
        }
        return false;
    }
}

/*
 * Lays out and draws the chart legend, and toggles series when an item is tapped. On each layout
 * it takes the items from the plot, builds a bounds rectangle for each item beside or above or
 * below the plot, and cuts that room from the rectangle passed in, which the caller then gives to
 * the plot. draw paints the frame, then each item's colour box and name from these lists. Touch
 * handling is in two steps: findOnMoveGlyph records the item hit, and onClick acts on that
 * recorded item.
 */
package com.fr.android.chart.legend;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fr.android.base.IFChartHandler;
import com.fr.android.base.IFColorBackground;
import com.fr.android.chart.IFChartActionModel;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFGeneralInfo;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.IFRectangleGlyph;
import com.fr.android.chart.base.IFGlyphUtils;
import com.fr.android.chart.plot.IFPlotGlyph;
import com.fr.android.chart.shape.IFChartDimension;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 图例：每个系列（饼图为每个分类）一个色块和名字。It sits at the right (default), left, top or
 * bottom of the chart and takes its room from the bounds left to the plot. Tapping an item hides
 * or shows its series.
 * <p>
 * JSON: position (IFPosition code), textAttr, isVisible, info.
 */
public class IFLegendGlyph extends IFRectangleGlyph implements IFChartHandler {
    /**
     * Sizes in dp, turned into pixels with dip2px4Chart when used.
     */
    private static final float ITEM_GAP = 6f;
    private static final float BOX_SIZE = 10f;
    private static final float BOX_GAP = 4f;
    private static final int HIDDEN_COLOR = Color.rgb(200, 200, 200);

    private IFPlotGlyph plotGlyph;
    private IFPosition position = IFPosition.RIGHT;
    private IFChartTextAttr textAttr = new IFChartTextAttr();
    private boolean visible = true;
    /**
     * items and itemBounds are parallel lists: entry i of itemBounds is where item i is drawn and
     * tapped.
     */
    private List<IFLegendItem> items = new ArrayList<IFLegendItem>();
    private List<IFChartRect> itemBounds = new ArrayList<IFChartRect>();
    /**
     * Item hit by the last findOnMoveGlyph, or -1 when none; onClick reads it.
     */
    private int touchIndex = -1;

    public IFLegendGlyph(JSONObject options, IFPlotGlyph plotGlyph) {
        super(options);
        this.plotGlyph = plotGlyph;
        // Without an "info" entry a default general info is set, so the frame drawn by the
        // superclass has settings.
        if (options == null || !options.has("info")) {
            setGeneralInfo(new IFGeneralInfo());
        }
        if (options == null) {
            return;
        }
        if (options.has("position")) {
            position = IFPosition.parse(options.optInt("position"));
        }
        if (options.has("textAttr")) {
            textAttr = new IFChartTextAttr(options.optJSONObject("textAttr"));
        }
        visible = options.optBoolean("isVisible", true);
    }

    public boolean isVisible() {
        // Also false without a plot, since the items come from the plot.
        return visible && plotGlyph != null;
    }

    public List<IFLegendItem> getItems() {
        return items;
    }

    public List<IFChartRect> getItemBounds() {
        return itemBounds;
    }

    private double getBoxSize() {
        return IFHelper.dip2px4Chart(BOX_SIZE);
    }

    private IFChartDimension getItemDimension(IFLegendItem item) {
        IFChartDimension text = IFGlyphUtils.calculateTextDimensionWithNoRotation(item.getName(), textAttr);
        // A box, a gap and the name across; as high as the taller of box and text.
        return new IFChartDimension(getBoxSize() + IFHelper.dip2px4Chart(BOX_GAP) + text.getWidth(),
                Math.max(getBoxSize(), text.getHeight()));
    }

    /**
     * Lays the items out at the legend's side of the rect and shrinks the rect by the room taken.
     */
    public void layoutLegendAndRefreshChartBounds(Paint paint, IFChartRect rect) {
        items = plotGlyph.getLegendItems();
        itemBounds.clear();
        // A null bounds makes draw skip the legend and leaves rect unchanged.
        if (items.isEmpty()) {
            bounds = null;
            return;
        }
        double gap = IFHelper.dip2px4Chart(ITEM_GAP);
        if (position == IFPosition.TOP || position == IFPosition.BOTTOM) {
            layoutHorizontal(rect, gap);
        } else {
            layoutVertical(rect, gap);
        }
    }

    private void layoutVertical(IFChartRect rect, double gap) {
        double width = 0;
        double height = 0;
        for (IFLegendItem item : items) {
            IFChartDimension dim = getItemDimension(item);
            width = Math.max(width, dim.getWidth());
            height += dim.getHeight() + gap;
        }
        // Width is capped at half the chart, height at its full height. E.g. two 60 x 14 items
        // with gap 6 give width 60 + 12 = 72 and height 2 * (14 + 6) + 6 = 46; in a 300 x 200 rect
        // at the right that puts the legend at x 228, y 77.
        width = Math.min(width + gap * 2, rect.getWidth() / 2);
        height = Math.min(height + gap, rect.getHeight());
        double x = position == IFPosition.LEFT ? rect.getX() : rect.getMaxX() - width;
        double y = rect.getY() + (rect.getHeight() - height) / 2;
        bounds = new IFChartRect(x, y, width, height);
        double itemY = y + gap;
        for (IFLegendItem item : items) {
            IFChartDimension dim = getItemDimension(item);
            // Each item is inset by the gap on both sides, so it spans the legend width minus two
            // gaps.
            itemBounds.add(new IFChartRect(x + gap, itemY, width - gap * 2, dim.getHeight()));
            itemY += dim.getHeight() + gap;
        }
        // The plot keeps what is left: on the left it moves right by the legend width, otherwise
        // only its width shrinks.
        if (position == IFPosition.LEFT) {
            rect.setRect(rect.getX() + width, rect.getY(), rect.getWidth() - width, rect.getHeight());
        } else {
            rect.setRect(rect.getX(), rect.getY(), rect.getWidth() - width, rect.getHeight());
        }
    }

    private void layoutHorizontal(IFChartRect rect, double gap) {
        List<List<IFChartDimension>> rows = new ArrayList<List<IFChartDimension>>();
        List<Double> rowWidths = new ArrayList<Double>();
        List<IFChartDimension> row = new ArrayList<IFChartDimension>();
        double rowWidth = 0;
        double itemHeight = 0;
        for (IFLegendItem item : items) {
            IFChartDimension dim = getItemDimension(item);
            itemHeight = Math.max(itemHeight, dim.getHeight());
            // A new row starts when the item would pass the chart width, except as the first item
            // of a row, so an item wider than the chart still gets a row. E.g. width 100, gap 6,
            // items 40 wide: the row reaches 92 after two, the third would make 138, so it wraps.
            if (!row.isEmpty() && rowWidth + dim.getWidth() + gap > rect.getWidth()) {
                rows.add(row);
                rowWidths.add(rowWidth);
                row = new ArrayList<IFChartDimension>();
                rowWidth = 0;
            }
            row.add(dim);
            // Each item adds its gap too, so the row width includes one trailing gap that the
            // centring below also counts.
            rowWidth += dim.getWidth() + gap;
        }
        rows.add(row);
        rowWidths.add(rowWidth);
        // Every row is as high as the tallest item; two rows of height 14 with gap 6 give 2 * 20 +
        // 6 = 46.
        double height = rows.size() * (itemHeight + gap) + gap;
        double y = position == IFPosition.TOP ? rect.getY() : rect.getMaxY() - height;
        bounds = new IFChartRect(rect.getX(), y, rect.getWidth(), height);
        double itemY = y + gap;
        for (int r = 0; r < rows.size(); r++) {
            // Rows are centred; a row width of 92 in a width of 100 starts 4 in from the left.
            double itemX = rect.getX() + (rect.getWidth() - rowWidths.get(r)) / 2;
            for (IFChartDimension dim : rows.get(r)) {
                itemBounds.add(new IFChartRect(itemX, itemY, dim.getWidth(), itemHeight));
                itemX += dim.getWidth() + gap;
            }
            itemY += itemHeight + gap;
        }
        // TOP moves the plot down by the legend height; BOTTOM only shortens it.
        if (position == IFPosition.TOP) {
            rect.setRect(rect.getX(), rect.getY() + height, rect.getWidth(), rect.getHeight() - height);
        } else {
            rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() - height);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (!isVisible() || bounds == null) {
            return;
        }
        // The paint is shared, so it is reset before the frame and before each box and name, to
        // keep settings from leaking between them.
        paint.reset();
        super.draw(canvas, paint);
        double box = getBoxSize();
        // Bounded by both lists in case they differ in size.
        for (int i = 0; i < items.size() && i < itemBounds.size(); i++) {
            IFLegendItem item = items.get(i);
            IFChartRect itemRect = itemBounds.get(i);
            IFChartRect boxRect = new IFChartRect(itemRect.getX(), itemRect.getCenterY() - box / 2, box, box);
            paint.reset();
            paint.setAntiAlias(true);
            // A hidden item is shown grey even if it has a marker; otherwise a marker comes before
            // a plain background.
            if (!item.isVisible()) {
                IFColorBackground.getInstance(HIDDEN_COLOR).paint(canvas, paint, boxRect);
            } else if (item.getMarker() != null) {
                item.getMarker().paint(canvas, paint, boxRect.getCenterX(), boxRect.getCenterY());
            } else if (item.getBackground() != null) {
                item.getBackground().paint(canvas, paint, boxRect);
            }
            IFChartDimension text = IFGlyphUtils.calculateTextDimensionWithNoRotation(item.getName(), textAttr);
            // The name sits a gap right of the box, centred on the item's middle height.
            IFChartRect textRect = new IFChartRect(boxRect.getMaxX() + IFHelper.dip2px4Chart(BOX_GAP),
                    itemRect.getCenterY() - text.getHeight() / 2, text.getWidth(), text.getHeight());
            paint.reset();
            IFGlyphUtils.drawStrings(canvas, paint, item.getName(), textAttr, textRect);
        }
    }

    @Override
    public void findOnMoveGlyph(IFPoint2D point, IFChartGlyph chartGlyph) {
        touchIndex = -1;
        for (int i = 0; i < itemBounds.size(); i++) {
            // The first item containing the point wins, and the legend registers itself as the
            // chart's touch target.
            if (itemBounds.get(i).isContains(point)) {
                touchIndex = i;
                chartGlyph.findWithGlyph(this);
                return;
            }
        }
    }

    /**
     * Hides or shows the series of the tapped item and lays the chart out again, animated.
     */
    @Override
    public void onClick(IFPoint2D point, IFChartGlyph chartGlyph) {
        if (touchIndex < 0 || touchIndex >= items.size()) {
            return;
        }
        // Passes the item's series or category index, which need not equal its place in the list.
        plotGlyph.changeLegendState(items.get(touchIndex).getIndex());
        chartGlyph.setActionModel(IFChartActionModel.ANIMATE);
        chartGlyph.setNeedAnimateDraw(true);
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
    }

    /**
     * The legend cannot be dragged; the drag and rotate handlers above and below do nothing.
     */
    @Override
    public boolean isDragEnable() {
        return false;
    }

    @Override
    public void onRotateStart(IFPoint2D point, IFChartGlyph chartGlyph) {
    }

    @Override
    public void onRotateEnd(IFPoint2D pressPoint, IFPoint2D currentPoint, IFChartGlyph chartGlyph) {
    }
}

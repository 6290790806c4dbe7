/*
 * Builds a drawable, tappable cell from one cell JSON object. The constructor reads place, text,
 * style, borders and hyperlinks once, draw paints them into the cell rect, and doClick chooses
 * between the cell's editor and its hyperlinks. The cell also acts as an IFBaseWidget, so scripts
 * can read, set, enable, hide and fire events on it. Events, editing and script value changes go
 * through reportUI, so setReportUI must be called first or they do nothing or fall back to
 * changing the text. setData changes the shown text, while cellData keeps the loaded text for
 * reset.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.script.IFHyperlink;
import com.fr.android.script.IFHyperlinkFactory;
import com.fr.android.script.IFJSEventContants;
import com.fr.android.script.IFHyperlinkPopUI;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * One cell of a report page: its place, text, style and borders, its hyperlinks, and in a
 * writeable report the widget that edits it.
 * Cell JSON: row, col, rowSpan, colSpan, text, style{background, color, fontSize, fontFamily,
 * bold, italic, align, valign, wrap}, border{top, left, bottom, right: {w, s, c}},
 * hyperlink (array or its JSON text), widget (the editor options of a writeable cell).
 */
public class IFCell implements IFBaseWidget {

    /**
     * Page pixels of padding on each side of the text; drawText multiplies it by scale.
     */
    private static final int TEXT_PADDING = 2;
    private static final float DEFAULT_FONT_SIZE = 9f;
    /**
     * On a 96 dpi screen a point is 4/3 of a pixel.
     */
    private static final float POINT_TO_PC_PIX = 4f / 3f;
    private static final float PC_DPI = 96f;

    private Context context;
    private org.mozilla.javascript.Context jsCx;
    private Scriptable scope;
    private JSONObject cellData;
    private Rect rect;
    private String sessionID;
    private float scale;
    private IFHyperLinkDynamicHandler dynamicHandler;
    private IFReportUI reportUI;

    private int row;
    private int col;
    private String text;
    private JSONObject widgetOptions;
    private IFHyperlink[] hyperlinks;
    private IFCellEachBorder[] borders;

    private int background = Color.TRANSPARENT;
    private int fontColor = Color.BLACK;
    private float textSize;
    private Typeface typeface = Typeface.DEFAULT;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private String verticalAlign = "center";
    private boolean wrap = true;
    private boolean visible = true;
    private boolean enabled = true;

    private String currentReportWidgetName;
    private String sheetName;
    private String reportName;
    private int entryInfoId = -1;

    public IFCell(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject cellData, Rect rect,
                  String sessionID, float scale, IFHyperLinkDynamicHandler dynamicHandler) {
        this.context = context;
        this.jsCx = jsCx;
        this.scope = scope;
        // An absent object becomes empty, so every opt lookup below falls back to its default.
        this.cellData = cellData == null ? new JSONObject() : cellData;
        this.rect = rect;
        this.sessionID = sessionID;
        this.scale = scale;
        this.dynamicHandler = dynamicHandler;
        // row and col are 0-based, as getLocation shows by adding one to each.
        this.row = this.cellData.optInt("row");
        this.col = this.cellData.optInt("col");
        this.text = this.cellData.optString("text");
        this.widgetOptions = this.cellData.optJSONObject("widget");
        // Style, borders and hyperlinks are read only after every field is assigned. Text size
        // needs context and scale, borders need rect, and hyperlinks need the script context,
        // scope, session and handler.
        initStyle(this.cellData.optJSONObject("style"));
        initBorders(this.cellData.optJSONObject("border"));
        initHyperlinks();
    }

    private void initStyle(JSONObject style) {
        float fontSize = DEFAULT_FONT_SIZE;
        if (style != null) {
            String bg = style.optString("background");
            if (IFStringUtils.isNotEmpty(bg)) {
                // A colour is only replaced when the style gives one, so a missing background
                // stays transparent and draw skips the fill.
                background = IFHelper.rgb2Color(bg);
            }
            String color = style.optString("color");
            if (IFStringUtils.isNotEmpty(color)) {
                fontColor = IFHelper.rgb2Color(color);
            }
            fontSize = (float) style.optDouble("fontSize", DEFAULT_FONT_SIZE);
            int typefaceStyle = Typeface.NORMAL;
            if (style.optBoolean("bold")) {
                typefaceStyle |= Typeface.BOLD;
            }
            if (style.optBoolean("italic")) {
                typefaceStyle |= Typeface.ITALIC;
            }
            // A null family gives the default family in the requested bold/italic style.
            typeface = Typeface.create(style.optString("fontFamily", null), typefaceStyle);
            String align = style.optString("align");
            if (IFComparatorUtils.equals(align, "center")) {
                alignment = Layout.Alignment.ALIGN_CENTER;
            } else if (IFComparatorUtils.equals(align, "right")) {
                // Only "center" and "right" change the alignment; any other value keeps
                // ALIGN_NORMAL.
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }
            // Any value other than "top" or "bottom" centers the text vertically in drawText.
            verticalAlign = style.optString("valign", "center");
            wrap = style.optBoolean("wrap", true);
        }
        // Font sizes are points on a 96 dpi screen, shown at the device density and page scale.
        float pcPix = fontSize * POINT_TO_PC_PIX;
        // For fontSize 9: 9 × 4/3 = 12 px at 96 dpi; on a 480 dpi screen with scale 1 that gives
        // 12 / 96 × 480 = 60 px.
        textSize = pcPix / PC_DPI * context.getResources().getDisplayMetrics().densityDpi * scale;
    }

    private void initBorders(JSONObject border) {
        if (border == null) {
            borders = new IFCellEachBorder[0];
            return;
        }
        // Order matters: getBottomBorderWidth reads index 2 and getRightBorderWidth reads index 3.
        borders = new IFCellEachBorder[]{
                new TopBorder(border, rect), new LeftBorder(border, rect),
                new BottomBorder(border, rect), new RightBorder(border, rect)
        };
    }

    private void initHyperlinks() {
        JSONArray links = cellData.optJSONArray("hyperlink");
        // Links come either as a JSON array or as text holding one; text that fails to parse is
        // logged and leaves the cell without links.
        if (links == null && IFStringUtils.isNotEmpty(cellData.optString("hyperlink"))) {
            try {
                links = new JSONArray(cellData.optString("hyperlink"));
            } catch (JSONException e) {
                IFLogger.error("Error in cell hyperlink: " + e.getMessage());
            }
        }
        hyperlinks = links == null ? new IFHyperlink[0]
                : IFHyperlinkFactory.createPopArrayHyperlinks(context, jsCx, scope, sessionID, links, dynamicHandler);
    }

    /**
     * Paints background, text and borders at the cell's place.
     */
    public void draw(Canvas canvas, Paint paint) {
        // Hidden cells and cells with no area draw nothing, borders included.
        if (!visible || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        if (background != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(background);
            canvas.drawRect(rect, paint);
        }
        drawText(canvas);
        for (IFCellEachBorder border : borders) {
            // The path effect is cleared before each edge so a dashed style on one edge does not
            // carry into the next. It is cleared again after the loop, so the shared paint goes
            // back to the caller without one.
            paint.setPathEffect(null);
            border.drawEachBorder(canvas, paint);
        }
        paint.setPathEffect(null);
    }

    private void drawText(Canvas canvas) {
        if (IFStringUtils.isEmpty(text)) {
            return;
        }
        // With scale 1.5 the padding is 3 px a side, so a 100 px wide cell lays its text out in 94
        // px.
        int padding = (int) (TEXT_PADDING * scale);
        int width = rect.width() - 2 * padding;
        if (width <= 0) {
            return;
        }
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(fontColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        // Without wrapping, the layout is at least as wide as the whole text so it stays on one
        // line; the clip below cuts off whatever runs past the cell.
        int layoutWidth = wrap ? width : Math.max(width, (int) Math.ceil(textPaint.measureText(text)));
        StaticLayout layout = new StaticLayout(text, textPaint, layoutWidth, alignment, 1f, 0f, false);
        float top;
        if (IFComparatorUtils.equals(verticalAlign, "top")) {
            top = rect.top + padding;
        } else if (IFComparatorUtils.equals(verticalAlign, "bottom")) {
            top = rect.bottom - padding - layout.getHeight();
        } else {
            // Centering uses the full cell height, not the padded one; a layout taller than the
            // cell gets a top above the rect and is clipped at both ends.
            top = rect.top + (rect.height() - layout.getHeight()) / 2f;
        }
        canvas.save();
        canvas.clipRect(rect);
        canvas.translate(rect.left + padding, top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * A tap: the cell widget's click listeners run, then a writeable cell opens its editor,
     * otherwise its hyperlinks are followed.
     */
    public void doClick() {
        if (reportUI != null) {
            // The cell becomes the current script cell before its click listeners run, so their
            // actions see it.
            reportUI.setCurrentJSCell(this);
        }
        fireEvent(IFJSEventContants.EVENT_NAME_CLICK);
        // In a writeable report an editable cell opens its editor even when it has hyperlinks; the
        // links are offered only otherwise.
        if (reportUI != null && reportUI.isWriteType() && isEditable()) {
            reportUI.editCell(this);
        } else if (hyperlinks.length > 0) {
            IFHyperlinkPopUI.popHyperlink(context, hyperlinks);
        }
    }

    public boolean isContains(float x, float y) {
        return rect.contains((int) x, (int) y);
    }

    public boolean hasHyperlink() {
        return hyperlinks.length > 0;
    }

    public boolean isEditable() {
        // Only cells loaded with widget options can be edited, and setEnabled(false) turns that
        // off.
        return widgetOptions != null && enabled;
    }

    public JSONObject getWidgetOptions() {
        return widgetOptions;
    }

    public Rect getRect() {
        return rect;
    }

    public void setReportUI(IFReportUI reportUI) {
        this.reportUI = reportUI;
    }

    public float getBottomBorderWidth() {
        // Zero when the cell has no border object, because borders is then empty.
        return borders.length > 2 ? borders[2].getBorderWith() : 0;
    }

    public float getRightBorderWidth() {
        return borders.length > 3 ? borders[3].getBorderWith() : 0;
    }

    public void setCurrentReportWidgetName(String currentReportWidgetName) {
        this.currentReportWidgetName = currentReportWidgetName;
    }

    public String getCurrentReportWidgetName() {
        return currentReportWidgetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setReportId(String reportName, int entryInfoId) {
        this.reportName = reportName;
        this.entryInfoId = entryInfoId;
    }

    public String getReportName() {
        return reportName;
    }

    public int getEntryInfoId() {
        return entryInfoId;
    }

    public int getColumn() {
        return col;
    }

    public int getRow() {
        return row;
    }

    /**
     * "A1" style location of the cell.
     */
    public String getLocation() {
        // Converts col to letters in bijective base 26. For col 27: c = 28, rest 1 gives "B", c =
        // 1, rest 0 gives "A", so "AB"; with row 4 the result is "AB5".
        String letters = "";
        int c = col + 1;
        while (c > 0) {
            int rest = (c - 1) % 26;
            letters = (char) ('A' + rest) + letters;
            c = (c - 1) / 26;
        }
        return letters + (row + 1);
    }

    public void updateHyperLink(JSONObject paras) {
        for (IFHyperlink hyperlink : hyperlinks) {
            hyperlink.updateParas(paras);
        }
    }

    public String getCellValue() {
        return text;
    }

    public void setData(String value) {
        // null becomes an empty string, which drawText simply skips.
        this.text = value == null ? "" : value;
    }

    // IFBaseWidget: a writeable cell seen by scripts as a widget

    @Override
    public String getWidgetName() {
        // Cells without widget options have an empty name, and setWidgetName ignores them.
        return widgetOptions == null ? "" : widgetOptions.optString("widgetName");
    }

    @Override
    public void setWidgetName(String widgetName) {
        if (widgetOptions != null) {
            try {
                widgetOptions.put("widgetName", widgetName);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getValue() {
        return text;
    }

    /**
     * A script setting the value edits the cell like the user would.
     */
    @Override
    public void setValue(String value) {
        if (reportUI != null) {
            // With a report attached, the value takes the same return path as an edit made in the
            // cell's editor; the type is empty when the cell has no widget options. Without a
            // report only the shown text changes.
            reportUI.onFragReturn(reportUI.getReportIndex(), col, row, widgetOptions == null ? "" : widgetOptions.optString("type"), value, value);
        } else {
            setData(value);
        }
    }

    @Override
    public void setRealValue(String value) {
        setValue(value);
    }

    @Override
    public void reset() {
        // setData never touches cellData, so this brings back the text the cell was loaded with.
        setData(cellData.optString("text"));
    }

    @Override
    public void fireEvent(String eventName) {
        JSONArray listeners = widgetOptions == null ? null : widgetOptions.optJSONArray("listeners");
        // Events are dropped when the cell has no listeners or before setReportUI has been called.
        if (listeners == null || reportUI == null) {
            return;
        }
        for (int i = 0; i < listeners.length(); i++) {
            JSONObject listener = listeners.optJSONObject(i);
            // Each listener whose eventName matches runs its action, so two matching listeners run
            // two actions.
            if (listener != null && IFComparatorUtils.equals(eventName, listener.optString("eventName"))) {
                reportUI.fireAction(listener.optString("action"));
            }
        }
    }

    @Override
    public void setNeedRefresh(boolean needRefresh) {
    }

    @Override
    public void doHyperLinkDynamic(String paras) {
        // Passed to the handler given at construction; nothing happens without one.
        if (dynamicHandler != null) {
            dynamicHandler.doHyperLinkDynamic(paras);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    private static class TopBorder extends IFCellEachBorder {
        TopBorder(JSONObject border, Rect rect) {
            super(border, rect);
        }

        @Override
        protected String getBorderFlag() {
            return "top";
        }

        @Override
        protected void drawBorderLine(Canvas canvas, Paint paint) {
            // Each border class draws one edge along the cell rect, and getBorderFlag names that
            // edge as it appears in the border JSON.
            canvas.drawLine(cellRect.left, cellRect.top, cellRect.right, cellRect.top, paint);
        }
    }

    private static class LeftBorder extends IFCellEachBorder {
        LeftBorder(JSONObject border, Rect rect) {
            super(border, rect);
        }

        @Override
        protected String getBorderFlag() {
            return "left";
        }

        @Override
        protected void drawBorderLine(Canvas canvas, Paint paint) {
            canvas.drawLine(cellRect.left, cellRect.top, cellRect.left, cellRect.bottom, paint);
        }
    }

    private static class BottomBorder extends IFCellEachBorder {
        BottomBorder(JSONObject border, Rect rect) {
            super(border, rect);
        }

        @Override
        protected String getBorderFlag() {
            return "bottom";
        }

        @Override
        protected void drawBorderLine(Canvas canvas, Paint paint) {
            canvas.drawLine(cellRect.left, cellRect.bottom, cellRect.right, cellRect.bottom, paint);
        }
    }

    private static class RightBorder extends IFCellEachBorder {
        RightBorder(JSONObject border, Rect rect) {
            super(border, rect);
        }

        @Override
        protected String getBorderFlag() {
            return "right";
        }

        @Override
        protected void drawBorderLine(Canvas canvas, Paint paint) {
            canvas.drawLine(cellRect.right, cellRect.top, cellRect.right, cellRect.bottom, paint);
        }
    }
}

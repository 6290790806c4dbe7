/*
 * Holds the pixel sizes of a report block: its container's width and height, the report content's
 * width and height, and a height difference. Float inputs are cast to int, dropping the fraction
 * toward zero, and only the container height can change after construction.
 */
package com.fr.android.form.widget;

/**
 * 报表块的尺寸: 容器 (控件布局) 的宽高, 报表内容的宽高, 以及容器高度与设计高度之差.
 * Sizes arrive as floats from the scaling arithmetic and are kept as whole pixels.
 */
public class IFReportShowHeightWidth {

    private int widgetLayoutWidth;
    private int widgetLayoutHeight;
    private int width;
    private int height;
    private int changeParamHeight;

    public IFReportShowHeightWidth(float widgetLayoutWidth, float widgetLayoutHeight, float width, float height) {
        // Without a fifth argument the height difference is 0.
        this(widgetLayoutWidth, widgetLayoutHeight, width, height, 0);
    }

    public IFReportShowHeightWidth(float widgetLayoutWidth, float widgetLayoutHeight, float width, float height, float changeParamHeight) {
        // The cast truncates rather than rounds: 320.9f becomes 320 and -0.5f becomes 0.
        this.widgetLayoutWidth = (int) widgetLayoutWidth;
        this.widgetLayoutHeight = (int) widgetLayoutHeight;
        this.width = (int) width;
        this.height = (int) height;
        this.changeParamHeight = (int) changeParamHeight;
    }

    public int getWidgetLayoutWidth() {
        return widgetLayoutWidth;
    }

    public int getWidgetLayoutHeight() {
        return widgetLayoutHeight;
    }

    public void setWidgetLayoutHeight(int widgetLayoutHeight) {
        this.widgetLayoutHeight = widgetLayoutHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getChangeParamHeight() {
        return changeParamHeight;
    }
}

package com.fr.android.ui.layout.core;

import android.view.ViewGroup;

/**
 * 自适应布局中控件的位置参数: 控件类型, 位置 (x, y), 大小, 以及实际高度与设计高度之差.
 * The height change lets the pad layout move the widgets below a report block that grew or shrank
 * from its designed height.
 */
public class CoreFitLayoutParams extends ViewGroup.MarginLayoutParams {

    private String type;
    private int x;
    private int y;
    private int changeHeight;

    public CoreFitLayoutParams(String type, int width, int height) {
        this(type, 0, 0, width, height, 0);
    }

    public CoreFitLayoutParams(String type, int x, int y, int width, int height) {
        this(type, x, y, width, height, 0);
    }

    public CoreFitLayoutParams(String type, int x, int y, int width, int height, int changeHeight) {
        super(width, height);
        this.type = type;
        this.x = x;
        this.y = y;
        this.changeHeight = changeHeight;
    }

    public String getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getChangeHeight() {
        return changeHeight;
    }
}

package com.fr.android.parameter.data;

/**
 * 列表型编辑器的一个选项
 */
public class IFParaDataUnit {
    private String text;
    private String value;
    private boolean selected;
    //用户自己输入的值, 不在控件数据中
    private boolean customed;

    public IFParaDataUnit(String text, String value) {
        this(text, value, false);
    }

    public IFParaDataUnit(String text, String value, boolean customed) {
        this.text = text;
        this.value = value;
        this.customed = customed;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCustomed() {
        return customed;
    }
}

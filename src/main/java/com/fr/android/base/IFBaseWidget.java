package com.fr.android.base;

/**
 * What scripts and linkage can do with any widget: a form widget, a parameter or a cell widget.
 */
public interface IFBaseWidget {

    String getWidgetName();

    void setWidgetName(String widgetName);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getValue();

    void setValue(String value);

    void setRealValue(String value);

    void reset();

    void fireEvent(String eventName);

    void setNeedRefresh(boolean needRefresh);

    void doHyperLinkDynamic(String paras);

    void setVisible(boolean visible);

    boolean isVisible();
}

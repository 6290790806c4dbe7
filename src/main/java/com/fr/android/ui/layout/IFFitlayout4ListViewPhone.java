/*
 * Builds the phone portrait fit layout by normalising the layout JSON, then passing each item that
 * survives conversion and filtering to a list-view renderer that createRenderer creates lazily.
 * Each added widget has its size written into its own options: the show width and a per-type
 * height, both minus 5dp padding on each side. Each added widget is also registered with the link
 * manager and both dependence helpers. Clicks in the list come back to clickOperation, and
 * refreshLayout sends refresh requests by name to the same renderer.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreFitLayoutListView;
import com.fr.android.utils.IFJSONHelper;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFMotionEventHelper;
import com.fr.android.utils.IFWidgetFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 手机自适应布局的实现,采用listview加载控件
 */
public class IFFitlayout4ListViewPhone extends IFFitLayoutAbstractPhone {
    public IFFitlayout4ListViewPhone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject options, String sessionID, int entryinfoid, int showWidth, int showHeight) {
        this(context, cx, scope, options, null, sessionID, entryinfoid, showWidth, showHeight);
    }

    public IFFitlayout4ListViewPhone(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject options, List<IFBIWidgetDataModel> widgetDataModels, String sessionID, int entryinfoid, int showWidth, int showHeight) {
        super(context, cx, scope, options, sessionID, entryinfoid, showWidth, showHeight);

        IFJSONHelper.adjustSeq(options);
        initWidgetsInLayout(context, options);
    }


    protected View createRenderer(Context context, org.mozilla.javascript.Context cx, JSONObject options) {
        if (layout == null) {
            // Created once only; the listener hands every widget click from the list back to this
            // layout's clickOperation with the widget and its final value.
            layout = new CoreFitLayoutListView(context, cx, parentScope, sessionID, entryInfoID, showWidth, showHeight, new IFWidgetTouchListener() {
                @Override
                public void clickEvent(IFWidget widget, JSONObject finalValue) {
                    IFFitlayout4ListViewPhone.this.clickOperation(widget, finalValue);
                }
            });
        }
        // The same reference is used as the View here and as the target of addFitWidget and
        // refreshDatas, so the renderer has to be both.
        return (View) layout;
    }

    /**
     * 当前布局下所有控件放入布局之中
     *
     * @param context 上下文
     * @param options 布局的json配置
     */
    protected void initWidgetsInLayout(Context context, JSONObject options) {
        JSONArray formItem = options.optJSONArray("items");
        // A missing items array counts as empty: itemSize is 0, the background goes transparent
        // and the loop below never runs.
        int itemSize = formItem == null ? 0 : formItem.length();
        if (itemSize == 0) {
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        // Computed once over the raw items array before the loop converts them; a value of 1 makes
        // getWigetHeight give the lone widget the full show height.
        int showCount = formItem == null ? 0 : countShowItem(formItem);


        for (int index = 0; index < itemSize; index++) {
            JSONObject widgetOption = optionsConverter(formItem.optJSONObject(index));
            // Items dropped here or rejected by IFWidgetFactory are neither displayed nor
            // registered for dependencies.
            if (skipWidget(widgetOption)) {
                continue;
            }

            if (!IFWidgetFactory.supportWidget(widgetOption)) {
                continue;
            }
            String type = widgetOption.optString("type");

            try {
                // For example, at density 3 PADDING is 15px, so a showWidth of 1080 gives width
                // 1050, and a plain widget among three gets a height of 120 - 30 = 90px.
                int PADDING = IFHelper.dip2px(getContext(), 5);
                // The title is read from the unconverted item, while the size keys go on the
                // converted copy. If any put throws, the exception is swallowed and the widget is
                // still added with whatever keys were set.
                widgetOption.put("widget_title", optionsConverterTitle(formItem.optJSONObject(index)));
                widgetOption.put("height", getWigetHeight(type, showCount, showHeight) - 2 * PADDING);
                widgetOption.put("width", showWidth - 2 * PADDING);
                widgetOption.put("x", 0);
                widgetOption.put("y", 0);
                widgetOption.put("showCount", showCount);
            } catch (Exception e) {
            }

            //将widget加入到布局之中
            if (layout != null) {
                // Without a renderer the widget is not shown, yet it is still registered with the
                // link and dependence helpers below.
                layout.addFitWidget(widgetOption);
            }

            IFLinkManager.addDependence(widgetOption, sessionID);

            valueDependenceHelper.addDependence(widgetOption);
            optionsDependenceHelper.addDependence(widgetOption);

        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        IFMotionEventHelper.logOut(ev, "dis"+"  fit list view   -- > ");


        boolean end = super.dispatchTouchEvent(ev);


        IFMotionEventHelper.logOut(ev, "dis"+ "  fit list view -- > ", end);
        return end;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only move events are logged, at error level; every event still reaches the superclass
        // unchanged.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            IFLogger.error("on touche move in fit listview fome");
        }
        return super.onTouchEvent(event);
    }


    /**
     * 获取控件高度,只有一个控件时使用fit高度,图表和报表块使用默认高度,其余控件使用40dp
     *
     * @param type       控件类型
     * @param showCount  显示的控件个数
     * @param showHeight fit 的高度
     * @return 控件高度
     */
    private int getWigetHeight(String type, int showCount, int showHeight) {
        //如果只有一个控件,返回fit高度
        if(showCount == 1){
            return showHeight;
        }


        if (IFStringUtils.equals(type, "chartwidget")) {
            return IFUIHelper.getFormWidgetNoActiveHeight(getContext());
        }

        if (IFStringUtils.equals(type, "elementcase")) {
            return IFUIHelper.getFormWidgetNoActiveHeight(getContext());
        }

        return IFHelper.dip2px(getContext(), 40);
    }


    @Override
    public void refreshLayout(String widgetName) {
        // Does nothing until the renderer exists; otherwise the widget name goes to refreshDatas
        // as given.
        if (layout != null) {
            layout.refreshDatas(widgetName);
        }
    }


}

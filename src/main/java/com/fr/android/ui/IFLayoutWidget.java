/*
 * Base for widgets that keep a Rhino context, scope and session ID and build their content through
 * a renderer supplied by a subclass. The widest constructor stores those values and then calls
 * initView4WidgetWhenLoadEnd, which reads size and relayout flags from the JSON options and adds
 * the view from createRenderer. Because createRenderer runs inside the superclass constructor, a
 * subclass's own field initialisers have not run yet, so it should rely only on its arguments and
 * the fields set here.
 */
package com.fr.android.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.ui.layout.core.CoreWarpperLayout;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * 所有Widget的父类，包括几个插件...
 */
public abstract class IFLayoutWidget extends CoreWarpperLayout {
    /* 保留Rhino的JS解析上下文、JS父域和sessionID供子类使用 */
    protected Context jsCx;
    protected Scriptable parentScope;
    protected String sessionID;
    protected String label;
    /**
     * 整体Widget的最小高度
     */
    private int minHeight;
    protected int offset = 0;
    // 控件ID，可以在创建widget的时候传入
    protected int entryInfoID = -1;
    // 可视区域
    protected int showWidth = 0;
    protected int showHeight = 0;
    protected boolean hasResized = false;
    protected boolean appRelayout = true;

    /**
     * 构造函数，主要用来注入JS的解析上下文.
     *
     * @param context   Widget所属的Activity
     * @param jsCx      JS解析上下文
     * @param parentScope JS父作用域
     * @param options   JS传递过来的json值
     * @param sessionID 会话ID
     */
    public IFLayoutWidget(android.content.Context context, Context jsCx, Scriptable parentScope, JSONObject options, String sessionID) {

        // Delegates with entryInfoID -1, the same value the field starts with.
        this(context, jsCx, parentScope, options, sessionID, -1);
    }

    /**
     * @param entryInfoID 控件ID
     */
    public IFLayoutWidget(android.content.Context context, Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryInfoID) {
        // Delegates with a visible area of 0 by 0.
        this(context, jsCx, parentScope, options, sessionID, entryInfoID, 0, 0);
    }

    public IFLayoutWidget(android.content.Context context, Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryInfoID, int showWidth, int showHeight) {

        super(context);

        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.sessionID = sessionID;
        this.entryInfoID = entryInfoID;
        this.showWidth = showWidth;
        this.showHeight = showHeight;

        // The fields are assigned first because createRenderer, called from here, receives jsCx
        // and may read the other fields.
        initView4WidgetWhenLoadEnd(context, options);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 初始化Widget的视图，创建子类专属的渲染器对象.
     *
     * @param context 上下文
     * @param options JS传递过来的json值
     * @see #IFLayoutWidget(android.content.Context, Context, Scriptable, JSONObject, String)
     */
    protected void initView4WidgetWhenLoadEnd(android.content.Context context, JSONObject options) {

        // Null options skip everything: the flags keep their defaults and no renderer is added.
        if (options == null) {
            return;
        }
        hasResized = options.optBoolean("hasResized");
        // Missing means true, as IFLayoutFactory reads it.
        appRelayout = options.optBoolean("appRelayout", true);
        // A missing width or height becomes -1, which is LayoutParams.MATCH_PARENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(options.optInt("width", -1), options.optInt("height", -1));

        View renderer = createRenderer(context, jsCx, options);
        // A null renderer leaves the widget with no child.
        if (renderer == null) {
        	return;
        }
        renderer.setLayoutParams(layoutParams);
        addView(renderer);
    }

    @Override
    public void setMinimumHeight(int minHeight) {

        super.setMinimumHeight(minHeight);
        // Kept here because getWidgetMinimumHeight reads it back.
        this.minHeight = minHeight;
    }

    public int getWidgetMinimumHeight() {

        return minHeight;
    }

    /**
     * @param context 上下文
     * @param jsCx    JS解析上下文
     * @param options 配置json
     * @return android view
     */
    protected abstract View createRenderer(android.content.Context context, Context jsCx, JSONObject options);

    public String getSessionID() {

        return sessionID;
    }

}

/*
 * Button widget whose renderer is built once and then reused. It uses the pad or phone attacher
 * according to usePadLayoutView, fills its parent, and is labelled with the options' "text". A
 * click runs the widget's "click" event only while enable is set. Text reads and writes go through
 * the attacher, so they need createRenderer to have run first.
 */
package com.fr.android.form.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaButtonAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaButtonAttacher4Pad;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 按钮控件: 点击时执行控件的 click 事件脚本
 */
public class IFButton extends IFWidgetCollector {

    private IFAbsFormParaWidgetAttacher button;

    public IFButton(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject options) {
        // Built only on the first call; later calls return the same view and ignore new options.
        if (button == null) {
            button = usePadLayoutView() ? new IFFormParaButtonAttacher4Pad(context) : new IFFormParaButtonAttacher(context);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            button.setText(options.optString("text"));
            button.setClicklistener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // enable is read at click time, so disabling the widget later stops click
                    // events without rebuilding the view.
                    if (enable) {
                        fireEventWithThisChange("click");
                    }
                }
            });
        }
        return button;
    }

    @Override
    public void setText(String text) {
        button.setText(text);
    }

    @Override
    public String getText() {
        return button.getValue();
    }

    @Override
    public boolean isPlain() {
        return true;
    }
}

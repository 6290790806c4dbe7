package com.fr.android.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Registered under "vertical". Its items are stacked, each as tall as its own "height" (pc pixels
 * converted to mobile pixels) and as wide as the layout.
 */
public class IFVerticalBoxLayout extends IFLayout {

    private LinearLayout box;

    public IFVerticalBoxLayout(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject options, String sessionID, int entryinfoid) {
        super(context, cx, scope, options, sessionID, entryinfoid);
        JSONArray items = options.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // An item may wrap its widget options under "el".
            JSONObject child = item.has("el") ? item.optJSONObject("el") : item;
            IFWidget widget = IFWidgetFactory.createWidget(context, cx, scope, child, getSessionID(), entryinfoid, appRelayout);
            if (widget != null) {
                widget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        IFHelper.pcPix2MobilePix(context, child.optInt("height"))));
                box.addView(widget);
            }
        }
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context cx, JSONObject options) {
        if (box == null) {
            box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
        }
        return box;
    }

}

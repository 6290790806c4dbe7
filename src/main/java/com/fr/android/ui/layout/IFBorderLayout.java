/*
 * Builds a white border layout from the options' region entries, taking an entry's el object when
 * it has one. Each entry carries its own items array. Every item's widget goes into a
 * CoreBorderLayout under that entry's region, sized to the screen width minus 100 pixels and the
 * height the item gives.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreBorderLayout;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFBorderLayout extends IFLayout {

    private CoreBorderLayout layout;

    public IFBorderLayout(Context context, org.mozilla.javascript.Context javascriptContext, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid) throws JSONException {
        super(context, javascriptContext, parentScope, options, sessionID, entryinfoid);

        setBackgroundColor(Color.WHITE);


        // getJSONArray throws when items is missing, while an entry with no nested items array
        // simply adds nothing.
        JSONArray formItems = options.getJSONArray("items");
        int len = formItems.length();
        for (int i = 0; i < len; i++) {
            JSONObject formItem = formItems.getJSONObject(i);
            JSONObject form;
            if (formItem.has("el")) {
                form = formItem.getJSONObject("el");
            } else {
                form = formItem;
            }
            JSONArray values = form.optJSONArray("items");
            for (int index = 0; (values != null) && index < values.length(); index++) {
                JSONObject value = values.optJSONObject(index);
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                // The item keeps its own height, or 0 if absent. The reduced width is written into
                // the options before the widget is created, so the widget is built at the size it
                // is placed with. For example, a 1080-pixel screen gives 980.
                int screenHeigth = value.optInt("height");
                // 增加padding边距 左右各50
                screenWidth = screenWidth - 100;
                value.put("height", screenHeigth);
                value.put("width", screenWidth);

                IFWidget widget = IFWidgetFactory.createWidget(context, javascriptContext, parentScope, value, getSessionID(), entryinfoid, appRelayout);
                if (widget != null) {
                    // getString throws JSONException when the entry has no region, which aborts
                    // construction.
                    CoreBorderLayout.LayoutParams layoutParams = new CoreBorderLayout.LayoutParams(formItem.getString("region"), screenWidth, screenHeigth);
                    widget.setLayoutParams(layoutParams);
                    layout.addView(widget);
                }

            }
        }
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context javascriptContext, JSONObject options) {
        // Created once and reused, so the widgets added in the constructor stay in the returned
        // view. layout must exist before the constructor's loop runs.
        if (this.layout == null) {
            this.layout = new CoreBorderLayout(context);
        }
        return this.layout;
    }
}

/*
 * Shared base for the phone fit layouts. It holds the renderer reference that subclasses set in
 * createRenderer. It also supplies the item unwrapping and filtering rules that both the counting
 * pass and the building loops use. Other shared logic covers background choice, short-tap
 * handling, jumping to a named widget and forwarding scroll listeners to the renderer. jump2Widget
 * and setLayoutScrollListener check for a null renderer, so they are harmless before
 * createRenderer has run.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFWidgetLinkHandler;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreFitInterface;
import com.fr.android.utils.IFLinkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public abstract class IFFitLayoutAbstractPhone extends IFFitLayout {

    protected CoreFitInterface layout;

    public IFFitLayoutAbstractPhone(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject option,
                                    String sessionID, int entryInfoID, int showWidth, int showHeight) {
        super(context, jsCx, scope, option, sessionID, entryInfoID, showWidth, showHeight);
    }

    /**
     * Uses the item's own "widgetBackground" when present and otherwise the container's, which is
     * passed through even when it is null.
     */
    protected void setWidgetBackground(IFWidget fitWidget, JSONObject jsonObject, JSONObject item) {
        JSONObject mutiParaWidgetBackground = jsonObject.optJSONObject("widgetBackground");
        JSONObject tempWidgetBackground = item.optJSONObject("widgetBackground");
        if (tempWidgetBackground != null) {
            fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(tempWidgetBackground));
        } else {
            fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(mutiParaWidgetBackground));
        }
    }

    /**
     * Counts the items that survive optionsConverter and skipWidget, the same filter the building
     * loops use.
     */
    protected int countShowItem(JSONArray widgets){
        int count = 0;
        for (int j = 0; j < widgets.length(); j++) {
            JSONObject item = widgets.optJSONObject(j);
            item = optionsConverter(item);
            if (skipWidget(item)) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * A wrapper item with its own "items" array is replaced by its first child. Unlike the tablet
     * version, no position or size is copied, since phone layouts overwrite those fields. A
     * missing child yields null, which skipWidget rejects.
     */
    protected JSONObject optionsConverter(JSONObject json) {
        JSONArray items = json.optJSONArray("items");
        if (items == null) {
            return json;
        }

        return items.optJSONObject(0);
    }

    /**
     * Skips null items, items with an empty type, items flagged "invisible", and "label" items
     * whose "value" is empty.
     */
    protected boolean skipWidget(JSONObject item) {
        if(item == null){
            return  true;
        }
        String xType = item.optString("type");

        if (IFStringUtils.isEmpty(xType)){
            return true;
        }

        if(item.optBoolean("invisible", false)) {
            return true;
        }

        if (IFComparatorUtils.equals(xType, "label")) {
            if (IFStringUtils.isEmpty(item.optString("value"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addOnClickEvent(final IFWidget widget, final JSONObject finalJsonValue) {
        widget.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consuming ACTION_DOWN keeps later events of the same gesture arriving here. The
                // view's own handling is not run for the down event itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                } else {
                    // A release less than 200 ms after the press counts as a click. Down at 1000
                    // ms and up at 1150 ms triggers clickOperation; up at 1250 ms does not.
                    final boolean needRefresh = event.getAction() == MotionEvent.ACTION_UP
                            && event.getEventTime() - event.getDownTime() < 200;
                    if (needRefresh) {
                        clickOperation(widget, finalJsonValue);
                    }
                }
                // Every event except the down event is also passed to the view's own handler.
                return view.onTouchEvent(event);
            }

        });
    }

    @Override
    public void setHandler(IFWidgetLinkHandler handler) {
        linkHandler = handler;
    }

    @Override
    public void jump2Widget(String widgetName) {
        // Name lookup goes through IFLinkManager for this session; a negative index or a missing
        // renderer leaves the selection unchanged.
        int id = IFLinkManager.indexWidget(widgetName, this.sessionID);
        if (id >= 0 && layout != null) {
            layout.changeChosenID(id);
        }
    }

    @Override
    public void setLayoutScrollListener(LayoutScrollListener listener) {
        // Before the renderer exists only the superclass call runs.
        // IFFitLayout4Phone.createRenderer passes layoutScrollListener to the renderer it creates.
        super.setLayoutScrollListener(listener);
        if (layout != null) {
            layout.setScrollListener(listener);
        }
    }
}

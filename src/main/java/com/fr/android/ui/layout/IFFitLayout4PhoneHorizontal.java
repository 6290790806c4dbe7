/*
 * Builds a landscape phone layout that pages through full-screen widgets in a
 * CoreFitLayoutHorizontal. Item handling is inherited from IFFitLayout4Phone, but
 * initWidgetsInLayout is replaced. Widget sizes come from the device display metrics, not from
 * showWidth and showHeight. Only items whose type IFWidgetFactory.canFullScreen accepts are kept.
 * jump2Widget turns a widget name into a page index on the same renderer.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreFitLayoutHorizontal;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFitLayout4PhoneHorizontal extends IFFitLayout4Phone {

    /**
     * Height in dp removed from the display height. At density 2, a 1080-pixel display gives 1080
     * - 70 = 1010 pixels.
     */
    private static final int YSHIFT = 35;

    /**
     * Hides the inherited layout field, so inherited methods that use layout do not see this
     * renderer; jump2Widget is overridden here to use it. initWidgetsInLayout runs inside the
     * superclass constructor and dereferences this field. An explicit initializer would run
     * afterwards and reset it.
     */
    private CoreFitLayoutHorizontal layout;

    public IFFitLayout4PhoneHorizontal(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject info,
                                       String sessionID, int entryInfoID, int showWidth, int showHeight) throws JSONException {
        super(context, jsCx, scope, info, sessionID, entryInfoID, showWidth, showHeight);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initWidgetsInLayout(final Context context, JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.optJSONArray("items");
        JSONObject mutiParaWidgetBackground = jsonObject.optJSONObject("widgetBackground");
        int fitHeight = 0;
        int fitWidth = 0;
        // Without a context both sizes stay 0.
        if (getContext() != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            fitHeight = dm.heightPixels - IFHelper.dip2px(context, YSHIFT);
            fitWidth = dm.widthPixels;
        }
        // A missing "items" array is tolerated by the loop condition.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            item = optionsConverter(item);
            if (skipWidget(item)) {
                continue;
            }
            String xType = item.optString("type");

            // Types that cannot go full screen are dropped entirely.
            if(!IFWidgetFactory.canFullScreen(xType)){
                continue;
            }
            item.put("widget_title", optionsConverterTitle((JSONObject)jsonArray.optJSONObject(i)));
            item.put("height", fitHeight);
            item.put("width", fitWidth);
            item.put("x", 0);
            item.put("y", 0);
            IFWidget fitWidget = IFWidgetFactory.createWidget(context, jsCx, parentScope, item,
                    getSessionID(), entryInfoID, appRelayout);
            if (fitWidget != null) {
                initWidget(fitWidget, item);
                CoreFitLayoutHorizontal.LayoutParams params = new CoreFitLayoutHorizontal.LayoutParams(xType, fitWidth, fitHeight);
                fitWidget.setLayoutParams(params);
                layout.addView(fitWidget);
                fitWidget.fireEvent("afterinit");
                JSONObject tempWidgetBackground = item.optJSONObject("widgetBackground");
                if (tempWidgetBackground != null) {
                    fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(tempWidgetBackground));
                } else {
                    // Falls back to the container's background when the item has none.
                    fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(mutiParaWidgetBackground));
                }
            }
        }
        IFLinkManager.reloadAllWidgetWithDefaultPara(sessionID);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject option) {
        if (layout == null) {
            layout = new CoreFitLayoutHorizontal(context);
        }
        return layout;
    }

    @Override
    public void jump2Widget(String widgetName) {
        // A negative index, or a renderer not yet built, leaves the current page unchanged.
        int id = IFLinkManager.indexWidget(widgetName, this.sessionID);
        if (id >= 0 && layout != null) {
            layout.changePage(id);
        }
    }

    public void setAbsHeight(int height) {
        // A call before the renderer exists does nothing.
        if (layout == null) {
            return;
        }
        layout.setAbsHeight(height);
    }

}

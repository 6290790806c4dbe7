/*
 * Builds a tablet fit layout from the option's "items" array by scaling each item's design-time
 * position and size to the display and placing a widget for it in a CoreFitLayout4Pad. The
 * constructor runs initWidgetsInLayout once. That method depends on layout having been created by
 * createRenderer, because it adds every widget through layout.addView. The items are first scanned
 * by getAllYValues. Then each item is unwrapped by optionsConverter, rewritten with its scaled
 * numbers, passed to IFWidgetFactory and given a background by setWidgetBackground. compileScaleX
 * and compileScaleY supply the scale factors used for both item geometry and the renderer's
 * height.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.parameter.data.IFWidgetLinkHandler;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreFitLayout4Pad;
import com.fr.android.ui.layout.core.CoreFitLayoutParams;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFWidgetFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFitLayout4Pad extends IFFitLayout {

    /**
     * Created lazily by createRenderer and reused afterwards; every widget in the layout is added
     * to this view.
     */
    private CoreFitLayout4Pad layout;

    /**
     * Pixels taken off each scaled width and height, leaving a gap between neighbouring widgets.
     */
    private static final int PAD_WIDGET_GAP = 5;
    /**
     * Pixels added to each scaled x and y, moving widgets in from the layout's edge.
     */
    private static final int BORDER_GAP = 2;

    public IFFitLayout4Pad(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope,
                           JSONObject option, String sessionID, int entryInfoID, int showWidth,
                           int showHeight) throws JSONException {
        super(context, jsCx, scope, option, sessionID, entryInfoID, showWidth, showHeight);
        // The software layer type is set on every device except the ones IFDeviceUtils.isLeTv
        // reports.
        if (!IFDeviceUtils.isLeTv()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        initWidgetsInLayout(context, option);
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context jsCx, JSONObject option) {
        // Only the first call builds the renderer; later calls return the same instance.
        if (layout == null) {
            layout = new CoreFitLayout4Pad(context, option, this.showWidth, getEndScaledShowHeight(option));
        }

        return layout;
    }

    /**
     * Multiplies the design height "fitLayoutHeight" by the vertical scale. With compState 0, a
     * design height of 600 and showHeight 900, the scale is 1.5 and the result is 900. With
     * another compState the width ratio is used instead, so showWidth 1024 over fitLayoutWidth 512
     * turns 600 into 1200. A missing fitLayoutHeight gives 0.
     */
    private int getEndScaledShowHeight(JSONObject option) {
        float scaleY = compileScaleY(option);
        int widgetLayoutHeight = option.optInt("fitLayoutHeight");
        return (int) (widgetLayoutHeight * scaleY);
    }

    private void initWidgetsInLayout(final Context context, final JSONObject itemsObject) throws JSONException {
        JSONArray items = itemsObject.optJSONArray("items");
        int count = items == null ? 0 : items.length();
        // An absent or empty "items" array makes the layout transparent and adds no widgets.
        if (count == 0) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            // 记录每个y值是否只出现一次, 后面处理label连写时需要知道是谁占了这一行
            Map<Integer, Boolean> yHasValue = getAllYValues(items);
            float scaleX = compileScaleX(itemsObject);
            float scaleY = compileScaleY(itemsObject);
            // Worked example with scaleX 2: an item at x 10 and width 100 becomes x 10*2+2 = 22
            // and width 100*2-5 = 195.
            for (int i = 0; i < count; i++) {
                JSONObject itemObject = items.optJSONObject(i);
                itemObject = optionsConverter(itemObject);
                if (itemObject == null) {
                    continue;
                }
                // 本来x, y, width, height需要自身乘库缩放比例
                int x = (int) (itemObject.optInt("x") * scaleX + BORDER_GAP);
                int y = (int) (itemObject.optInt("y") * scaleY + BORDER_GAP);
                int width = (int) (itemObject.optInt("width") * scaleX - PAD_WIDGET_GAP);
                int height = (int) (itemObject.optInt("height") * scaleY - PAD_WIDGET_GAP);

                // 位置放到corefitx, corefity中, 这里重设了x, y, width, height
                itemObject.put("widget_title", optionsConverterTitle((JSONObject)items.optJSONObject(i)));
                // The lookup uses the unscaled y, the same key getAllYValues stored, so it must
                // happen before y is overwritten with 0 two lines below.
                itemObject.put("single_line", yHasValue.get(itemObject.optInt("y")));
                // The widget is told it sits at 0,0, while its real scaled position travels in
                // corefitx and corefity and in the CoreFitLayoutParams built below.
                itemObject.put("x", 0);
                itemObject.put("y", 0);
                itemObject.put("width", width);
                itemObject.put("height", height);
                itemObject.put("corefitx", x);
                itemObject.put("corefity", y);
                itemObject.put("compState", itemsObject.optInt("compState"));
                IFWidget fitWidget = IFWidgetFactory.createWidget(context, jsCx, parentScope, itemObject,
                        getSessionID(), entryInfoID, appRelayout);
                if (fitWidget != null) {

                    // An invisible item is still built by the factory but is never initialized,
                    // added to the layout or given the "afterinit" event.
                    if(itemObject.optBoolean("invisible", false)) {
                        continue;
                    }

                    initWidget(fitWidget, itemObject);
                    CoreFitLayoutParams params = new CoreFitLayoutParams(itemObject.optString("type"), x, y, width, height);
                    fitWidget.setLayoutParams(params);
                    layout.addView(fitWidget);
                    fitWidget.fireEvent("afterinit");

                    // Passes the total item count, invisible and unconvertible items included, so
                    // the single-item branch of setWidgetBackground applies only when the array
                    // has exactly one entry.
                    setWidgetBackground(fitWidget, itemsObject, itemObject, count);
                }
            }
            // Runs once, after every widget has been added, so the default parameter reload
            // reaches the whole set.
            IFLinkManager.reloadAllWidgetWithDefaultPara(sessionID);
        }
    }

    /**
     * Maps each raw y to true when exactly one item has that y and to false when two or more share
     * it. Items at y 0, 40, 40 give {0=true, 40=false}. Items are unwrapped by optionsConverter
     * first, so wrapped items are keyed by their outer y.
     */
    private Map<Integer, Boolean> getAllYValues(JSONArray items) {
        Map<Integer, Boolean> yHasValue = new HashMap<Integer, Boolean>();
        int length = items.length();
        JSONObject itemObject;
        int y;
        for (int i = 0; i < length; i++) {
            itemObject = optionsConverter(items.optJSONObject(i));
            if (itemObject == null) {
                continue;
            }
            y = itemObject.optInt("y");
            if (yHasValue.containsKey(y)) {
                yHasValue.put(y, false);
            } else {
                yHasValue.put(y, true);
            }
        }
        return yHasValue;
    }
    /**
     * Chooses the widget's background. An item's own "widgetBackground" wins over the container's.
     * A lone full-screen item gets nothing when neither exists. A widget that is neither plain nor
     * has an editor falls back to the "corners_bg" drawable. A plain widget, or one with an
     * editor, always receives the container's background.
     */
    private void setWidgetBackground(IFWidget fitWidget, JSONObject itemsObject, JSONObject itemObject, int count) {
        JSONObject mutiParaWidgetBackground = itemsObject.optJSONObject("widgetBackground");
        JSONObject tempWidgetBackground = itemObject.optJSONObject("widgetBackground");
        if (count == 1 && IFWidgetFactory.canFullScreen(itemObject.optString("type"))) {
            if (tempWidgetBackground != null) {
                fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(tempWidgetBackground));
            } else if (mutiParaWidgetBackground != null) {
                fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(mutiParaWidgetBackground));
            }
        } else {
            if (!fitWidget.isPlain() && !fitWidget.hasEditor()) {
                if (tempWidgetBackground != null) {
                    fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(tempWidgetBackground));
                } else if (mutiParaWidgetBackground != null) {
                    fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(mutiParaWidgetBackground));
                } else {
                    fitWidget.setBackgroundDrawable(IFResourceUtil.getDrawableById(getContext(), "corners_bg"));
                }
            } else {
                fitWidget.setBackgroundDrawable(new IFFormUIBackgroundPane(mutiParaWidgetBackground));
            }
        }
    }
    /**
     * Horizontal scale is showWidth divided by the design width "fitLayoutWidth". A null object or
     * a width of 0 gives 1, which avoids dividing by zero.
     */
    private float compileScaleX(JSONObject json) {
        if (json == null) {
            return 1f;
        }
        int width = json.optInt("fitLayoutWidth");
        return width == 0 ? 1f : (float) showWidth / width;
    }

    private float compileScaleY(JSONObject json) {
        if (json == null) {
            return 1f;
        }
        // compState 0 scales height independently to fill showHeight. Any other value reuses the
        // horizontal scale, which keeps the design's aspect ratio.
        int compState = json.optInt("compState");

        if(compState == 0) {
            int widgetLayoutHeight = json.optInt("fitLayoutHeight");
            return widgetLayoutHeight == 0 ? 1f : (float)showHeight / widgetLayoutHeight;
        } else {
            return compileScaleX(json);
        }

    }

    /**
     * An item that has its own "items" array is treated as a wrapper. Its first child replaces it,
     * and the wrapper's x, y, width and height are copied onto that child. A null result tells the
     * callers to skip the item. The child is changed in place, so calling this twice on the same
     * item writes the same values again.
     */
    private JSONObject optionsConverter(JSONObject json) {
        JSONArray items = json.optJSONArray("items");
        if (items == null) {
            return json;
        }

        JSONObject result = items.optJSONObject(0);
        if(result != null) {
            try {
                // 这个情况下，width和height是重要的信息
                result.put("x", json.optInt("x"));
                result.put("y", json.optInt("y"));
                result.put("width", json.optInt("width"));
                result.put("height", json.optInt("height"));
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        }

        return result;
    }

    @Override
    public void setHandler(IFWidgetLinkHandler handler) {
        // Stores the handler in the inherited linkHandler field.
        linkHandler = handler;
    }

}

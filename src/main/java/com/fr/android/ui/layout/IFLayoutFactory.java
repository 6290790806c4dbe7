/*
 * Maps the "type" string of layout JSON to an IFLayout subclass and instantiates it by reflection.
 * The static block fills the two registries once per process: a general one and one with landscape
 * overrides. Which class the fit entry gets depends on whether IFContextManager reported a pad at
 * class load. createLayout picks a class from the orientation and the appRelayout flag, then tries
 * an eight-argument constructor before a six-argument one. It returns null whenever the type,
 * class lookup or construction fails.
 */
package com.fr.android.ui.layout;

import android.content.Context;

import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFContextManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFLayoutFactory {
    private static Map<String, Class<? extends IFLayout>> layoutMaps;
    private static Map<String, Class<? extends IFLayout>> horizontalLayoutMaps;

    static {
        layoutMaps = new HashMap<String, Class<? extends IFLayout>>();
        horizontalLayoutMaps = new HashMap<String, Class<? extends IFLayout>>();
        //注册默认布局
        layoutMaps.put("border", IFBorderLayout.class);
        layoutMaps.put("horizontal", IFHorizontalBoxLayout.class);
        layoutMaps.put("vertical", IFVerticalBoxLayout.class);
        layoutMaps.put("absolute", IFAbsoluteLayout.class);

        if (IFContextManager.isPad()) {
            layoutMaps.put("fit", IFFitLayout4Pad.class);
            horizontalLayoutMaps.put("fit", IFFitLayout4Pad.class);
        } else {
            layoutMaps.put("fit", IFFitlayout4ListViewPhone.class);
            horizontalLayoutMaps.put("fit", IFFitLayout4PhoneHorizontal.class);
        }
    }

    public static IFLayout createLayout(Context context, org.mozilla.javascript.Context cx, Scriptable scope, JSONObject options, String sessionID, int entryinfoid, int showWidth, int showHeight) {
        // Null options or a missing type key yield null with nothing logged.
        if (options == null || !options.has("type")) {
            return null;
        }

        String type = null;
        try {
            type = options.getString("type");
        } catch (JSONException e) {
            // After this failure type stays null, neither registry has a null key, and the method
            // ends in the not-registered branch.
            IFLogger.error("Options must have 'type' property!");
        }

        // Relayout defaults to on; when it is off, the pad fit layout is used whatever the type or
        // device.
        boolean appRelayout = options.optBoolean("appRelayout", true);
        Class<? extends IFLayout> widgetClass = null;
        if (appRelayout) {
            // Orientation is read on every call, unlike the pad check, which is fixed when the
            // class loads.
            if (IFDeviceUtils.isPortrait(context)) {
                widgetClass = layoutMaps.get(type);
            } else {
                // Only "fit" has its own landscape class; other types use the portrait one.
                widgetClass = horizontalLayoutMaps.get(type);
                if (widgetClass == null) {
                    widgetClass = layoutMaps.get(type);
                }
            }
        } else {
            widgetClass = IFFitLayout4Pad.class;
        }

        if (widgetClass == null) {
            IFLogger.error("Layout with type:" + type + " is not registered!");
            return null;
        } else {
            try {
                // A registered class takes these eight parameters, or the first six when it needs
                // no show size. Otherwise the exception is logged and null is returned.
                try {
                    // Example: "fit" on a phone in portrait resolves to IFFitlayout4ListViewPhone,
                    // which has this constructor. "vertical" resolves to IFVerticalBoxLayout,
                    // which has only the six-argument one, so this lookup throws and showWidth and
                    // showHeight are dropped.
                    Constructor<? extends IFLayout> c = widgetClass.getConstructor(new Class[]{Context.class, org.mozilla.javascript.Context.class, Scriptable.class, JSONObject.class, String.class, int.class, int.class, int.class});
                    return c.newInstance(new Object[]{context, cx, scope, options, sessionID, entryinfoid, showWidth, showHeight});
                } catch (NoSuchMethodException e) {
                    Constructor<? extends IFLayout> c = widgetClass.getConstructor(new Class[]{Context.class, org.mozilla.javascript.Context.class, Scriptable.class, JSONObject.class, String.class, int.class});
                    return c.newInstance(new Object[]{context, cx, scope, options, sessionID, entryinfoid});
                }
            } catch (Exception e) {
                IFLogger.error(e.getMessage(), e);
            }
        }

        return null;
    }


}

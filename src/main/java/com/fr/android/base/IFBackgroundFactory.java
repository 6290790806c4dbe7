/*
 * Builds a chart background from JSON by looking up its "backgroundType" in a fixed registry of
 * six background classes and calling that class's JSONObject constructor by reflection. JSON
 * without the type key, or null JSON, falls back to the color background. Any lookup or
 * construction failure is logged and yields null, so callers must handle a null result.
 */
package com.fr.android.base;

import com.fr.android.chart.IFBackground;
import com.fr.android.stable.IFLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFBackgroundFactory {

    /**
     * Filled once in the static block; a new background kind needs an entry here and a public
     * JSONObject constructor, since getConstructor finds only public ones.
     */
    private static Map<String, Class<? extends IFBackground>> maps = new HashMap<String, Class<? extends IFBackground>>();
    static{
        maps.put("ColorBackground", IFColorBackground.class);
        maps.put("IntervalColorBackground", IFIntervalColorBackground.class);
        maps.put("ImageBackground", IFImageBackground.class);
        maps.put("TextureBackground", IFTextureBackground.class);
        maps.put("PatternBackground", IFPatternBackground.class);
        maps.put("GradientBackground", IFGradientBackground.class);
    }

    public static IFBackground createBackground(JSONObject json){
        if(json != null && json.has("backgroundType")){
            String type = json.optString("backgroundType");
            Class<? extends IFBackground> clazz = maps.get(type);
            // An unknown type does not get the color fallback; it returns null.
            if(clazz == null){
                IFLogger.error("Background with type:"+type+" is not registered!");
                return null;
            }
            try {
                Constructor<? extends IFBackground> c = clazz.getConstructor(new Class[] { JSONObject.class });
                return c.newInstance(new Object[] { json });
            } catch (NoSuchMethodException e) {
                IFLogger.error(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                IFLogger.error(e.getMessage(), e);
            } catch (InstantiationException e) {
                IFLogger.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                IFLogger.error(e.getMessage(), e);
            }
        }else{
            try {
                Class<? extends IFBackground> clazz = maps.get("ColorBackground");
                Constructor<? extends IFBackground> c = clazz.getConstructor(new Class[] { JSONObject.class });
                // json may be null on this path, in which case the color background's constructor
                // receives null.
                return c.newInstance(new Object[] { json });
            } catch (NoSuchMethodException e) {
                IFLogger.error(e.getMessage(), e);
            } catch (InstantiationException e) {
                IFLogger.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                IFLogger.error(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                IFLogger.error(e.getMessage(), e);
            }
        }
        return null;
    }
}

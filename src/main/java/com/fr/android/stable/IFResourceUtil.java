/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, and each
 * typed getter passes a fixed resource type to one private helper. An id of 0 means not found. It
 * is returned for a null context or name and for a missing resource, and a missing resource is
 * also logged. The two Drawable getters turn that 0 into null instead of loading anything.
 */
package com.fr.android.stable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * 按名字查找资源id
 */
public class IFResourceUtil {

    private IFResourceUtil() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // Searching under context.getPackageName() means only resources of the running app's
        // package are found.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            IFLogger.error("Cannot find " + type + " resource: " + name);
        }
        return id;
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static Drawable getDrawableById(Context context, String name) {
        int id = getDrawableId(context, name);
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    public static Drawable getDrawableByColorId(Context context, String name) {
        int id = getIdentifier(context, name, "color");
        if (id == 0) {
            return null;
        }
        // Builds a solid drawable from the color value rather than loading a drawable resource.
        return new ColorDrawable(context.getResources().getColor(id));
    }
}

/*
 * Base for backgrounds drawn from a bitmap, which is built from a string value in the JSON.
 */
package com.fr.android.base;

import android.graphics.Bitmap;

import com.fr.android.chart.IFBackground;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFImagePosition;
import com.fr.android.tools.IFImageTools;

import org.json.JSONObject;

public abstract class IFBackgroundUseBitMap implements IFBackground{

    protected Bitmap bitmap;

    public IFBackgroundUseBitMap(JSONObject json){
        if(json == null){
            return;
        }
        // "src" takes precedence; "image" is read only when "src" is empty or missing. A null json
        // leaves bitmap null.
        String definition = json.optString("src");
        if(IFStringUtils.isEmpty(definition)){
            bitmap = IFImageTools.createBitmapWithString(json.optString("image"));
        }else{
            bitmap = IFImageTools.createBitmapWithString(json.optString("src"));
        }
    }

    public IFBackgroundUseBitMap(Bitmap image, IFImagePosition layout){
        this.bitmap = image;
    }

}

/*
 * Font description for drawing chart text: a Typeface, an ARGB color, a style and a size scaled
 * for the device. Constructors fill it from defaults, from another IFFont, from JSON options or
 * from a size and font name, and the setters then change single properties.
 */
package com.fr.android.ifbase;

import android.graphics.Typeface;

import com.fr.android.stable.IFHelper;

import org.json.JSONObject;

public class IFFont implements Cloneable {
    public static final int DEFAULT_SIZE = 9;
    private Typeface font = Typeface.create("SimSun", 0);
    /**
     * Default color is opaque black as an ARGB int (0xFF000000).
     */
    private int color = -16777216;
    private int style;
    private float size = 9.0F;

    public IFFont() {
        this.font = Typeface.create("SimSun", 0);
        this.color = -16777216;
        // Default size of 9 is scaled with the chart pixel conversion, unlike the unscaled 9.0 in
        // the field initializer.
        this.size = IFHelper.pcPix2MobilePix4Chart(9.0F);
    }

    public IFFont(IFFont ifFont) {
        this.font = ifFont.font;
        this.color = ifFont.color;
        this.size = ifFont.size;
    }

    public IFFont(JSONObject options) {
        if (options == null) {
            // Null options keep the field defaults, including the unscaled size 9.0.
            return;
        }
        // Style is worked out first so the Typeface is created with it.
        style = getFontStyle(options.optString("style"));
        font = Typeface.create(options.optString("fontName", "SimSun"), style);
        color = IFHelper.rgb2Color(options.optString("color", "rgb(0, 0, 0)"));
        // JSON size uses the dip conversion for chart text, with 9 as the default when the key is
        // missing.
        size = IFHelper.dip2px4ChartText(options.optInt("size", DEFAULT_SIZE));
    }

    public IFFont(JSONObject options, int size){
        this(options);
        // Replaces the JSON size with the given size run through the chart pixel conversion.
        this.size = IFHelper.pcPix2MobilePix4Chart(size);
    }

    public IFFont(int fontSize,String fontName){
        // This size is stored as given, with no device scaling.
        this.size = fontSize;
        this.font = Typeface.create(fontName,0);
    }

    private int getFontStyle(String description) {
        // Only the exact lower-case strings "bold", "italic" and "bold italic" are recognised;
        // anything else gives NORMAL.
        if ("bold".equals(description)) {
            return Typeface.BOLD;
        } else if ("italic".equals(description)) {
            return Typeface.ITALIC;
        } else if ("bold italic".equals(description)) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }

    public void setFontName(String fontName){
        // Keeps the current style when the family changes.
        this.font = Typeface.create(fontName,style);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setTypeface(String name) {
        // Creates the typeface with NORMAL style but leaves the style field as it is.
        this.font = Typeface.create(name, Typeface.NORMAL);
    }

    public void setTypeface(Typeface typeface) {
        this.font = typeface;
    }

    public Typeface getFont() {
        return this.font;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the same Typeface instance.
        return super.clone();
    }

    /**
     * 是否可显示，底层算法里面需要提前判断是否可显示
     */
    public boolean canDisplay(){
        //全部返回true
        return true;
    }
}

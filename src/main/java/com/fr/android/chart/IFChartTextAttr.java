/*
 * Holds text styling for chart labels: an alignment mode, a rotation, a font, and several integer
 * settings that are only reachable through accessors. The JSON constructor reads alignText and
 * rotation, both defaulting to 0, and takes the font from "frFont", else from "font", else a
 * default IFFont. IFChartTextGlyph reads alignText, and a value of 1 makes it place lines side by
 * side instead of stacking them.
 */
package com.fr.android.chart;

import android.graphics.Color;

import com.fr.android.ifbase.IFFont;

import org.json.JSONObject;

public class IFChartTextAttr {
    /**
     * A value of 1 is read by IFChartTextGlyph as side-by-side line layout; other values stack
     * lines downward.
     */
    private int alignText;
    private int rotation;
    /**
     * Stays null when the JSON constructor gets null or when a null font is passed in, which is
     * why the color accessors check it.
     */
    private IFFont frFont;
    private int pl;
    private int pr;
    private int ls;
    private int va;
    private int ts;
    private int td;
    private int script;

    public IFChartTextAttr() {
        frFont = new IFFont();
    }

    public IFChartTextAttr(int fontSize) {
        frFont = new IFFont();
        frFont.setSize(fontSize);
    }

    public IFChartTextAttr(IFFont font) {
        frFont = font;
    }

    public IFChartTextAttr(JSONObject options) {
        // With null options every field keeps its default, including a null font.
        if (options == null) {
            return;
        }
        alignText = options.optInt("alignText", 0);
        rotation = options.optInt("rotation", 0);
        // "frFont" takes precedence when both keys are present.
        if (options.has("frFont")) {
            frFont = new IFFont(options.optJSONObject("frFont"));
        } else if (options.has("font")) {
            frFont = new IFFont(options.optJSONObject("font"));
        } else {
            frFont = new IFFont();
        }
    }

    public int getRotation() {
        return rotation;
    }

    public IFFont getFont() {
        return frFont;
    }

    public void setFontColor(int color) {
        if (frFont != null) {
            frFont.setColor(color);
        }
    }

    public int getFontColor() {
        if (frFont != null) {
            return frFont.getColor();
        }
        // Black is the fallback color when there is no font.
        return Color.BLACK;
    }

    public void setFont(IFFont font) {
        frFont = font;
    }

    public int getAlignText() {
        return alignText;
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getPl() {
        return pl;
    }

    public void setPl(int pl) {
        this.pl = pl;
    }

    public int getPr() {
        return pr;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public int getLs() {
        return ls;
    }

    public void setLs(int ls) {
        this.ls = ls;
    }

    public int getVa() {
        return va;
    }

    public void setVa(int va) {
        this.va = va;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public int getTd() {
        return td;
    }

    public void setTd(int td) {
        this.td = td;
    }

    public int getScript() {
        return script;
    }

    public void setScript(int script) {
        this.script = script;
    }
}

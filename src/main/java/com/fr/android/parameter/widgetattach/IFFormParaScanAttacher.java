/*
 * Lays out one IFParaWidgetAttacherButtonEditor that fills this attacher, with the QR-code
 * drawable as its icon, and forwards value, text and hint to it. Because setText and setValue both
 * write the same text, getValue returns whatever either call last showed.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor;
import com.fr.android.stable.IFResourceUtil;

/**
 * 扫码控件的外观: 显示扫到的文字, 尾部是二维码图标; 点击由控件自己打开扫码界面
 */
public class IFFormParaScanAttacher extends IFAbsFormParaWidgetAttacher {

    /**
     * The only child; its displayed text is the value.
     */
    private IFParaWidgetAttacherButtonEditor scanText;

    public IFFormParaScanAttacher(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanText = new IFParaWidgetAttacherButtonEditor(context);
        scanText.setButtonResource(IFResourceUtil.getDrawableId(context, "iocn_qrcode_blue"));
        addView(scanText);
    }

    @Override
    public String getValue() {
        return scanText.getValue();
    }

    @Override
    public void setValue(String value) {
        scanText.setValue(value);
    }

    /**
     * 扫码控件显示的就是它的值
     */
    @Override
    public void setText(String value) {
        scanText.setValue(value);
    }

    @Override
    public void setHint(String hint) {
        scanText.setHint(hint);
    }
}

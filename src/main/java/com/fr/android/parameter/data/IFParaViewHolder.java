package com.fr.android.parameter.data;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 参数列表行的视图缓存
 */
public class IFParaViewHolder {
    public ImageView imageView;
    public TextView titleMobileLabel;
    public TextView valueView;
    //无编辑器控件(开关、按钮)的行与有编辑器的行不能互相复用
    public boolean hasNoEditor;
}

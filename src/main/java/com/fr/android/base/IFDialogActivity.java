/*
 * Base for full-screen pages that show no title bar.
 */
package com.fr.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 欢迎, 登录等全屏页面的基类: 不带标题栏, 提示框以它为宿主
 */
public class IFDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request must come before any content view is set, which would otherwise make
        // it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}

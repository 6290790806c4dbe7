/*
 * Startup activity that registers itself as the device context, then opens the pad or phone
 * welcome screen chosen by IFContextManager.isPad(), passing along any extras it was launched
 * with. It finishes right away, so it does not stay on the back stack.
 */
package com.fr.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fr.android.app.activity.IFWelcome4Pad;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.utils.IFContextManager;

/**
 * 程序入口: 按设备打开手机或平板的欢迎界面
 * (与 LoadAppFromWelcomeActivity 不同, 这不是外部调用)
 */
public class IFLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IFContextManager.registerDeviceContext(this);
        Intent intent = new Intent(this, IFContextManager.isPad() ? IFWelcome4Pad.class : IFWelcome4Phone.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}

/*
 * Base for list pages that show no title bar.
 */
package com.fr.android.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;

/**
 * 服务器列表等列表页面的基类: 不带标题栏, 提示框以它为宿主
 */
public class IFDialogListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request must come before any content view is set, which would otherwise make
        // it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Pad login dialog activity locked to landscape. It hands the bundle stored under
 * IFWelcome.FR_EXTRA to an IFContentUI4PadZY content view, and reloads that view's data when the
 * add-server screen returns with its success code.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.fr.android.base.IFDialogActivity;
import com.fr.android.stable.IFUIConstants;

/**
 * Pad 上从 OA 进入时的登录界面: 只列出保存的那个服务器, 登录时带上 frextra
 */
public class IFLoginZY4Pad extends IFDialogActivity {

    private IFContentUI4PadZY contentUI4PadZY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // getBundleExtra gives null when the starting intent carries no such extra, so the content
        // view is built with a null bundle in that case.
        contentUI4PadZY = new IFContentUI4PadZY(this, getIntent().getBundleExtra(IFWelcome.FR_EXTRA));
        setContentView(contentUI4PadZY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑服务器后刷新列表
        if (requestCode == IFUIConstants.ADD_SERVER_REQ_CODE && resultCode == IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE) {
            contentUI4PadZY.refreshData();
        }
    }
}

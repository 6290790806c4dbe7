/*
 * Phone form of the add-server screen: it builds IFAddServerUI4Phone in code, assigns its views to
 * the base class fields and runs the base initializers plus its own submit wiring. Submit records
 * the name, normalizes the URL with dealUrl and tests the server through IFLoginInfo.testServer,
 * whose replies reach the base mHander. On success the recorded name is returned with
 * ADD_SERVER_SUCCESS_RESULT_CODE and the activity slides out.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.qrscan.camera.CameraManager;
import com.fr.android.app.qrscan.decoding.InactivityTimer;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;

public class IFAddServer4Phone extends IFAddServer {
    private IFAddServerUI4Phone addServerUI4Phone;
    /**
     * Set on each submit click and returned on success, so the result carries the name that was
     * actually tested.
     */
    protected String currentServerName;

    @Override
    protected void onTestServerSuccess() {
        // The result intent names no target class. The caller reads only the "server" extra and
        // the result code.
        Intent intent = new Intent();
        intent.putExtra("server", currentServerName);
        setResult(IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE, intent);
        finish();

        int anim_slide_left_in = IFResourceUtil.getAnimId(IFAddServer4Phone.this, "slide_left_in");
        int anim_slide_right_out = IFResourceUtil.getAnimId(IFAddServer4Phone.this, "slide_right_out");
        overridePendingTransition(anim_slide_left_in, anim_slide_right_out);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the tablet form, orientation is not locked here. initWidgets marks the camera
        // preview as portrait.
        addServerUI4Phone = new IFAddServerUI4Phone(IFAddServer4Phone.this);
        addServerUI4Phone.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addServerUI4Phone.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFAddServer4Phone.this, "body_background"));

        setContentView(addServerUI4Phone);
        // 埋点 二维码输入
        IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Codeinput", "codeinput"));

        // initWidgets must run first, since the other initializers and listeners use the fields it
        // assigns.
        initWidgets();
        initIntentData();
        initWidgetQrscan();
        initWidgetEdit();
        initWidgetSubmit();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These watchers do nothing on edit, so submit's enabled state is not tied to the field
        // contents. The click handler checks for empty fields instead.
        serverName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        serverUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The timer is created here because handleDecode and onDestroy in the base class use it
        // without a null check.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // When the caller sets showTip4Add, a prompt asks the user to add a server by code, and
        // the confirm button only dismisses it.
        if (getIntent().getBooleanExtra("showTip4Add", false)) {
            IFUIMessager.operation(IFAddServer4Phone.this, IFInternationalUtil.getString(this, "fr_please_add_code"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IFUIMessager.dismiss();
                        }
                    }
            );
        }
    }

    private void initWidgets() {
        CameraManager.init(getApplication());
        // The flag is static on CameraManager and is set to false here, as the phone preview is
        // portrait.
        CameraManager.isLandscape = false;
        qrscan = addServerUI4Phone.getQrscan();
        edit = addServerUI4Phone.getEdit();
        back = addServerUI4Phone.getBack();
        submit = addServerUI4Phone.getSubmit();
        serverName = addServerUI4Phone.getServername();
        serverUrl = addServerUI4Phone.getUrl();
        linearLayout = addServerUI4Phone.getServerMsg();
        viewfinderView = addServerUI4Phone.getViewfinderView();
        surfaceView = addServerUI4Phone.getSurfaceView();
    }

    private void initWidgetSubmit() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is captured before the check, so even a failed click overwrites
                // currentServerName.
                currentServerName = IFAddServer4Phone.this.serverName.getText().toString();
                String serverUrl = IFAddServer4Phone.this.serverUrl.getText().toString();

                // If either field is empty, the server-name-required message is shown and no test
                // runs. Otherwise the URL is normalized by dealUrl before testServer is called.
                if (IFStringUtils.isEmpty(currentServerName) || IFStringUtils.isEmpty(serverUrl)) {
                    String nameIsRequired = IFAddServer4Phone.this.getString(IFResourceUtil.getStringId(IFAddServer4Phone.this, "fr_server_name_required"));
                    IFUIMessager.info(IFAddServer4Phone.this, nameIsRequired);
                } else {
                    // 去掉url中的参数后再测试服务器
                    IFLoginInfo.testServer(dealUrl(serverUrl), id, currentServerName, mHander, IFAddServer4Phone.this);
                }
            }
        });
    }
}

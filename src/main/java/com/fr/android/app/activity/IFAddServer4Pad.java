/*
 * Tablet form of the add-server screen: it locks the screen to landscape, builds IFAddServerUI4Pad
 * in code and assigns its views to the base class fields. It then runs the base initializers and
 * its own submit wiring. Submit tests the typed server through IFLoginInfo.testServer, whose
 * replies go to the base mHander. On success the typed name is returned with
 * ADD_SERVER_SUCCESS_RESULT_CODE and the screen slides out.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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

public class IFAddServer4Pad extends IFAddServer {

    private IFAddServerUI4Pad addServerUI4Pad;

    @Override
    protected void onTestServerSuccess() {
        // The name is read from the text field when the test succeeds, so it reflects any edit
        // made after submit was pressed.
        Intent intent = new Intent(this, IFServerPage4Pad.class);
        intent.putExtra("server",addServerUI4Pad.getServername().getText().toString());
        setResult(IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE, intent);
        finish();

        // The slide animation is set right after finish, so it applies to this activity's exit.
        int anim_slide_left_in = IFResourceUtil.getAnimId(IFAddServer4Pad.this, "slide_left_in");
        int anim_slide_right_out = IFResourceUtil.getAnimId(IFAddServer4Pad.this, "slide_right_out");
        overridePendingTransition(anim_slide_left_in, anim_slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is required here because initWidgets also tells CameraManager the preview is
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        addServerUI4Pad = new IFAddServerUI4Pad(IFAddServer4Pad.this);
        addServerUI4Pad.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addServerUI4Pad.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFAddServer4Pad.this, "pad_background_2x"));

        setContentView(addServerUI4Pad);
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

        // Both watchers recompute submit's enabled state after each edit, so submit stays disabled
        // while either field is empty.
        serverName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSubmitButtonEnabled();
            }
        });

        serverUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSubmitButtonEnabled();
            }
        });

        // The timer is created here because handleDecode and onDestroy in the base class use it
        // without a null check.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // When the caller sets showTip4Add, a prompt asks the user to add a server by code, and
        // the confirm button only dismisses it.
        if(getIntent().getBooleanExtra("showTip4Add",false)){
            IFUIMessager.operation(IFAddServer4Pad.this,IFInternationalUtil.getString(this, "fr_please_add_code"),
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            IFUIMessager.dismiss();
                        }
                    }
            );
        }
    }

    private void initWidgetSubmit() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. Otherwise a message asks for name and URL and no
                // test runs.
                if (!IFStringUtils.isEmpty(serverName.getText().toString()) && !IFStringUtils.isEmpty(serverUrl.getText().toString())) {
                    final String serverName = IFAddServer4Pad.this.serverName.getText().toString();
                    final String serverUrl = IFAddServer4Pad.this.serverUrl.getText().toString();
                    // The URL is normalized by dealUrl (protocol added, query removed) before the
                    // test. The id is passed along so the test refers to the entry being edited,
                    // or null for a new one.
                    IFLoginInfo.testServer(dealUrl(serverUrl), id, serverName, mHander, IFAddServer4Pad.this);
                } else {
                    IFUIMessager.info(IFAddServer4Pad.this,IFInternationalUtil.getString(IFAddServer4Pad.this, "fr_name_url_required"));
                }
            }
        });
    }

    private void initWidgets() {
        // CameraManager is initialized with the application context. Its landscape flag is static,
        // so each screen variant sets it again.
        CameraManager.init(getApplication());
        CameraManager.isLandscape = true;
        qrscan = addServerUI4Pad.getQrscan();
        edit = addServerUI4Pad.getEdit();
        back = addServerUI4Pad.getBack();
        submit = addServerUI4Pad.getSubmit();
        serverName = addServerUI4Pad.getServername();
        serverUrl = addServerUI4Pad.getUrl();
        linearLayout = addServerUI4Pad.getServerMsg();
        viewfinderView = addServerUI4Pad.getViewfinderView();
        surfaceView = addServerUI4Pad.getSurfaceView();
    }

}

/*
 * Shows a login screen for the server whose ID is saved in preferences. onCreate looks up that
 * server record, shows its name, fills in the username (or locks both fields to a fixed demo
 * account in demo mode) and hides three controls. Submitting checks both fields, copies the
 * credentials and launch extras into the server record and passes it to login() with
 * loginHandler4Phone, whose reply closes the screen on success or shows an error. The edit icon
 * opens the server editor for a result, and onActivityResult then updates the server label.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.base.IFDialogActivity;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFSharedPreferencesHelper;

/**
 * <p>
 * 登录界面
 */
public class IFLoginZY extends IFDialogActivity {
    private View backButton;
    private ImageView edit;
    private EditText userName;
    private EditText passWord;
    private TextView login;

    /**
     * Gets the login result from loginInfo.login. It first resets the button background, because
     * loginCurrentServer left the pressed drawable set while the login was pending. Any msg.what
     * other than LOGIN_SUCCESS is turned into a message by getLoginErrorInfo.
     */
    private Handler loginHandler4Phone = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            login.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFLoginZY.this, "button_login_normal"));
            if (msg.what == IFConstants.LOGIN_SUCCESS) {
                IFLoginZY.this.finish();
            } else {
                IFUIMessager.info(IFLoginZY.this, IFLoginInfo.getLoginErrorInfo(msg, IFLoginZY.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(IFResourceUtil.getLayoutId(this, "login"));

        // getServerInfo may return null for the saved ID; then both the server label and the
        // username prefill are skipped.
        String serverID = IFSharedPreferencesHelper.getSaveServerID(this);
        IFLoginInfo loginInfo = IFDatabaseDealer.getServerInfo(this, serverID);
        TextView serverMsg = (TextView) findViewById(IFResourceUtil.getId(this, "server_msg"));
        if (loginInfo != null && serverMsg != null) {
            serverMsg.setText(loginInfo.getServerName());
        }

        // Delegates to onBackPressed, so this button behaves like the system back key.
        this.backButton = findViewById(IFResourceUtil.getId(this, "fr_login_back"));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IFLoginZY.this.onBackPressed();
            }

        });

        edit = (ImageView) findViewById(IFResourceUtil.getId(this, "server_edit"));
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCurrentServer();
            }
        });

        userName = (EditText) findViewById(IFResourceUtil.getId(this, "login_username"));
        passWord = (EditText) findViewById(IFResourceUtil.getId(this, "login_password"));
        login = (TextView) findViewById(IFResourceUtil.getId(this, "login_submit"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginCurrentServer();
            }
        });

        //演示模式下使用固定的demo账号
        if (IFLoginInfo.getInstance(this).isDemoNow()) {
            // Disabled fields cannot be edited, so the empty-field check in loginCurrentServer
            // passes with these fixed values.
            userName.setEnabled(false);
            passWord.setEnabled(false);
            userName.setText("demo");
            passWord.setText("demo");
        } else if (loginInfo != null) {
            userName.setText(loginInfo.getUsername());
            // The password is cleared even when a record exists, so the user must type it again;
            // an empty password is rejected at submit.
            passWord.setText("");
        }

        hideSomeButtons();
    }

    /**
     * 用于登录界面编辑服务器信息
     */
    private void editCurrentServer() {
        // Reads the record again on each tap instead of reusing the one from onCreate; if it no
        // longer exists, nothing opens.
        String serverID = IFSharedPreferencesHelper.getSaveServerID(this);
        IFLoginInfo loginInfo = IFDatabaseDealer.getServerInfo(this, serverID);
        if (loginInfo == null) {
            return;
        }
        Intent intent = new Intent(this, IFAddServer4Phone.class);
        intent.putExtra("name", loginInfo.getServerName());
        intent.putExtra("id", loginInfo.getServerId());
        intent.putExtra("url", loginInfo.getServerUrl());
        // onActivityResult matches this request code to update the server label.
        startActivityForResult(intent, IFUIConstants.ADD_SERVER_REQ_CODE);

        // overridePendingTransition must come right after startActivityForResult to apply the
        // slide to this transition.
        int anim_slide_right_in = IFResourceUtil.getAnimId(this, "slide_right_in");
        int anim_slide_left_out = IFResourceUtil.getAnimId(this, "slide_left_out");
        overridePendingTransition(anim_slide_right_in, anim_slide_left_out);
    }

    private void loginCurrentServer() {
        // The pressed drawable is set before validation, so each early return below has to restore
        // the normal drawable itself.
        login.setBackgroundDrawable(IFResourceUtil.getDrawableById(this, "button_login_press"));
        String name = userName.getText().toString();
        String password = passWord.getText().toString();
        if (IFStringUtils.isEmpty(name) || IFStringUtils.isEmpty(password)) {
            String usernamePasswordRequired = getString(IFResourceUtil.getStringId(this, "fr_username_password_required"));
            IFUIMessager.info(this, usernamePasswordRequired);
            login.setBackgroundDrawable(IFResourceUtil.getDrawableById(this, "button_login_normal"));
            return;
        }
        // If no record matches the saved ID, the method returns without any message to the user.
        String serverID = IFSharedPreferencesHelper.getSaveServerID(this);
        IFLoginInfo loginInfo = IFDatabaseDealer.getServerInfo(this, serverID);
        if (loginInfo == null) {
            login.setBackgroundDrawable(IFResourceUtil.getDrawableById(this, "button_login_normal"));
            return;
        }
        loginInfo.setUsername(name);
        loginInfo.setPassword(password);
        // Passes along the frextra bundle from the intent that launched this screen; it is null if
        // the launcher gave none.
        loginInfo.setFrextra(getIntent().getBundleExtra("frextra"));
        loginInfo.setAutoLogin(true);
        try {
            loginInfo.login(this,loginHandler4Phone);
        } catch (Exception e) {
            IFLogger.error("error in login " + e.getMessage());
            login.setBackgroundDrawable(IFResourceUtil.getDrawableById(this, "button_login_normal"));
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null to the messager.
            IFUIMessager.info(this, String.valueOf(e.getMessage()));
            return;
        }
        // Runs when login() does not throw, before the handler reports the outcome.
        IFDatabaseDealer.insertUserInfo(this, loginInfo);
        // Stores true for save_password even though the checkbox for it is hidden in
        // hideSomeButtons.
        IFSharedPreferencesHelper.writePasswordConfig(IFLoginZY.this, "save_password", true);
    }

    //隐藏保存密码、自动登录和删除服务器按钮
    private void hideSomeButtons() {
        // Removes these three controls with GONE, so they take no layout space on this screen.
        findViewById(IFResourceUtil.getId(this, "fr_login_save_password")).setVisibility(View.GONE);
        findViewById(IFResourceUtil.getId(this, "fr_login_auto_login")).setVisibility(View.GONE);
        findViewById(IFResourceUtil.getId(this, "server_delete")).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //编辑服务器后返回的数据的处理
        if (requestCode == IFUIConstants.ADD_SERVER_REQ_CODE) {
            // Only ADD_SERVER_SUCCESS_RESULT_CODE updates the label; other result codes from the
            // editor are ignored.
            String tmpServerName;
            switch (resultCode) {
                case IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE:
                    // A missing or empty "server" extra leaves the label unchanged.
                    tmpServerName = data.getStringExtra("server");
                    TextView serverMsg = (TextView) findViewById(IFResourceUtil.getId(this, "server_msg"));
                    if (serverMsg != null && IFStringUtils.isNotEmpty(tmpServerName)) {
                        serverMsg.setText(tmpServerName);
                    }
                    break;
            }
        } else {
            // For any other request code, result code 0 (the value of Activity.RESULT_CANCELED)
            // finishes this login screen too.
            switch (resultCode) {
                case 0:
                    finish();
                    break;
            }
        }
    }
}

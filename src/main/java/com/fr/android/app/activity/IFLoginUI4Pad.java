/*
 * Builds the pad login panel as one column of rows centred vertically in this layout: a username
 * field, a masked password field, an optional row with the remember-password and auto-login
 * checkboxes, and a login button. The tap listeners tie the two checkboxes together, so auto-login
 * is only left ticked together with remember-password. The owning screen reads the inputs and
 * checkbox state through the getters, attaches its own handler to the login button, and keeps the
 * chosen server through setServerId and getServerId.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.base.IFSingleTabListener;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.IFRectCheckbox;

/**
 * Pad 登录界面右半边: 用户名, 密码, 记住密码和自动登录(可不显示), 登录按钮;
 * 记下左边选中的服务器id
 */
public class IFLoginUI4Pad extends RelativeLayout {

    private static final int INPUT_HEIGHT = 44;
    private static final int GAP = 10;
    private static final int TEXT_SIZE = 18;

    private EditText username;
    private EditText password;
    private IFRectCheckbox savePassword;
    private IFRectCheckbox autoLogin;
    private TextView login;
    /**
     * Starts as an empty string rather than null, so getServerId returns "" until setServerId is
     * called.
     */
    private String serverId = "";

    public IFLoginUI4Pad(Context context) {
        this(context, true);
    }

    /**
     * @param showCheckbox 是否显示记住密码和自动登录
     */
    public IFLoginUI4Pad(Context context, boolean showCheckbox) {
        super(context);
        // The form wraps its content height. Every row below uses createRowParams, so with
        // checkboxes it stacks four rows: 4 × 44 + 4 × 10 = 216 units before dip2px. Without them
        // it stacks three rows: 3 × 44 + 3 × 10 = 162.
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        formParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        addView(form, formParams);

        username = createInput(context, IFInternationalUtil.getString(context, "fr_login_username"), false);
        password = createInput(context, IFInternationalUtil.getString(context, "fr_login_password"), true);
        form.addView(username, createRowParams(context, INPUT_HEIGHT));
        form.addView(password, createRowParams(context, INPUT_HEIGHT));

        // When showCheckbox is false neither checkbox is created, so both fields stay null and the
        // accessors below return false or do nothing.
        if (showCheckbox) {
            LinearLayout checkLayout = new LinearLayout(context);
            checkLayout.setOrientation(LinearLayout.HORIZONTAL);
            savePassword = new IFRectCheckbox(context);
            savePassword.setText(IFInternationalUtil.getString(context, "fr_remember_password"));
            autoLogin = new IFRectCheckbox(context);
            autoLogin.setText(IFInternationalUtil.getString(context, "fr_auto_login"));
            checkLayout.addView(savePassword);
            checkLayout.addView(autoLogin);
            form.addView(checkLayout, createRowParams(context, INPUT_HEIGHT));
            // 自动登录必须记住密码
            savePassword.setListener(new IFSingleTabListener() {
                @Override
                public void singleTab() {
                    // Unticking remember-password clears auto-login as well.
                    if (!savePassword.isChecked()) {
                        autoLogin.setChecked(false);
                    }
                }
            });
            autoLogin.setListener(new IFSingleTabListener() {
                @Override
                public void singleTab() {
                    // Ticking auto-login forces remember-password on; unticking auto-login leaves
                    // remember-password as it is.
                    if (autoLogin.isChecked()) {
                        savePassword.setChecked(true);
                    }
                }
            });
        }

        login = new TextView(context);
        login.setText(IFInternationalUtil.getString(context, "fr_login"));
        login.setTextSize(TEXT_SIZE);
        login.setTextColor(Color.WHITE);
        login.setGravity(Gravity.CENTER);
        login.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_normal"));
        form.addView(login, createRowParams(context, INPUT_HEIGHT));
    }

    /**
     * Both fields share the same background, text size and GAP of horizontal padding on each side.
     * Only the password field changes input type: it combines the text class with the password
     * variation, so typed characters are masked.
     */
    private EditText createInput(Context context, String hint, boolean isPassword) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTextSize(TEXT_SIZE);
        input.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        input.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_name_password"));
        input.setPadding(IFHelper.dip2px(context, GAP), 0, IFHelper.dip2px(context, GAP), 0);
        if (isPassword) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return input;
    }

    /**
     * Each row is full width and the given height in dp, converted through dip2px, with a GAP
     * bottom margin that separates it from the next row.
     */
    private LinearLayout.LayoutParams createRowParams(Context context, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, height));
        params.setMargins(0, 0, 0, IFHelper.dip2px(context, GAP));
        return params;
    }

    public EditText getUsername() {
        return username;
    }

    public EditText getPassword() {
        return password;
    }

    public TextView getLogin() {
        return login;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns false when the checkboxes were not shown.
     */
    public boolean isAutoLogin() {
        return autoLogin != null && autoLogin.isChecked();
    }

    /**
     * Does nothing when the checkboxes were not shown; setSavePassword below behaves the same way.
     */
    public void setAutoLogin(boolean isAutoLogin) {
        if (autoLogin != null) {
            autoLogin.setChecked(isAutoLogin);
        }
    }

    public boolean isSavePassword() {
        return savePassword != null && savePassword.isChecked();
    }

    public void setSavePassword(boolean isSavePassword) {
        if (savePassword != null) {
            savePassword.setChecked(isSavePassword);
        }
    }

    /**
     * The login button has no click handler until this is called.
     */
    public void setOnLoginClickListener(View.OnClickListener listener) {
        login.setOnClickListener(listener);
    }
}

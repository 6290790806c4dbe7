/*
 * Lists the servers saved in the local database and, for a chosen server, shows a login form
 * inside a full-screen PopupWindow that appears after a one-second delay. The form's widgets are
 * built anew on each showWindow call and stored in fields, so listeners and later steps always act
 * on the most recently built form. A login click builds an IFLoginInfo from the stored record and
 * the typed credentials, and loginHandler4Phone receives the outcome. Results from the add/edit
 * server screen put a server name in tmpServerName, which editNewServer uses to reopen that
 * server's form. Entry from a failed or abandoned gesture lock changes the remember-password and
 * auto-login state before the user logs in.
 */
package com.fr.android.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFFingerGesture;
import com.fr.android.app.widgets.IFSimpleEditAdapter;
import com.fr.android.base.IFDialogListActivity;
import com.fr.android.base.IFSingleTabListener;
import com.fr.android.base.IFUtils;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.IFRectCheckbox;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFSharedPreferencesHelper;
import com.fr.android.vpn.IFVPNPage;
import com.fr.android.vpnbase.IFBaseVpn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器列表页面
 * 登录页面
 */
public class IFServerPage extends IFDialogListActivity implements View.OnTouchListener {

    /**
     * One map per server with keys "name" and "url", in the same order as serverList. The adapter
     * keeps this same list object, so it must be refilled in place, not replaced.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Database order reversed, so an index here matches the same index in data and in the adapter.
     */
    private List<IFLoginInfo> serverList;
    private IFSimpleEditAdapter adapter;
    /**
     * The only popup this page tracks; createPopupWindow dismisses the previous one before
     * replacing it.
     */
    private PopupWindow popupWindow;
    //页面初始化中添加延时
    private static final long DELAY_TIME = 1000;
    /**
     * Anchor view for the delayed show; written by createPopupWindow and read when popupHandler
     * runs.
     */
    private View popupParent;
    //3指手势
    private IFFingerGesture fingerGesture = new IFFingerGesture();

    /**
     * Static reference to the most recently created instance; onDestroy clears it only if it still
     * points to the instance being destroyed.
     */
    protected static IFServerPage THIS = null;
    //用于传递编辑过的服务器名
    protected String tmpServerName = "";

    /**
     * Set only by the forget-gesture and too-many-errors paths; after a successful login it opens
     * the gesture setup screen.
     */
    private boolean resetGesture = false;
    /**
     * Read from the launching intent; selects loginNotInitMainMenu and, on success, a broadcast
     * followed by finish().
     */
    private boolean relogin;

    /**
     * 弹窗显示位置的纵向偏移
     */
    private int getShowAnchorInY() {
        // Half the status bar height, e.g. 72 px gives a 36 px downward offset.
        return getStatusBarHeight() / 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        THIS = IFServerPage.this;
        baseVpn = IFPluginUtils.createBaseVpn(this);

        int layout_server = IFResourceUtil.getLayoutId(this, "server");
        setContentView(layout_server);
        initServerData();
        // The adapter is built after initServerData, so serverList is already filled when
        // isTouchEventForbidden indexes it.
        adapter = new IFSimpleEditAdapter(IFServerPage.this, data) {
            @Override
            protected void onClickView(int position) {
                showWindow(position);
            }

            @Override
            protected boolean isTouchEventForbidden(int position) {
                // The last row is the first entry the database returned before the reversal; the
                // adapter blocks touch on it.
                return position == serverList.size() - 1;
            }
        };
        setListAdapter(adapter);
        int id_server_layout = IFResourceUtil.getId(IFServerPage.this, "server_layout");
        View server_layout = (View) findViewById(id_server_layout);
        // Touches on the page layout go to onTouch, which forwards three-finger events to
        // fingerGesture.
        server_layout.setOnTouchListener(this);
        vpnInfo = findViewById(IFResourceUtil.getId(this, "fr_vpn_layout"));
        // With no VPN plugin, baseVpn is null and the VPN row is hidden; refreshVpnStatusHint then
        // does nothing.
        if (baseVpn != null) {
            vpnStatus = (TextView) findViewById(IFResourceUtil.getId(this, "fr_vpn_status"));
            if (vpnInfo != null) {
                vpnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(IFServerPage.this, IFVPNPage.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            }
        } else {
            if (vpnInfo != null) {
                vpnInfo.setVisibility(View.GONE);
            }
        }

        //新建服务器入口
        int addNewServerBtn = IFResourceUtil.getId(this, "add_new_server_btn");
        ImageView addServerBtn = (ImageView) findViewById(addNewServerBtn);
        addServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IFServerPage.this, IFAddServer4Phone.class);
                intent.putExtra("addFlag", true);
                // The request code is shared with editing; onActivityResult handles both the same
                // way.
                startActivityForResult(intent, IFUIConstants.ADD_SERVER_REQ_CODE);
            }
        });

        // The offline dialog's callback simulates a tap on the login button, so it runs the
        // listener that setOnLoginListener attached.
        boolean showOfflineOperation = getIntent().getBooleanExtra("showOfflineOperation", false);
        if (showOfflineOperation) {
            IFUIHelper.showOfflineOperation(this, new CallBackListener() {
                @Override
                public void callBack() {
                    login.performClick();
                }
            });
        }

        // Runs last so that the form it may open, and the gesture handling that edits its widgets,
        // see a fully set-up page.
        editCurrentServer();

    }

    /**
     * 编辑当前服务器
     */
    protected void editCurrentServer() {
        Intent intent = this.getIntent();
        // relogin is read before the early return, so it holds the intent's value even when no
        // server is named.
        relogin = intent.getBooleanExtra("relogin", false);
        String currentServer = intent.getStringExtra("server");
        if (IFStringUtils.isEmpty(currentServer)) {
            return;
        }

        // Falls back to row 0 when no row matches the name.
        int currentServerIndex = findCurrentServerIndex(currentServer);
        showWindow(currentServerIndex);
        // Cleared before branching so that only doGesForgetGes can turn it on for this entry.
        resetGesture = false;
        //从手势错误进来的。
        if (intent.hasExtra("gesType")) {
            // hasExtra has already confirmed the value exists; any type other than the two named
            // ones goes to doGesErrorMany.
            int gesType = intent.getIntExtra("gesType", IFConstants.GESTURE_RESULT_RETRY_TOO_MANY);

            if (IFConstants.GESTURE_RESULT_SWITCH_USER == gesType) {
                doGesSwitchUser();
            } else if (IFConstants.GESTURE_RESULT_FORGET_GESTURE == gesType) {
                doGesForgetGes();
            } else {
                doGesErrorMany();
            }

        } else {
            if (autoLogin != null) {
                // Auto-login stays ticked only while the stored expiry time has not passed.
                autoLogin.setChecked(!IFUtils.isExpired(IFLoginInfo.getInstance(this).getAutoLoginExpireTime()));
            }

            if (savePassword != null) {
                savePassword.setChecked(IFSharedPreferencesHelper.getSavePasswordConfig(this, SAVE_PASSWORD));
                // If passwords are not remembered, the prefilled password is removed, except in
                // demo mode, whose credentials stay.
                if ((!savePassword.isChecked()) && (!IFLoginInfo.getInstance(this).isDemoNow()) && (passWord != null)) {
                    passWord.setText("");
                }
            }
        }
    }

    /**
     * Clears the stored and displayed username and password, except in demo mode. It turns
     * auto-login off, saves the record, and unticks both boxes.
     */
    private void doGesSwitchUser() {
        //切换用户 用户名密码都清空
        IFLoginInfo.getInstance(this).setAutoLogin(false);
        if ((userName != null) && (!IFLoginInfo.getInstance(this).isDemoNow())) {
            IFLoginInfo.getInstance(this).setUsername("");
            userName.setText("");
        }
        if ((passWord != null) && (!IFLoginInfo.getInstance(this).isDemoNow())) {
            IFLoginInfo.getInstance(this).setPassword("");
            passWord.setText("");
        }
        IFDatabaseDealer.insertUserInfo(this, IFLoginInfo.getInstance(this));

        if (autoLogin != null) {
            autoLogin.setChecked(false);
        }

        if (savePassword != null) {
            savePassword.setChecked(false);
        }

    }

    /**
     * The stored flags are set to off, but both boxes are ticked on screen. The next login click
     * saves the ticked states, so the stored off values only last until then.
     */
    private void doGesForgetGes() {

        //忘记手势 进来后 记住密码和自动登录打上勾，密码输入框清空，登录成功后重新设置手势
        IFSharedPreferencesHelper.writePasswordConfig(this, SAVE_PASSWORD, false);
        IFLoginInfo.getInstance(this).setAutoLogin(false);
        IFDatabaseDealer.insertUserInfo(this, IFLoginInfo.getInstance(this));

        if (autoLogin != null) {
            autoLogin.setChecked(true);
        }
        if (savePassword != null) {
            savePassword.setChecked(true);
        }

        if ((passWord != null) && (!IFLoginInfo.getInstance(this).isDemoNow())) {
            passWord.setText("");
        }

        // The success handler reads this flag and opens IFGestureLockActivity so the user can set
        // a new gesture.
        resetGesture = true;
    }

    private void doGesErrorMany() {
        // Too many wrong attempts is handled exactly like a forgotten gesture.
        doGesForgetGes();
    }

    /**
     * containsValue checks every value, so either the name or the URL can match, and the first
     * matching row wins. For example, with rows [{A,u1},{B,u2}], "u2" gives 1. An unknown name or
     * a null list gives 0.
     */
    protected int findCurrentServerIndex(String serverName) {
        int index = 0;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                Map<String, Object> map = data.get(i);
                if (map.containsValue(serverName)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 展示登录弹窗
     *
     * @param position 服务器在列表中的位置
     */
    private void showWindow(int position) {

        // Each call inflates a new login view. initWidgets points the widget fields at it, so the
        // listeners below must be attached after that call.
        final View parent = this.getListView();
        RelativeLayout secondMainPage = new RelativeLayout(this);
        LayoutInflater layout = getLayoutInflater();
        View loginPage = layout.inflate(IFResourceUtil.getLayoutId(this, "login"), null);

        initWidgets(position, secondMainPage, loginPage);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //编辑操作
                Intent intent = new Intent(IFServerPage.this, IFAddServer4Phone.class);
                // The edit request carries name, id and url but no addFlag, unlike the add button.
                // It uses the same request code, so onActivityResult handles both alike.
                intent.putExtra("name", server.getServerName());
                intent.putExtra("id", server.getServerId());
                intent.putExtra("url", server.getServerUrl());
                startActivityForResult(intent, IFUIConstants.ADD_SERVER_REQ_CODE);
                int anim_slide_right_in = IFResourceUtil.getAnimId(IFServerPage.this, "slide_right_in");
                int anim_slide_left_out = IFResourceUtil.getAnimId(IFServerPage.this, "slide_left_out");
                overridePendingTransition(anim_slide_right_in, anim_slide_left_out);
            }
        });

        // Attached after initWidgets so the listener sits on the newly inflated login button.
        setOnLoginListener();

        createPopupWindow(parent, secondMainPage, loginPage, position);
    }

    private void setOnLoginListener() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown as pressed until loginHandler4Phone, the empty-field branch or a failed
                // login call restores the normal background.
                IFServerPage.this.login.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFServerPage.this, "button_login_press"));
                String name = userName.getText().toString();
                String password = passWord.getText().toString();
                if (!IFStringUtils.isEmpty(name) && !IFStringUtils.isEmpty(password)) {
                    // A fresh record is loaded by the selected server id, and only its credentials
                    // and auto-login flag are replaced.
                    IFLoginInfo loginInfo = IFDatabaseDealer.getServerInfo(IFServerPage.this, id);
                    loginInfo.setUsername(name);
                    loginInfo.setPassword(password);
                    loginInfo.setAutoLogin(autoLogin.isChecked());
                    try {
                        // When relogin is set, the main menu is not initialised. The handler then
                        // broadcasts the change and closes this page.
                        if (relogin == true) {
                            loginInfo.loginNotInitMainMenu(IFServerPage.this, loginHandler4Phone);
                        } else {
                            loginInfo.login(IFServerPage.this, loginHandler4Phone);
                        }
                    } catch (Exception e) {
                        IFLogger.error("error in login " + e.getMessage());
                        IFServerPage.this.login.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFServerPage.this, "button_login_normal"));
                        IFUIMessager.info(IFServerPage.this, String.valueOf(e.getMessage()));
                        return;
                    }
                    // Saved as soon as the login call returns without throwing. The actual success
                    // or failure arrives later through loginHandler4Phone.
                    IFDatabaseDealer.insertUserInfo(IFServerPage.this, loginInfo);
                    IFSharedPreferencesHelper.writePasswordConfig(IFServerPage.this, SAVE_PASSWORD, savePassword.isChecked());
                } else {
                    // An empty username or password is never sent; the user gets a message and the
                    // button returns to its normal look.
                    String usernamePasswordRequired = getString(IFResourceUtil.getStringId(IFServerPage.this, "fr_username_password_required"));
                    IFUIMessager.info(IFServerPage.this, usernamePasswordRequired);
                    IFServerPage.this.login.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFServerPage.this, "button_login_normal"));
                }
            }

        });
    }

    /**
     * 获得状态栏的高度
     */
    public int getStatusBarHeight() {
        // Returns 0 when resources are unavailable or the system defines no status_bar_height
        // dimension.
        int statusHeight = 0;
        if (getResources() == null) {
            return statusHeight;
        }
        // Looks up the platform's own dimension by name in the "android" package, since it is not
        // in the app's resources.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    private void createPopupWindow(final View parent, final RelativeLayout secondMainPage, final View child, final int position) {
        // Dismisses any popup already on screen so that two forms are never stacked.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Row 0 cannot be edited or deleted; deleteItem also refuses position 0.
        if (position == 0) {
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Leaves out the status bar, e.g. 1920 − 72 = 1848 px high on a 1920 px screen.
        int height = metrics.heightPixels - getStatusBarHeight();
        popupWindow = new PopupWindow(secondMainPage, metrics.widthPixels, height, true);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Clearing the pending name stops onResume from reopening the form the user just
                // closed.
                tmpServerName = "";
            }
        });

        popupWindow.setFocusable(true);
        // PopupWindow needs a background drawable before outside touches can dismiss it; a
        // transparent one keeps the look unchanged.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(IFResourceUtil.getStyleId(IFServerPage.this, "popupAnimation"));
        popupParent = parent;
        // The form is not shown here. Showing happens when the delayed message arrives, using
        // whatever popupWindow and popupParent hold then.
        popupHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The popup is passed along so that the confirm handler can close the form before
                // the list reloads.
                deleteItem(position, popupWindow);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add and edit share one request code. On success, the returned server name is stored and
        // that server's form is opened.
        if (requestCode == IFUIConstants.ADD_SERVER_REQ_CODE) {
            switch (resultCode) {
                case IFUIConstants.ADD_SERVER_SUCCESS_RESULT_CODE: {
                    tmpServerName = data.getStringExtra("server");
                    editNewServer();
                    break;
                }
            }
        } else {
            // For any other request code, a result of 0 (Activity.RESULT_CANCELED) closes this
            // page.
            switch (resultCode) {
                case 0: {
                    finish();
                    break;
                }
            }
        }
    }

    private IFBaseVpn baseVpn;

    @Override
    public void onBackPressed() {
        // Logs out of the VPN plugin, when one exists, before the default back handling.
        if (baseVpn != null) {
            baseVpn.doLogout();
        }
        super.onBackPressed();
    }

    /**
     * serverList is replaced, but data is cleared and refilled in place, so the adapter sees the
     * change after notifyDataSetChanged.
     */
    private void initServerData() {
        serverList = IFDatabaseDealer.getServerList(this);
        Collections.reverse(serverList);
        // Clearing first keeps repeated calls from onResume and deleteItem from duplicating rows.
        data.clear();
        for (IFLoginInfo server : serverList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", server.getServerName());
            map.put("url", server.getServerUrl());
            data.add(map);
        }
    }

    private TextView serverMsg;
    private View backButton;
    private ImageView edit;
    private EditText userName;
    private EditText passWord;
    private TextView login;
    private IFRectCheckbox savePassword;
    private IFRectCheckbox autoLogin;
    private TextView delete;

    /**
     * The stored record for the selected server; the edit button reads its name, id and url at
     * click time.
     */
    private IFLoginInfo server;

    private View vpnInfo;
    private TextView vpnStatus;

    /**
     * Id of the server whose form is open; the login click uses it to load the record.
     */
    private String id;

    private void initWidgets(int position, RelativeLayout secondMainPage, View loginPage) {
        // position must be a valid index into serverList; the loginInfo row is used for display,
        // and the stored record comes from id.
        IFLoginInfo loginInfo = serverList.get(position);
        RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        secondMainPage.setLayoutParams(secondParams);
        secondMainPage.setBackgroundDrawable(IFResourceUtil.getDrawableByColorId(this, "transparent"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loginPage.setLayoutParams(params);
        secondMainPage.addView(loginPage);
        id = loginInfo.getServerId();
        server = IFDatabaseDealer.getServerInfo(this, id);
        serverMsg = (TextView) loginPage.findViewById(IFResourceUtil.getId(this, "server_msg"));
        backButton = loginPage.findViewById(IFResourceUtil.getId(this, "fr_login_back"));
        edit = (ImageView) loginPage.findViewById(IFResourceUtil.getId(this, "server_edit"));
        userName = (EditText) loginPage.findViewById(IFResourceUtil.getId(this, "login_username"));
        passWord = (EditText) loginPage.findViewById(IFResourceUtil.getId(this, "login_password"));
        login = (TextView) loginPage.findViewById(IFResourceUtil.getId(this, "login_submit"));
        delete = (TextView) loginPage.findViewById(IFResourceUtil.getId(this, "server_delete"));
        if (position == 0) {
            delete.setVisibility(View.GONE);
        }
        serverMsg.setText(loginInfo.getServerName());
        userName.setText(server.getUsername());
        // The saved password is filled in only if passwords are remembered or the server is in
        // demo mode.
        if (IFSharedPreferencesHelper.getSavePasswordConfig(IFServerPage.this, SAVE_PASSWORD) || loginInfo.isDemoNow()) {
            passWord.setText(server.getPassword());
        }
        // Credentials cannot be edited in demo mode or for server types that isConstantServer
        // accepts.
        if (loginInfo.isDemoNow() || loginInfo.isConstantServer(loginInfo.getServerType())) {
            userName.setEnabled(false);
            passWord.setEnabled(false);
        }

        initCheckbox(loginPage);
    }

    /**
     * Links the two boxes: unticking remember-password also unticks auto-login, and ticking
     * auto-login also ticks remember-password. Each tick is recorded as a monitor feature.
     */
    private void initCheckbox(View loginPage) {
        //记住密码和自动登录
        String rememberPassword = getString(IFResourceUtil.getStringId(this, "fr_remember_password"));
        String autoLoginStr = getString(IFResourceUtil.getStringId(this, "fr_auto_login"));

        savePassword = (IFRectCheckbox) loginPage.findViewById(IFResourceUtil.getId(this, "fr_login_save_password"));
        savePassword.setText(rememberPassword);
        autoLogin = (IFRectCheckbox) loginPage.findViewById(IFResourceUtil.getId(this, "fr_login_auto_login"));
        autoLogin.setText(autoLoginStr);

        // Starts from the stored preference. editCurrentServer may later change it on gesture-lock
        // entry.
        savePassword.setChecked(IFSharedPreferencesHelper.getSavePasswordConfig(this, SAVE_PASSWORD));
        savePassword.setListener(new IFSingleTabListener() {
            @Override
            public void singleTab() {
                if (!savePassword.isChecked()) {
                    autoLogin.setChecked(false);
                } else {
                    IFMonitor.getInstance().addMonitorNode(
                            IFFeature.createFeature("Rememberpassword",
                                    "rememberpassword"));
                }
            }
        });
        autoLogin.setListener(new IFSingleTabListener() {
            public void singleTab() {
                if (autoLogin.isChecked()) {
                    savePassword.setChecked(true);
                    IFMonitor
                            .getInstance()
                            .addMonitorNode(
                                    IFFeature.createFeature(
                                            "Autologin",
                                            "autologin"));
                }
            }
        });
    }

    private void initWidgetsWithoutPasswd(int position, RelativeLayout secondMainPage, View loginPage) {
        // Builds the form exactly as initWidgets does, then empties the password field if there is
        // one.
        initWidgets(position, secondMainPage, loginPage);
        if (passWord != null) {
            passWord.setText("");
        }
    }

    @Override
    protected void onResume() {
        // Runs both as a lifecycle step and directly after a delete. It updates the VPN hint,
        // reloads the list and reopens any form still named in tmpServerName.
        super.onResume();
        refreshVpnStatusHint();
        initServerData();
        adapter.notifyDataSetChanged();
        editNewServer();
    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced THIS in the meantime, so only a matching reference is
        // cleared.
        if (THIS == this) {
            THIS = null;
        }
        super.onDestroy();
    }

    private void refreshVpnStatusHint() {

        // Without a VPN plugin there is no status to show.
        if (baseVpn == null) {
            return;
        }

        String unconnected = getString(IFResourceUtil.getStringId(this, "fr_unconnected"));

        // The text says connected, in blue, only when VPN is in use and the plugin reports a
        // logged-in session. In every other case it says unconnected, in grey.
        if (IFContextManager.isUseVPN()) {
            //使用vpn时，判断当前是否已登录
            if (vpnStatus != null) {
                //连接上了
                if (baseVpn.isCurrentLoggedIn(this)) {
                    String connected = getString(IFResourceUtil.getStringId(this, "fr_connected"));
                    vpnStatus.setText(" " + connected);
                    vpnStatus.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
                } else {//未连接
                    vpnStatus.setText(" " + unconnected);
                    vpnStatus.setTextColor(Color.parseColor("#999999"));
                }
            }
        } else {
            if (vpnStatus != null) {
                vpnStatus.setText(" " + unconnected);
                vpnStatus.setTextColor(Color.parseColor("#999999"));
            }

        }

    }

    /**
     * 若有编辑过的服务器名，展示该服务器的登录弹窗
     */
    protected void editNewServer() {
        // An empty name means no form is pending; the back button and a fresh page both leave it
        // empty.
        if (!IFComparatorUtils.equals(tmpServerName, "")) {
            showWindow(findCurrentServerIndex(tmpServerName));
        }
    }

    private Handler loginHandler4Phone = new Handler() {
        public void handleMessage(Message msg) {
            // The button's normal look comes back for every result, ending the pressed state set
            // by the login click.
            IFServerPage.this.login.setBackgroundDrawable(IFResourceUtil.getDrawableById(IFServerPage.this, "button_login_normal"));
            if (msg.what == IFConstants.LOGIN_SUCCESS) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                //手势重置
                if (resetGesture) {
                    Intent intent = new Intent();
                    intent.setClass(IFServerPage.this, IFGestureLockActivity.class);
                    intent.putExtra("setGesture", true);
                    intent.putExtra("changeConfig", true);
                    startActivity(intent);
                }

                // Starts the online manager with the auto-login flag of the shared IFLoginInfo
                // instance.
                IFOnlineManager.initManager(IFServerPage.this, IFLoginInfo.getInstance(IFServerPage.this).isAutoLogin());

                if (relogin) {
                    IFBroadCastManager.sendBroadCast(IFServerPage.this, "off_line_change");
                    IFServerPage.this.finish();
                }

            } else if (msg.what == IFConstants.LOGIN_CONNECT_FAIL) {
                // If already offline, only the error text is shown. Otherwise the offline dialog
                // is shown, and its callback retries the login.
                if (IFAppConfig.isOffLine) {
                    IFUIMessager.info(IFServerPage.this, IFLoginInfo.getLoginErrorInfo(msg, IFServerPage.this));
                } else {
                    IFUIHelper.showOfflineOperation(IFServerPage.this, new CallBackListener() {
                        @Override
                        public void callBack() {
                            login.performClick();
                        }
                    });
                }
            } else {
                // Any other failure code is turned into a message by getLoginErrorInfo.
                IFUIMessager.info(IFServerPage.this, IFLoginInfo.getLoginErrorInfo(msg, IFServerPage.this));
            }

        }

    };

    /**
     * 延时显示登录弹窗
     */
    private Handler popupHandler = new Handler() {
        // Message 0 is the delayed request from createPopupWindow. A finishing activity is skipped
        // so no window is attached to a page that is closing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (IFServerPage.this.isFinishing()) {
                        return;
                    }

                    if (popupParent != null && popupWindow != null) {
                        // Centred vertically, then moved down by half the status bar height.
                        popupWindow.showAtLocation(popupParent, Gravity.CENTER_VERTICAL, 0, getShowAnchorInY());
                        popupWindow.update();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 记住密码常量
     */
    private static final String SAVE_PASSWORD = "save_password";


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only events with exactly three pointers are passed on, with the first pointer's
        // coordinates. Returning true consumes every touch on the layout.
        synchronized (this) {
            if (event.getPointerCount() == 3) {
                fingerGesture.setEvent(event.getX(), event.getY());
            }
        }
        return true;
    }


    private void deleteItem(final int position, final PopupWindow popupWindow) {
        // Row 0 cannot be deleted, matching the hidden delete button.
        if (position == 0) {
            return;
        }

        // The id is read before the dialog opens, so confirming deletes the server that was
        // selected then.
        final String deleteId = serverList.get(position).getServerId();
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }


                // The row is removed from the adapter and the database, then onResume reloads the
                // list from the database.
                adapter.deleteItem(position);
                IFDatabaseDealer.deleteServerInfo(IFServerPage.this, deleteId);
                IFServerPage.this.onResume();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        //取消
        String cancelStr = getString(IFResourceUtil.getStringId(IFServerPage.this, "fr_cancel"));
        String continueStr = getString(IFResourceUtil.getStringId(IFServerPage.this, "fr_continue"));
        String sureDeleteServer = getString(IFResourceUtil.getStringId(IFServerPage.this, "fr_sure_delete_server"));
        String notice = getString(IFResourceUtil.getStringId(IFServerPage.this, "fr_notice"));

        new AlertDialog.Builder(IFServerPage.this).setTitle(notice).setMessage(sureDeleteServer)
                .setPositiveButton(continueStr, listener1).setNegativeButton(cancelStr, listener2).create().show();
    }


}

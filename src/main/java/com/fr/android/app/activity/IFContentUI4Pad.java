/*
 * Builds a tablet login screen: a fixed-size centred panel split by a thin divider into a server
 * list on the left and a login form on the right, plus a tappable VPN row that opens the VPN page.
 * Tapping a server row copies that entry's user name, server id and possibly password into the
 * form. The login button checks for a server id, user name and password, loads the stored server
 * info, starts the login with loginHandler4Pad and stores the user info. The handler restores the
 * button look and reacts to the result code, and can retry through performLogin. serverData and
 * the adapter's filled rows share indices, so deletes and reloads change both together.
 */
package com.fr.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.widgets.IFSimpleEditAdapter4Pad;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFSharedPreferencesHelper;
import com.fr.android.vpn.IFVPNPage4Pad;
import com.fr.android.vpnbase.IFBaseVpn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context must be an Activity: the add-server and VPN click handlers cast it without a check.
 */
public class IFContentUI4Pad extends RelativeLayout {
    /**
     * Text size of the VPN label; the status text uses SIZE - 3, i.e. 20 and 17 in sp, the unit
     * TextView.setTextSize(float) uses.
     */
    public static final int SIZE = 20;
    /**
     * Margin in dp on each side of the divider, so the two halves sit 2 * 30 dp apart plus the 2
     * dp line.
     */
    public static final int PADDING = 30;
    
    private Context context;
    
    private IFServerUI4Pad leftRelayout;
    private IFLoginUI4Pad rightRelayout;
    private RelativeLayout finalRelayout;

    private TextView centerLine;
    
    private IFSimpleEditAdapter4Pad adapter;
    /**
     * Entry i backs adapter row i for filled rows only; padding rows past the end have no entry.
     * Replaced by setSelectedServer and shrunk by deletes.
     */
    private List<IFLoginInfo> serverData;
    
    private EditText username;
    private EditText password;
    private TextView login;
    
    private TextView vpnStatus;

    /**
     * Set through setResetGesture; when true, a successful login also opens the gesture-lock
     * screen in set-gesture mode.
     */
    private boolean resetGesture = false;
    
    private String cancelStr;
    private String continueStr;
    private String sureDeleteServer;
    private String notice;
    
    private IFBaseVpn baseVpn;
    
    /**
     * Set through setRelogin; picks loginNotInitMainMenu over login, and on success makes the
     * handler broadcast and finish the activity.
     */
    private boolean relogin;
    
    public IFContentUI4Pad(Context context, List<IFLoginInfo> data) {
        super(context);
        this.context = context;
        this.serverData = data;
        setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "pad_background_2x"));
        
        // May be null; setVpnStatusHintType then returns early and the status text stays empty.
        baseVpn = IFPluginUtils.createBaseVpn(getContext());
        
        // Order matters: the delete dialog needs the strings, and initAdapter attaches to the list
        // that initLayout creates, as the click listeners below need rightRelayout and the cached
        // form fields.
        initStrings();
        initLayout();
        initAdapter();
        
        rightRelayout.setOnLoginClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // The pressed look is put back in loginHandler4Pad for every result code, or right
                // away when a check below fails.
                rightRelayout.getLogin().setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_press"));
                
                String userName = username.getText().toString();
                String passWord = password.getText().toString();
                
                // Checks run in order (server chosen, then both credentials), and each failure
                // shows a hint and puts the normal button look back at once, since no handler call
                // will follow.
                if (IFStringUtils.isEmpty(rightRelayout.getServerId())){
                    String chooesOneServer = context.getString(IFResourceUtil.getStringId(context, "fr_choose_one_server"));
                    IFUIMessager.info(context, chooesOneServer);
                    login.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_normal"));
                } else if (IFStringUtils.isEmpty(userName) || IFStringUtils.isEmpty(passWord)) {
                    String enterUsernamePassword = context.getString(IFResourceUtil.getStringId(context, "fr_enter_username_password"));
                    IFUIMessager.info(context, enterUsernamePassword);
                    login.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_normal"));
                } else {
                    
                    // Stored info for the chosen id is loaded fresh, then the typed credentials
                    // and auto-login choice overwrite it before the login starts.
                    IFLoginInfo loginInfo = IFDatabaseDealer.getServerInfo(context, rightRelayout.getServerId());
                    loginInfo.setUsername(userName);
                    loginInfo.setPassword(passWord);
                    loginInfo.setAutoLogin(rightRelayout.isAutoLogin());
                    
                    if(relogin) {
                        loginInfo.loginNotInitMainMenu(context, loginHandler4Pad);
                    } else {
                        loginInfo.login(context, loginHandler4Pad);
                    }
                    // Runs right after the login call, without waiting for the handler's result
                    // code.
                    IFDatabaseDealer.insertUserInfo(context, loginInfo);
                    // Stored under the same "save_password" key that clickItemView and
                    // setSelectedServer read to decide whether to fill the password.
                    IFSharedPreferencesHelper.writePasswordConfig(getContext(), "save_password", rightRelayout.isSavePassword());
                    
                }

            }
            
        });
        
        leftRelayout.setOnAddClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // The result goes to the hosting activity under ADD_SERVER_REQ_CODE, not to this
                // view; that activity handles reloading the list.
                Intent intent = new Intent(context, IFAddServer4Pad.class);
                intent.putExtra("addFlag", true);      // 判断是添加 还是编辑
                ((Activity)context).startActivityForResult(intent, IFUIConstants.ADD_SERVER_REQ_CODE);
            }
        });
    }
    
    private void initStrings() {
        cancelStr = context.getString(IFResourceUtil.getStringId(context, "fr_cancel"));
        continueStr = context.getString(IFResourceUtil.getStringId(context, "fr_continue"));
        sureDeleteServer = context.getString(IFResourceUtil.getStringId(context, "fr_sure_delete_server"));
        notice = context.getString(IFResourceUtil.getStringId(context, "fr_notice"));
    }

    private void initLayout() {
        finalRelayout = new RelativeLayout(context);
        LayoutParams finalParams = new LayoutParams(IFHelper.dip2px(context, 759), IFHelper.dip2px(context, 240));
        // MATCH_PARENT is -1, and any non-zero value turns a boolean RelativeLayout rule on, so
        // this centres the panel.
        finalParams.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        finalRelayout.setLayoutParams(finalParams);
        
        rightRelayout = new IFLoginUI4Pad(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightParams.setMargins(IFHelper.dip2px(context, PADDING), 0, 0, 0);
        // Both halves anchor to view id 1, the divider set up below; with MATCH_PARENT width each
        // half then fills the space on its side of the line.
        rightParams.addRule(RelativeLayout.RIGHT_OF, 1);
        rightRelayout.setLayoutParams(rightParams);
        
        leftRelayout = new IFServerUI4Pad(context);
        LayoutParams leftParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftParams.setMargins(0, 0, IFHelper.dip2px(context,PADDING ), 0);
        leftParams.addRule(RelativeLayout.LEFT_OF, 1);
        leftRelayout.setLayoutParams(leftParams);
        
        // The VPN row is added to this view before the panel and has no placement rules, so it
        // sits at the top-left and the panel is drawn over it where they overlap.
        addVpnInfo();
        
        centerLine = new TextView(context);
        LayoutParams lineParams = new LayoutParams(IFHelper.dip2px(context, 2), LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
        centerLine.setLayoutParams(lineParams);
        centerLine.setBackgroundColor(IFUIConstants.CENTER_LINE_BACKGROUND);
        // This id is the anchor used by the RIGHT_OF and LEFT_OF rules above; changing it breaks
        // the placement of both halves.
        centerLine.setId(1);
        
        finalRelayout.addView(leftRelayout);
        finalRelayout.addView(centerLine);
        finalRelayout.addView(rightRelayout);
        
        addView(finalRelayout);
        
        // Cached only after the login form exists; the click listener and the handler read these
        // fields.
        username = rightRelayout.getUsername();
        password = rightRelayout.getPassword();
        login = rightRelayout.getLogin();
    }
    
    private void addVpnInfo() {
        Context context = getContext();
        LinearLayout vpnLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 50));
        vpnLayout.setLayoutParams(layoutParams);
        
        vpnLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        
        textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        textView.setTextSize(SIZE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(IFHelper.dip2px(context, 30), 0, 0, 0);
        String myString = context.getString(IFResourceUtil.getStringId(context, "fr_sangfor_vpn"));
        // The two trailing spaces keep the label apart from the status text added next.
        textView.setText(myString + "  ");
        
        // Starts empty and is only filled by setVpnStatusHintType.
        vpnStatus = new TextView(context);
        vpnStatus.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        vpnStatus.setTextSize(SIZE-3);
        
        vpnLayout.addView(textView);
        vpnLayout.addView(vpnStatus);
        
        addView(vpnLayout);
        
        vpnLayout.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, IFVPNPage4Pad.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(0,0);
            }
        });
    }
    
    private void initAdapter() {
        adapter = new IFSimpleEditAdapter4Pad(context, initServerData(serverData)) {
            
            protected void onClickView(int index) {
                clickItemView(index);
            }
            
            protected void onDelete(final int position) {
                // Row 0 cannot be deleted; the call returns before any dialog is shown.
                if (position == 0) {
                    return;
                }
                
                // The id is read now, before the confirm handler removes the entry, so the
                // database delete still knows which server to drop.
                final String deleteId = serverData.get(position).getServerId();
                
                DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter row and the serverData entry go at the same position,
                        // keeping both index-aligned.
                        adapter.deleteItem(position);
                        serverData.remove(position);
                        // The list keeps at least 4 rows: if a delete drops it to 3, an empty row
                        // goes back in at the end of the list.
                        if(adapter.getCount() < 4) {
                            adapter.addEmptyItem(adapter.getCount());
                        }
                        IFDatabaseDealer.deleteServerInfo(IFContentUI4Pad.this.context, deleteId);
                        dialog.dismiss();
                        // Leaves the edit state once the delete is done.
                        adapter.changeEditingState();    
                    }
                };
                
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                
                AlertDialog dialog = new AlertDialog.Builder(IFContentUI4Pad.this.context).setTitle(notice)
                    .setMessage(sureDeleteServer).setPositiveButton(continueStr, acceptListener)
                    .setNegativeButton(cancelStr, cancelListener).create();
                dialog.show();
            }
        };
        
        leftRelayout.getServerList().setAdapter(adapter);
    }

    private void clickItemView(int position) {
        // Padding rows lie at or past serverData.size() and are ignored; with 2 servers, taps on
        // rows 2 and 3 return here.
        if (position < 0 || position >= serverData.size()) {
            return;
        }
        adapter.selectIndex = position;
        adapter.notifyDataSetChanged();
        
        IFLoginInfo server = serverData.get(position);
        if(server != null){
            username.setText(server.getUsername());
            rightRelayout.setServerId(server.getServerId());
            // For server type "0" both fields are locked and the stored password is shown whatever
            // the save-password setting says.
            if(IFComparatorUtils.equals(server.getServerType(), "0")) {
                username.setEnabled(false);
                password.setEnabled(false);
                password.setText(server.getPassword());
            } else {
                username.setEnabled(true);
                password.setEnabled(true);
                if (IFSharedPreferencesHelper.getSavePasswordConfig(getContext(), "save_password")) {
                    password.setText(server.getPassword());
                } else {
                    password.setText("");
                }
            }
        }
    }
    
    private List<Map<String, Object>> initServerData(List<IFLoginInfo> serverList) {
        // A null list gives zero rows, with no padding.
        if(serverList == null) {
            return new ArrayList<Map<String, Object>>();
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (IFLoginInfo server : serverList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", server.getServerId());
            map.put("name", server.getServerName());
            map.put("url", server.getServerUrl());
            map.put("username", server.getUsername());
            map.put("password", server.getPassword());
            data.add(map);
        }
        
        // Pads with empty maps to at least 4 rows: 2 servers give 2 filled rows and 2 empty ones,
        // while 6 servers give 6 rows and no padding.
        while (data.size() < 4) {
            Map<String, Object> map = new HashMap<String, Object>();
            data.add(map);
        }
        return data;
    }

    public void setSelectedServer(String serverName) {
        if(adapter == null) {
            return;
        }
        
        // The list is reloaded and reversed before the rows are rebuilt, so the index found below
        // is valid both in serverData and in the adapter.
        this.serverData = IFDatabaseDealer.getServerList(getContext());
        Collections.reverse(this.serverData);
        adapter.refreshData(initServerData(serverData));
        
        IFLoginInfo server = null;
        // If no name matches, the loop ends with server on the last entry: the form is filled from
        // it while selectIndex keeps its old value.
        for(int i = 0; i < serverData.size(); i++) {
            server = serverData.get(i);
            if(IFComparatorUtils.equals(server.getServerName(), serverName)) {
                adapter.selectIndex = i;
                break;
            }
        }
        
        adapter.notifyDataSetChanged();
        
        if(server != null){
            username.setText(server.getUsername());
            // Otherwise the password field keeps what it already held; it is not cleared.
            if(IFSharedPreferencesHelper.getSavePasswordConfig(getContext(), "save_password") ||  IFLoginInfo.getInstance(context).isDemoNow()){
                password.setText(server.getPassword());
            }
            rightRelayout.setServerId(server.getServerId());
        }
    }
    

    public void clearUserName() {
        if(rightRelayout != null && rightRelayout.getUsername() != null) {
            rightRelayout.getUsername().setText("");
        }
    }

    public void clearPassword() {
        if (password != null) {
            password.setText("");
        }
    }
    
    public void setAutoLogin(final boolean isChexked) {
        if(rightRelayout != null) {
            rightRelayout.setAutoLogin(isChexked);
        }
    }
    
    public void setSavePass(final boolean isSavePass){
        if(rightRelayout != null) {
            rightRelayout.setSavePassword(isSavePass);
        }
    }
    
    public void setRelogin(boolean isRelogin) {
        this.relogin = isRelogin;
    }
    
    /**
     * Handler() binds to the looper of the thread that builds this view; field initialisers run
     * before the constructor body, so the handler exists before the click listener can use it.
     */
    private Handler loginHandler4Pad = new Handler() {
        public void handleMessage(Message msg) {
            login.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_normal"));
            // 0: login succeeded, 5: offline operation may be offered
            if (msg.what == IFConstants.LOGIN_SUCCESS) {
                if(resetGesture){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), IFGestureLockActivity.class);
                    intent.putExtra("setGesture", true);
                    intent.putExtra("changeConfig",true);
                    getContext().startActivity(intent);
                }
                // The online manager takes its auto-login flag from the shared login instance, not
                // from the form.
                IFOnlineManager.initManager(getContext(), IFLoginInfo.getInstance(getContext()).isAutoLogin());
                if(relogin) {
                    IFBroadCastManager.sendBroadCast(getContext(), "off_line_change");
                    // A context that is not an Activity makes the cast throw; the exception is
                    // caught and logged, so the success path still completes.
                    try {
                        ((Activity)getContext()).finish();
                    } catch (Exception e) {
                        IFLogger.error(e.getMessage());
                    }
                }
            } else if((msg.what == IFConstants.LOGIN_CONNECT_FAIL) && (!IFAppConfig.isOffLine)){
                IFUIHelper.showOfflineOperation(context, new CallBackListener() {
                    public void callBack() {
                        // The retry clicks the login button again, re-running the full checks and
                        // login path.
                        performLogin();
                    }
                });
            } else {
                // Every other result code shows the text that getLoginErrorInfo builds from the
                // message.
                IFUIMessager.info(context, IFLoginInfo.getLoginErrorInfo(msg, getContext()));
            }
        }
    };
    
    public void setVpnStatusHintType(boolean isCurrentLoggedIn){
        if(baseVpn == null) {
            return;
        }
        
        if(vpnStatus != null){
            // true shows the connected text in blue; false shows the unconnected text in grey,
            // each with a leading space after the label.
            if(isCurrentLoggedIn){
                String connected = context.getString(IFResourceUtil.getStringId(context, "fr_connected"));
                vpnStatus.setText(" " + connected);
                vpnStatus.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
            }else{
                String unconnect = context.getString(IFResourceUtil.getStringId(context, "fr_unconnected"));
                vpnStatus.setText(" " + unconnect);
                vpnStatus.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    public void setResetGesture(boolean isReset) {
        this.resetGesture = isReset;
    }
    
    public void performLogin() {
        // Does nothing until initLayout has created the form and its button.
        if(rightRelayout != null && rightRelayout.getLogin() != null) {
            rightRelayout.getLogin().performClick();
        }
    }
    
}

/*
 * Builds a tablet login panel with the same split layout as the main pad screen but no VPN row,
 * listing only the one server whose id is saved in shared preferences. Each login passes the
 * frextra bundle given at construction. The server list always comes from the saved id: building
 * the rows, tapping any row and refreshData all read that stored server again. The login handler
 * only restores the button look and shows an error for failed results, doing nothing more on
 * success.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.widgets.IFSimpleEditAdapter4Pad;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFSharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFContentUI4PadZY extends RelativeLayout {
    public static final int PADDING = 30;
    
    private Context context;
    
    private IFServerUI4Pad leftRelayout;
    private IFLoginUI4Pad rightRelayout;
    private RelativeLayout finalRelayout;

    private TextView centerLine;
    
    private IFSimpleEditAdapter4Pad adapter;
    
    private EditText username;
    private EditText password;
    private TextView login;
    
    /**
     * frextra is captured by the click listener and attached to every login started from this
     * panel.
     */
    public IFContentUI4PadZY(Context context, final Bundle frextra) {
        super(context);
        this.context = context;
        setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "pad_background_2x"));
        
        initLayout();
        initAdapter();
        
        rightRelayout.setOnLoginClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                rightRelayout.getLogin().setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_press"));
                
                String userName = username.getText().toString();
                String passWord = password.getText().toString();
                
                // Same checks in the same order as the main pad screen; each failure shows a hint
                // and restores the normal button look.
                if (IFStringUtils.isEmpty(rightRelayout.getServerId())){
                    IFUIMessager.info(context, IFInternationalUtil.getString(context, "fr_choose_one_server"));
                    login.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_normal"));
                } else if (IFStringUtils.isEmpty(userName) || IFStringUtils.isEmpty(passWord)) {
                    IFUIMessager.info(context, IFInternationalUtil.getString(context, "fr_enter_username_password"));
                    login.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_normal"));
                } else {
                    
                    // Unlike the main pad screen, no auto-login flag or save-password setting is
                    // written here.
                    IFLoginInfo loginInfo = IFDatabaseDealer.getServerInfo(context, rightRelayout.getServerId());
                    loginInfo.setUsername(userName);
                    loginInfo.setPassword(passWord);
                    loginInfo.setFrextra(frextra);
                    loginInfo.login(context, loginHandler4Pad);
                    IFDatabaseDealer.insertUserInfo(context, loginInfo);
                }

            }
            
        });
    }
    

    private void initLayout() {
        finalRelayout = new RelativeLayout(context);
        LayoutParams finalParams = new LayoutParams(IFHelper.dip2px(context, 759), IFHelper.dip2px(context, 240));
        finalParams.addRule(RelativeLayout.CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        finalRelayout.setLayoutParams(finalParams);
        
        // Both halves anchor to the divider with id 1 set below.
        rightRelayout = new IFLoginUI4Pad(context, false);
        LayoutParams rightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightParams.setMargins(IFHelper.dip2px(context, PADDING), 0, 0, 0);
        rightParams.addRule(RelativeLayout.RIGHT_OF, 1);
        rightRelayout.setLayoutParams(rightParams);
        
        leftRelayout = new IFServerUI4Pad(context, false);
        LayoutParams leftParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftParams.setMargins(0, 0, IFHelper.dip2px(context,PADDING ), 0);
        leftParams.addRule(RelativeLayout.LEFT_OF, 1);
        leftRelayout.setLayoutParams(leftParams);
        
        centerLine = new TextView(context);
        LayoutParams lineParams = new LayoutParams(IFHelper.dip2px(context, 2), LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
        centerLine.setLayoutParams(lineParams);
        centerLine.setBackgroundColor(IFUIConstants.CENTER_LINE_BACKGROUND);
        // Both halves' RIGHT_OF and LEFT_OF rules refer to this id.
        centerLine.setId(1);
        
        finalRelayout.addView(leftRelayout);
        finalRelayout.addView(centerLine);
        finalRelayout.addView(rightRelayout);
        
        addView(finalRelayout);
        
        username = rightRelayout.getUsername();
        password = rightRelayout.getPassword();
        login = rightRelayout.getLogin();
    }
    
    private void initAdapter() {
        adapter = new IFSimpleEditAdapter4Pad(context, initServerData()) {
            
            protected void onClickView(int index) {
                clickItemView(index);
            }
            
        };
        
        leftRelayout.getServerList().setAdapter(adapter);
    }

    private void clickItemView(int position) {
        // Only negative positions are rejected; any other row, padding rows included, loads the
        // same saved server.
        if (position < 0) {
            return;
        }
        
        adapter.selectIndex = position;
        // Reads the saved server id again instead of using the tapped row, so the form always
        // shows the saved server.
        IFLoginInfo server = IFDatabaseDealer.getServerInfo(context, IFSharedPreferencesHelper.getSaveServerID(context));
        if(server != null){
            username.setText(server.getUsername());
            rightRelayout.setServerId(server.getServerId());
            // Type "0" locks both fields and shows the stored password; other types unlock the
            // fields and leave the password as typed.
            if(IFComparatorUtils.equals(server.getServerType(), "0")) {
                username.setEnabled(false);
                password.setEnabled(false);
                password.setText(server.getPassword());
            } else {
                username.setEnabled(true);
                password.setEnabled(true);
            }
        }
    }
    
    /**
     * 只添加一条已保存的服务器信息
     */
    private List<Map<String, Object>> initServerData() {
        // At most one saved entry plus padding gives 4 rows: the filled map, if any, and empty ones.
        List<IFLoginInfo> serverList = new ArrayList<IFLoginInfo>();
        // With no saved server, nothing is added and the list ends up as 4 empty rows.
        IFLoginInfo savedServer = IFDatabaseDealer.getServerInfo(context, IFSharedPreferencesHelper.getSaveServerID(context));
        if (savedServer != null) {
            serverList.add(savedServer);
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
        
        // Padding always yields exactly 4 rows: one filled row plus 3 empty ones, or 4 empty ones.
        while (data.size() < 4) {
            Map<String, Object> map = new HashMap<String, Object>();
            data.add(map);
        }
        return data;
    }

    /**
     * Rebuilds the rows from the current saved server id; nothing happens before initAdapter has
     * run.
     */
    public void refreshData() {
        if(adapter != null) {
            adapter.refreshData(initServerData());
            adapter.notifyDataSetChanged();
        }
    }

    
    private Handler loginHandler4Pad = new Handler() {
        public void handleMessage(Message msg) {
            // Put back for every result code, including success.
            login.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_login_normal"));
            // 0: login succeeded
            if (msg.what == IFConstants.LOGIN_SUCCESS) {
                return;
            }
            IFUIMessager.info(context, IFLoginInfo.getLoginErrorInfo(msg, getContext()));
        }
    };
    
    /**
     * Clicks the login button, so the same checks and login run; nothing happens if the form is
     * missing.
     */
    public void performLogin() {
        if(rightRelayout != null && rightRelayout.getLogin() != null) {
            rightRelayout.getLogin().performClick();
        }
    }
}

/*
 * Lists the stored servers in a phone list and opens the login page for a chosen server.
 * initServerData reloads the servers in reversed database order and mirrors each one as a name/url
 * map in data, which backs the IFSimpleEditAdapter, so a row position is also a serverList index.
 * showWindow packs the chosen IFLoginInfo and its position into an intent for IFLoginPage and
 * posts it to sendHandler with a 100 ms delay. On create, the server named in the launching intent
 * is opened with gestures enabled. After a successful add-server result, the new server is opened
 * without gestures. onResume reloads the list and the VPN hint each time the page comes back to
 * the front.
 */
package com.fr.android.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFFingerGesture;
import com.fr.android.app.widgets.IFSimpleEditAdapter;
import com.fr.android.base.IFDialogListActivity;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;
import com.fr.android.vpn.IFVPNPage;
import com.fr.android.vpnbase.IFBaseVpn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器业务类.
 */
public class IFServerPageCustom extends IFDialogListActivity implements View.OnTouchListener {

    /**
     * This holds the most recently created instance of the page until it is destroyed.
     */
    private static IFServerPageCustom THIS;
    // 进入添加服务器
    private static int REQ_ADD_SERVER = 635;
    // 服务器添加成功, 添加服务器页面返回 1
    private static int RES_ADD_OK = 1;
    // 服务器删除完毕
    private static int DELETE_SERVER = 123;
    //进入登录页面
    private static final int SHOW_LOGIN_PAGE = 1;
    /**
     * Server name returned by the add-server page; it stays empty until a server is added, and
     * editNewServer does nothing while it is empty.
     */
    private String tmpServerName = "";

    /**
     * One map per server with the keys name and url, in the same order as serverList;
     * initServerData clears and refills this same list object instead of replacing it.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private List<IFLoginInfo> serverList;
    private IFSimpleEditAdapter adapter;
    private IFFingerGesture fingerGesture = new IFFingerGesture();
    private View vpnInfo;
    private TextView vpnStatus;
    private IFBaseVpn baseVpn;
    /**
     * Handles the posted SHOW_LOGIN_PAGE messages by starting the intent they carry; it ignores
     * any other what value.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LOGIN_PAGE: {
                    Intent intent = (Intent) msg.obj;
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        THIS = this;
        baseVpn = IFPluginUtils.createBaseVpn(this);
        int layout_server = IFResourceUtil.getLayoutId(this, "server");
        setContentView(layout_server);
        // Must run before editCurrentServer and the adapter setup, because both read serverList
        // and data.
        initServerData();
        int id_server_layout = IFResourceUtil.getId(this, "server_layout");
        View server_layout = findViewById(id_server_layout);
        // Touches on the root layout go to onTouch, which tracks three-finger gestures.
        server_layout.setOnTouchListener(this);

        vpnInfo = findViewById(IFResourceUtil.getId(this, "fr_vpn_layout"));
        vpnStatus = (TextView) findViewById(IFResourceUtil.getId(this, "fr_vpn_status"));
        // The VPN row is optional in the layout and is wired up only when present; vpnStatus is
        // null-checked for the same reason.
        if (vpnInfo != null) {
            vpnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(IFServerPageCustom.this, IFVPNPage.class);
                    startActivity(intent);
                    // Passing zero animations right after startActivity suppresses the transition
                    // into the VPN page.
                    IFServerPageCustom.this.overridePendingTransition(0, 0);
                }
            });
        }

        int addNewServerBtn = IFResourceUtil.getId(this, "add_new_server_btn");
        ImageView addServerBtn = (ImageView) findViewById(addNewServerBtn);
        addServerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(IFServerPageCustom.this, IFAddServer4Phone.class);
                intent.putExtra("addFlag", true);
                // The result comes back to onActivityResult under REQ_ADD_SERVER.
                startActivityForResult(intent, REQ_ADD_SERVER);
            }
        });

        boolean showOfflineOperation = getIntent().getBooleanExtra("showOfflineOperation", false);
        if (showOfflineOperation) {
            IFUIHelper.showOfflineOperation(this, new CallBackListener() {
                @Override
                public void callBack() {

                }
            });
        }
        // Runs before the adapter exists, which works because showWindow only reads serverList and
        // posts a delayed message.
        editCurrentServer();
        adapter = new IFSimpleEditAdapter(this, data) {
            @Override
            protected void onClickView(int id) {
                // The tapped row id is used directly as the serverList position, with gestures
                // off.
                showWindow(id, false);
            }

            @Override
            protected boolean isTouchEventForbidden(int id) {
                // 最后一项不可点击
                return id == serverList.size() - 1;
            }
        };
        setListAdapter(adapter);
    }

    /**
     * 打开正在使用中的服务器的登录页面.
     */
    protected void editCurrentServer() {
        Intent intent = getIntent();
        final String currentServer = intent.getStringExtra("server");
        // Without a server extra, no login page is opened automatically.
        if (IFStringUtils.isEmpty(currentServer)) {
            return;
        }
        showWindow(findCurrentServerIndex(currentServer), true);
    }

    /**
     * Returns the index of the first row that holds serverName as any value, name or url. It
     * returns 0 when nothing matches or data is null, so an unknown name opens the first server.
     * For example, rows [{name:A},{name:B}] with B give 1, and C gives 0.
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
     * 新建窗体
     */
    private void showWindow(final int position, boolean doGesture) {
        // The position must be a valid serverList index, so an empty server list cannot be opened.
        IFLoginInfo loginInfo = serverList.get(position);
        Intent intent = new Intent(this, IFLoginPage.class);
        intent.putExtra("loginInfo", loginInfo);
        intent.putExtra("serverPosition", position);
        intent.putExtra("doGesture", doGesture);
        // The gesture type is forwarded only for a gesture-enabled open and only when the caller
        // supplied one; the default of 1 is never read, because hasExtra was checked first.
        if (doGesture && getIntent().hasExtra("gesType")) {
            int gesType = getIntent().getIntExtra("gesType", 1);
            intent.putExtra("gesType", gesType);
        }
        Message message = Message.obtain();
        message.what = SHOW_LOGIN_PAGE;
        message.obj = intent;
        // The 100 ms delay makes the login page start after the current call returns, for example
        // after onCreate has finished.
        sendHandler.sendMessageDelayed(message, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ADD_SERVER) {
            if (resultCode == RES_ADD_OK) {
                // The list is reloaded before the name is read so that findCurrentServerIndex in
                // editNewServer can find the newly added server.
                refreshData();
                tmpServerName = data.getStringExtra("server");
                editNewServer();
            }

        } else if (requestCode == DELETE_SERVER) {
            Intent intent = getIntent();
            // The delete position comes from the launching intent, not from the result data, and
            // defaults to 1. Calling onResume afterwards reloads the list from the database.
            int deleteposition = intent.getIntExtra("deletePosition", 1);
            adapter.deleteItem(deleteposition);
            onResume();
        } else {
            switch (resultCode) {
                // For any other request, a result code of 0, the value of RESULT_CANCELED, closes
                // this page.
                case 0:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Vpn下，点击返回，注销VPN.
     */
    public void onBackPressed() {
        if (baseVpn != null) {
            baseVpn.doLogout();
        }
        super.onBackPressed();
    }

    /**
     * Reassigns serverList from the database, reverses it to match the display order, and clears
     * and rebuilds data so that both lists share indices.
     */
    private void initServerData() {
        serverList = IFDatabaseDealer.getServerList(this);
        Collections.reverse(serverList);
        data.clear();
        for (IFLoginInfo server : serverList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", server.getServerName());
            map.put("url", server.getServerUrl());
            data.add(map);
        }
    }

    /**
     * Runs after onCreate has created the adapter; each return to the page picks up servers that
     * other pages added or removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshVpnStatusHint();
        initServerData();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer page
        // created first keeps its reference.
        if (THIS == this) {
            THIS = null;
        }
        super.onDestroy();
    }

    private void refreshData() {
        refreshVpnStatusHint();
        initServerData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the connected text in TEXT_COLOR_BLUE only when VPN is in use and the plugin reports a
     * login. Every other case shows the unconnected text in grey, and both texts get a leading
     * space.
     */
    private void refreshVpnStatusHint() {
        if (baseVpn == null) {
            return;
        }
        String unconnected = getString(IFResourceUtil.getStringId(this, "fr_unconnected"));
        if (IFContextManager.isUseVPN()) {
            if (vpnStatus != null) {
                if (baseVpn.isCurrentLoggedIn(this)) {
                    String connected = getString(IFResourceUtil.getStringId(this, "fr_connected"));
                    vpnStatus.setText(" " + connected);
                    vpnStatus.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
                } else {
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

    protected void editNewServer() {
        // An empty name means the add-server page returned no server.
        if (!IFComparatorUtils.equals(tmpServerName, "")) {
            showWindow(findCurrentServerIndex(tmpServerName), false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (this) {
            // Only three-finger touches update the gesture tracker, under the activity lock; every
            // event is consumed.
            if (event.getPointerCount() == 3) {
                fingerGesture.setEvent(event.getX(), event.getY());
            }
        }
        return true;
    }

}

/*
 * Abstract base for the launch screen that starts a sign-in on app start and leaves once a result
 * is known. It supplies the sign-in paths the subclass chooses from: SDK sign-in to a saved or
 * newly added server, outside sign-in after checking the server version, third-app sign-in by
 * server name and URL, and VPN auto-login. Subclasses provide getHander, which receives each login
 * result, and loginAndGetReportList, which they call at start. While the screen is resumed, a
 * "login_from_vpn" broadcast also triggers loginAndGetReportList. The static targetID and
 * isOutAppUsing are shared by every instance in the process.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.app.utils.IFUrlHelper;
import com.fr.android.base.IFDialogActivity;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFPluginUtils;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFAppUtils;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.tools.LoadUncaughtExceptionHandler;
import com.fr.android.tools.UncaughtExceptionHandler;
import com.fr.android.ui.Callback;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.android.utils.IFSharedPreferencesHelper;
import com.fr.android.vpn.IFVpnUtils;
import com.fr.android.vpnbase.IFBaseVpn;
import com.fr.android.vpnbase.IFVPNLoginCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class IFWelcome extends IFDialogActivity {

    /**
     * Created in onCreate by the plugin utilities; when it is null, doLoginVPN does nothing, so no
     * "login_from_vpn" broadcast arrives from it.
     */
    protected IFBaseVpn baseVpn;
    protected ImageView welcomeImageView;// 欢迎页面图片

    /**
     * Static, so it is overwritten on each onCreate with the intent's "targetID" extra, including
     * with null when the extra is absent.
     */
    protected static String targetID;
    public static final String FR_EXTRA = "frextra";
    public static final String SHOW_TIP = "showTip4Add";
    /**
     * Set to true only by loginFromOutside and read in onCreate. Because onCreate runs before any
     * sign-in path, it sees the value left by an earlier outside load in the same process.
     */
    public static boolean isOutAppUsing = false; // 判断是否是外部调用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only a non-empty ID is handed to IFAppUtils; the static field keeps whatever the intent
        // carried.
        targetID = intent.getStringExtra("targetID");
        // 通知带来的模板id, 主页面打开后进入它
        if (IFStringUtils.isNotEmpty(targetID)) {
            IFAppUtils.setTargetID(targetID);
        }
        // Must run before a subclass calls doLoginVPN after super.onCreate, since that method uses
        // baseVpn.
        baseVpn = IFPluginUtils.createBaseVpn(this);
        IFContextManager.registerDeviceContext(this);
        // crash reports: loads from other apps are marked as outside loads
        Thread.setDefaultUncaughtExceptionHandler(isOutAppUsing ? new LoadUncaughtExceptionHandler(getApplicationContext())
                : new UncaughtExceptionHandler(getApplicationContext()));
        // the gesture lock stays on across starts for the user who set one
        IFContextManager.setUesGestureLock(IFGestureLockActivity.isGestureSet(this));
    }

    public static boolean isFromSdk4ZY(String fromurl) {
        // True only for a non-empty fromurl that contains the fixed marker substring.
        return IFStringUtils.isNotEmpty(fromurl) && fromurl.contains("seeyon");
    }

    /**
     * SDK 登陆接口
     */
    protected void loginFromSdk4ZY() {
        // With a saved OEM server, sign-in starts at once. Otherwise the add-server screen opens
        // for a result; when it reports success, the subclass's onActivityResult passes the new
        // server to loginZY.
        if (IFSharedPreferencesHelper.hasSaveOEMServer(this)) {
            loginZY(IFSharedPreferencesHelper.getSaveServerID(this));
        } else {
            Intent intent = new Intent(this, IFContextManager.isPad() ? IFAddServer4Pad.class : IFAddServer4Phone.class);//跳转到添加服务器页面
            intent.putExtra("addFlag", true);
            intent.putExtra(SHOW_TIP, true);
            startActivityForResult(intent, IFUIConstants.ADD_SERVER_REQ_CODE);
        }
    }


    protected void startLoginUserPassUI() {
        // The screen finishes and the slide transition is set before the login screen starts. The
        // caller's FR_EXTRA bundle is forwarded unchanged.
        finish();
        int anim_slide_right_in = IFResourceUtil.getAnimId(this, "slide_right_in");
        int anim_slide_left_out = IFResourceUtil.getAnimId(this, "slide_left_out");
        overridePendingTransition(anim_slide_right_in, anim_slide_left_out);
        Intent intent = new Intent(this, IFContextManager.isPad() ? IFLoginZY4Pad.class : IFLoginZY.class);
        intent.putExtra(FR_EXTRA, getIntent().getBundleExtra(IFWelcome.FR_EXTRA));
        startActivity(intent);
    }

    /**
     * SDK 登录
     */
    protected void loginZY(String serverID) {
        // Records serverID as the saved server before reading it back from the database.
        IFSharedPreferencesHelper.makeSureSaveServer(this);
        IFSharedPreferencesHelper.saveServerID(this, serverID);

        IFLoginInfo info = IFDatabaseDealer.getServerInfo(this, serverID);
        // Null means no stored server has this ID. In that case only a short "Server Error" toast
        // is shown and no login starts.
        if (info != null) {
            // Credentials come straight from intent extras and may be null; the result goes to the
            // subclass handler.
            info.setUsername(getIntent().getStringExtra("username"));
            info.setPassword(getIntent().getStringExtra("password"));
            info.setFrextra(getIntent().getBundleExtra(IFWelcome.FR_EXTRA));
            info.login(this, getHander());
        } else {
            IFUIMessager.toast(this, "Server Error", IFUIConstants.TOAST_LENGTH_SHORT);
        }
    }

    /**
     * 判断是否是外部调用
     */
    protected boolean isFromoutSide() {
        String serverIp = getIntent().getStringExtra("serverIp");
        // An outside call is recognised only by a non-empty "serverIp" extra; username and
        // password are not checked here.
        return IFStringUtils.isNotEmpty(serverIp);
    }

    /**
     * 外部登陆接口
     */
    protected void loginFromOutside() {
        Intent intent = this.getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        final String serverIp = intent.getStringExtra("serverIp");
        final String serverName = intent.getStringExtra("serverName");
        final Bundle frextra = intent.getBundleExtra(IFWelcome.FR_EXTRA);
        // Set before the request, so the subclass handler's failure branch takes the outside path
        // and closes the screen instead of opening the server page.
        isOutAppUsing = true;
        // The normalised URL is used to store and select the server, while the raw serverIp is
        // sent with the version request.
        final String useServerIP = IFUrlHelper.dealUrl(serverIp);

        final Context context = this;
        Map<String, String> parameterMap = new HashMap<String, String>();
        // Asks the server to include its version in the reply.
        parameterMap.put("needVersion", "true");
        // 获取fineReport服务器的版本，检查是否支持外部调用
        IFNetworkHelper.loadTextStringWithWaitDailog(serverIp, "fs_mobile_main", "isokformobile", parameterMap,
                new Callback<String>() {
                    @Override
                    public void load(String result) {
                        // An empty reply is treated like a failed connection: message 5 is sent
                        // and the screen closes.
                        if (IFStringUtils.isEmpty(result)) {
                            getHander().sendEmptyMessage(5);// 该服务器因连接失败而没有选中任何服务器
                            finish();
                            return;
                        }

                        try {
                            // A missing "version" key yields an empty string. Only a version
                            // accepted by isInUseVersion leads to outLoad; any other version, or
                            // JSON that fails to parse, sends message 4.
                            JSONObject responseJSON = new JSONObject(result);
                            String versionNumber = responseJSON.optString("version");
                            if (IFLoginInfo.isInUseVersion(versionNumber)) {
                                outLoad(context, username, password, useServerIP, serverName, frextra);
                            } else {
                                // the handler shows why and then closes this screen
                                getHander().sendEmptyMessage(4);
                            }
                        } catch (Exception e) {
                            getHander().sendEmptyMessage(4);
                        }
                    }

                    @Override
                    public void loadFail() {
                        getHander().sendEmptyMessage(5);// 该服务器因连接失败而没有选中任何服务器
                        finish();
                    }
                }, context);
    }

    protected boolean isFromThirdApp() {
        // Both thirdName and thirdURL must be non-empty to take the third-app path.
        String thirdName = getIntent().getStringExtra("thirdName");
        String thirdURL = getIntent().getStringExtra("thirdURL");
        return IFStringUtils.isNotEmpty(thirdName) && IFStringUtils.isNotEmpty(thirdURL);
    }

    protected void loginFromThirdApp() {
        // Ends the current session while keeping this screen open, before switching to the third
        // app's server.
        IFConfigActivity.doLogoutNoFinish(this);
        String thirdName = getIntent().getStringExtra("thirdName");
        String thirdURL = getIntent().getStringExtra("thirdURL");
        // The server is looked up by name. An unknown server is first tested, and thirdAddHandler
        // continues with doLoginThirdApp on success.
        boolean isExists = IFDatabaseDealer.isServerExists(this, thirdName);
        if (isExists) {
            doLoginThirdApp();
        } else { //未添加过
            IFLoginInfo.testServer(thirdURL, "", thirdName, thirdAddHandler, this);
        }
    }

    private void doLoginThirdApp() {
        String thirdName = getIntent().getStringExtra("thirdName");
        String thirdURL = getIntent().getStringExtra("thirdURL");
        String thirdUser = getIntent().getStringExtra("thirdUser");
        String thirdPass = getIntent().getStringExtra("thirdPass");
        // Finds the stored server by URL, or inserts it, and marks it as selected before its info
        // is read.
        String thirdId = getSelectServerID(thirdURL, thirdName, this);
        IFLoginInfo loginInfo = IFDatabaseDealer.getServerInfo(this, thirdId);
        loginInfo.setUsername(thirdUser);
        loginInfo.setPassword(thirdPass);
        loginInfo.login(this, getHander());
        // Auto-login, the saved-password preference and the stored user row are written after
        // login has been started with the handler.
        loginInfo.setAutoLogin(true);
        IFSharedPreferencesHelper.writePasswordConfig(this, "save_password", true);
        IFDatabaseDealer.insertUserInfo(this, loginInfo);
    }

    protected abstract void loginAndGetReportList();

    protected abstract void doAutoLogin(boolean isNewVersion);

    /**
     * Receives the results of IFLoginInfo.testServer from loginFromThirdApp and ignores them once
     * the screen is finishing. Code 0 signs in; codes 1 to 5 show the matching add-server failure.
     * Any other code does nothing.
     */
    protected Handler thirdAddHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            if (msg.what == 0) {
                doLoginThirdApp();
            } else if (msg.what == 1) {
                IFAddServer.onTestServerFail(IFWelcome.this);
            } else if (msg.what == 2) {
                IFAddServer.onTestServerVersionFail(IFWelcome.this);
            } else if (msg.what == 3) {
                IFAddServer.onTestServerRepeatName(IFWelcome.this);
            } else if (msg.what == 4) {
                IFAddServer.onTestServerNoLic(IFWelcome.this);
            } else if (msg.what == 5) {// 该服务器因连接失败而没有选中任何服务器
                IFAddServer.onTestServerCancel(IFWelcome.this);
            }
        }

    };

    /**
     * 外部调用时直接登录
     */
    protected void outLoad(Context context, String username, String password, String useServerIP, String serverName, Bundle frextra) {
        // Reuses or inserts the server for the outside URL, then signs in with the caller's
        // credentials and extra bundle.
        String id = getSelectServerID(useServerIP, serverName, this);
        IFLoginInfo info = IFDatabaseDealer.getServerInfo(this, id);
        info.setUsername(username);
        info.setPassword(password);
        info.setFrextra(frextra);
        info.login(this, getHander());
    }

    public static String getSelectServerID(String serverIp, String serverName, Context context) {
        String _id = "";
        boolean isServerSaved = false;

        List<IFLoginInfo> list = IFDatabaseDealer.getServerList(context);

        for (IFLoginInfo info : list) {
            String keyURL = info.getServerUrl();
            // Entries with an empty URL are skipped rather than compared.
            if (!IFStringUtils.isNotEmpty(keyURL)) {
                continue;
            }

            keyURL = keyURL.trim();
            if (IFComparatorUtils.equals(serverIp.trim(), keyURL)) {
                isServerSaved = true;
                IFLoginInfo subInfo = IFDatabaseDealer.getServerInfoByServerIp(context, keyURL);
                _id = subInfo.getServerId();
                // A non-empty serverName renames the matched server and rewrites its URL in
                // normalised form.
                if (IFStringUtils.isNotEmpty(serverName)) {
                    IFDatabaseDealer.modifyServerInfo(context, _id, serverName, IFUrlHelper.dealUrl(serverIp));
                }
                IFDatabaseDealer.setSelectedServer(context, _id);
                break;
            }
        }
        if (!isServerSaved) {
            // No match: an empty name falls back to the localised default server name. After the
            // insert, the row is read back by its normalised URL to get the new ID.
            if (IFStringUtils.isEmpty(serverName)) {
                serverName = IFInternationalUtil.getString(context, "fr_report_server");
            }
            IFDatabaseDealer.insertServerInfo(context, serverName, IFUrlHelper.dealUrl(serverIp));
            IFLoginInfo subInfo = IFDatabaseDealer.getServerInfoByServerIp(context, IFUrlHelper.dealUrl(serverIp));
            _id = subInfo.getServerId();
            IFDatabaseDealer.setSelectedServer(context, _id);
        }

        return _id;
    }

    /**
     * 显示欢迎界面图片
     */
    protected void showWelcomImage() {
        // Center-crop scaling fills the view at the image's aspect ratio.
        welcomeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  // 按比例缩放图片
        File launch = IFFileDealer.getLaunchImageFile(this);
        // A launch image file on disk takes priority. If it cannot be decoded, the view keeps its
        // current image.
        if (launch.exists()) {
            Bitmap launchBitp = BitmapFactory.decodeFile(launch.getAbsolutePath());
            if (launchBitp != null) {
                welcomeImageView.setImageDrawable(new BitmapDrawable(null, launchBitp));
            }
        } else {
            // The bundled image is chosen by orientation; any orientation other than landscape or
            // portrait leaves the view unchanged.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                welcomeImageView.setImageDrawable(this.getResources().getDrawable(IFResourceUtil.getDrawableId(this, "welcome_land")));
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                welcomeImageView.setImageDrawable(this.getResources().getDrawable(IFResourceUtil.getDrawableId(this, "welcome")));
            }
        }
    }

    protected abstract Handler getHander();


    protected void gotoCurrentServer(int gesType) {
        Intent intent = new Intent();
        // Tablets open IFServerPage4Pad. Phones open the H5 custom page when USE_H5_LOGINUI is
        // set, and IFServerPage otherwise.
        if (IFContextManager.isPad()) {
            intent.setClass(this, IFServerPage4Pad.class);
        } else {
            if (IFAppConstants.USE_H5_LOGINUI) {
                intent.setClass(this, IFServerPageCustom.class);
            } else {
                intent.setClass(this, IFServerPage.class);
            }
        }
        IFLoginInfo loginInfo = IFLoginInfo.getInstance(this);
        // The server name and gesture reason are passed only when a login info instance exists.
        if (loginInfo != null) {
            intent.putExtra("server", loginInfo.getServerName());
            intent.putExtra("gesType", gesType);
        }
        // Clears activities above the server page, and this screen finishes after the transition
        // is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        int anim_slide_right_in = IFResourceUtil.getAnimId(this, "slide_right_in");
        int slide_left_out = IFResourceUtil.getAnimId(this, "slide_left_out");
        overridePendingTransition(anim_slide_right_in, slide_left_out);
        this.finish();
    }

    /**
     * Registered only between onResume and onPause. It waits 1500 ms, then runs the subclass's
     * normal sign-in, so both VPN success and VPN failure continue into login.
     */
    private IFBroadcastReceiver toLoginFromVpn = new IFBroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {

            }
            loginAndGetReportList();
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        IFBroadCastManager.register(this, "login_from_vpn", toLoginFromVpn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IFBroadCastManager.unregister(this, toLoginFromVpn);
    }

    /**
     * vpn登录
     */
    protected void doLoginVPN() {
        // Initialises the VPN SDK before auto-login. Both outcomes switch off VPN auto-login and
        // broadcast "login_from_vpn", which hands control back to loginAndGetReportList.
        if (baseVpn != null) {
            baseVpn.initSDK(this);
            baseVpn.doAutoLogin(this, new IFVPNLoginCallback() {
                @Override
                public void doWhenFailed(String msg) {
                    IFUIMessager.toast(IFWelcome.this, IFInternationalUtil.getString(IFWelcome.this, "fr_VPN_login_failed"), IFUIConstants.TOAST_LENGTH_SHORT);
                    // VPN 登录失败，设置VPN 不需要自动登录，避免下次重启进来仍自动登录
                    IFVpnUtils.setVpnAutoLogin(IFWelcome.this, false);
                    // Sent on failure too, so the app goes on to a normal sign-in without the VPN.
                    IFBroadCastManager.sendBroadCast(IFWelcome.this, "login_from_vpn");
                }

                @Override
                public void doWhenSuccess() {
                    // 登录VPN 成功，记录监控
                    IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Sangfovpn", "sangfovpn"));
                    // 确保关掉VPN 自动登录
                    IFVpnUtils.setVpnAutoLogin(IFWelcome.this, false);
                    IFUIMessager.toast(IFWelcome.this, IFInternationalUtil.getString(IFWelcome.this, "fr_VPN_login_succeeded"), IFUIConstants.TOAST_LENGTH_SHORT);
                    // Only a successful VPN login sets the VPN-in-use flag back to true after the
                    // subclass cleared it at start.
                    IFContextManager.setUseVPN(true);
                    IFBroadCastManager.sendBroadCast(IFWelcome.this, "login_from_vpn");
                }
            });
        }
    }

}

/*
 * Checks for a newer app version and offers an update dialog. checkVersion, gated by allowUpdate,
 * takes one of two asynchronous paths. When a custom check URL is configured, it reads JSON with
 * version and url fields and compares them with the configured version and the skipped version.
 * Otherwise it fetches a plain version string from the default address, which a system property
 * can override, and applies the dev-version rules. Both paths store the fetched string in
 * updateVersion, which the skip buttons later save in ACache. Versions are compared as four dotted
 * parts folded into one integer.
 */
package com.fr.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fr.android.app.activity.IFUpdateService;
import com.fr.android.base.IFOEMConstants;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.Callback;
import com.fr.android.utils.ACache;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import org.json.JSONObject;

public class IFVersionHelper {
    public static final String NEED_LOWEST_VERSION = "7.1.1";
    public static final int NEED_LOWEST_VERSION_NUMBER = 711;
    /**
     * ACache keys for the skipped version; the custom and the default path keep separate keys so
     * skipping in one does not hide the other.
     */
    private static final String IGNORE_VERSION = "ignoreversion";
    private static final String IGNORE_DEV_VERSION = "ignoredevversion";
    // 最新版本号
    private static final String GET_VERSION_URL = "http://www.update.example:8889/app/AVServer?op=version";
    private static final String GET_DEV_VERSION_URL = "http://www.update.example:8889/app/AVServer?op=version";
    /**
     * Number of dotted parts compared; parts beyond four are ignored and missing parts count as 0.
     */
    private static final int VERSION_LENGTH = 4;
    // 最小版本号
    private static final String NONE_VERSION = "0.0.0.0";
    // 控制新版本自动升级
    public static boolean allowUpdate = true;
    public static String frCopyrightInfo = "Copyright@2006-2016 Sample Corp.";
    /**
     * Place weights used by parseVersion2Array for the first three parts; the fourth part is added
     * unweighted.
     */
    private static final int QIAN = 1000;

    private static final int BAI = 100;

    private static final int SHI = 10;
    // 升级版本信息
    private String updateVersion;

    private static IFVersionHelper THIS;

    /**
     * Lazily created shared instance; the skip-button listeners reach it through this method too.
     */
    public static final IFVersionHelper getInstance() {
        if (THIS == null) {
            THIS = new IFVersionHelper();
        }
        return THIS;
    }

    /**
     * Returns at once when updates are disabled; any dialog appears later, from a network
     * callback.
     */
    public void checkVersion(final Context context) {
        if (!allowUpdate) {
            return;
        }
        if(IFStringUtils.isNotEmpty(IFOEMConstants.getOemCheckVersionUrl())) {
            dealCustomCheckUpdateVersion(context);
        } else {
            dealPrivateCheckUpdateVersion(context);
        }
    }

    /**
     * Both version and url must be non-empty. The url is stored even if no dialog follows.
     * Example: configured "8.1.0" gives 8100 and fetched "8.2.0" gives 8200; with nothing skipped
     * (0) the dialog shows. After the user skips 8.2.0 the stored 8200 is not smaller, so it stays
     * hidden.
     */
    private void dealCustomCheckUpdateVersion(final Context context) {
        IFNetworkHelper.loadJSONDataAsync(IFOEMConstants.getOemCheckVersionUrl(), null, null, null,
                new Callback<JSONObject>() {
                    @Override
                    public void load(JSONObject data) {
                        if(data != null) {
                            updateVersion = data.optString("version");
                            String url = data.optString("url");
                            if(IFStringUtils.isNotEmpty(updateVersion) && IFStringUtils.isNotEmpty(url)) {
                                IFOEMConstants.setOemDownloadUrl(url);
                                if( isTargetBigger(IFOEMConstants.getOEMVersionInfo(),updateVersion) && isTargetBigger(getIgnoreVersionn(context), updateVersion)) {
                                    showNoticeDialog(context);
                                }
                            }
                        }
                    }

                    @Override
                    public void loadFail() {
                        IFLogger.error("custom update check error");
                    }
                });
    }

    /**
     * Fetch failures are ignored silently, so no dialog and no log follow.
     */
    private void dealPrivateCheckUpdateVersion(final Context context) {
        // The setting fr.version.url points the check at another server (the stand-in in tests).
        IFNetworkHelper.loadTextString(System.getProperty("fr.version.url", GET_VERSION_URL), null, null, null,
                new Callback<String>() {
                    @Override
                    public void load(String targetDev) {
                        updateVersion = targetDev;
                        if (isNeedUpdateNewDev(targetDev, context)) {
                            showDevNoticeDialog(context);
                        }
                    }

                    @Override
                    public void loadFail() {
                    }
                });
    }

    /**
     * Returns true the first time the stored value differs from "8.2.0" and writes "8.2.0" at that
     * point, so later calls return false. A null preferences object also gives true.
     */
    public static boolean isNewVersion(){
        SharedPreferences sharedPreferences = IFContextManager.
                getDeviceContext().
                getSharedPreferences("last_version",
                Context.MODE_PRIVATE);
        if(sharedPreferences != null){
            String version =sharedPreferences.getString("version", "");
            if(!IFComparatorUtils.equals(version, "8.2.0")){
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("version","8.2.0");
                edit.apply();
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * Expects "main_dev" strings. Example: "8.3.0_5" gives main 8300 > 8200, so it is true.
     * "8.2.0_3" is true because dev is always 0 here and 0 < 3. "8.2.0" has no suffix, so both
     * tests fail. Any of these is suppressed when the stored skipped dev string equals the fetched
     * string.
     */
    private boolean isNeedUpdateNewDev(String targetDev, Context context) {
        if (IFStringUtils.isNotEmpty(targetDev)) {
            String ignore = getIgnoreDevVersionn(context);
            int dev = Integer.parseInt("00");
            int tarDev = getDevVersion(targetDev);
            if (!IFComparatorUtils.equals(ignore, updateVersion) && (isTargetBigger("8.2.0", getDevMainVersion(targetDev)) || dev < tarDev)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives 0 unless the string has exactly one underscore followed by a number; "8.3.0_x" logs an
     * error and gives 0.
     */
    private int getDevVersion(String targetDev) {
        String[] arr = targetDev.split("_");
        if (arr.length == 2) {
            try {
                return Integer.parseInt(arr[1].trim());
            } catch (NumberFormatException e) {
                IFLogger.error("Error in getDevVersion: " + targetDev);
            }
        }
        return 0;
    }

    /**
     * split drops trailing empty strings, so a string made only of underscores gives an empty
     * array and falls back to NONE_VERSION.
     */
    private String getDevMainVersion(String targetDev) {
        String[] arr = targetDev.split("_");
        if (arr.length > 0) {
            return arr[0];
        }
        return NONE_VERSION;
    }

    /**
     * 比较对应的版本大小
     *
     * @param src    自身的版本
     * @param target 需要比较的版本
     * @return true为需要更新
     */
    private boolean isTargetBigger(String src, String target) {
        // Strictly greater only: equal versions give false, so no dialog.
        final int srcVer = parseVersion2Array(src);
        final int tarVer = parseVersion2Array(target);
        return tarVer > srcVer;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    /**
     * 忽略掉该升级版本
     *
     * @param context
     */
    public void ignoreUpdateVersion(Context context) {
        // Saves whatever updateVersion the last check fetched, so only that exact version is
        // suppressed.
        ACache.get(context).put(IGNORE_VERSION, updateVersion);
    }

    /**
     * 忽略掉该升级版本
     *
     * @param context
     */
    public void ignoreUpdateDevVersion(Context context) {
        ACache.get(context).put(IGNORE_DEV_VERSION, updateVersion);
    }

    /**
     * 获取忽略的版本信息
     *
     * @param context
     * @return
     */
    public String getIgnoreVersionn(Context context) {
        // With nothing cached it returns NONE_VERSION, which parses to 0, so any real version
        // compares as bigger.
        String cacheIgnore = ACache.get(context).getAsString(IGNORE_VERSION);
        return IFStringUtils.isEmpty(cacheIgnore) ? NONE_VERSION : cacheIgnore;
    }

    /**
     * 获取忽略的开发版本信息
     *
     * @param context
     * @return
     */
    public String getIgnoreDevVersionn(Context context) {
        String cacheIgnore = ACache.get(context).getAsString(
                IGNORE_DEV_VERSION);
        return IFStringUtils.isEmpty(cacheIgnore) ? NONE_VERSION : cacheIgnore;
    }

    /**
     * 把风格版本字符串解析成整数值以便进行比较
     *
     * @param verision 版本字符串
     * @return 十个位百个位千个位 依次为主版本、次版本、功能修订版本、功能累计版本
     */
    private final int parseVersion2Array(String verision) {
        int[] array = new int[VERSION_LENGTH];
        // 没有版本(如 OEM 未设置版本)时按最小版本比较
        String[] tmp = (verision == null ? NONE_VERSION : verision).split("\\.");
        // "." 是特殊字符，必须转义
        for (int i = 0; i < VERSION_LENGTH; i++) {
            if (i < tmp.length) {
                try {
                    // A non-numeric part such as "beta" in "8.2.beta" throws, is logged and counts
                    // as 0, giving 8200.
                    array[i] = Integer.valueOf(tmp[i]);

                } catch (Exception e) {
                    // 如果是空指针或者数字转化异常 , 都用“0“填充
                    array[i] = 0;
                    IFLogger.error("Error in parseVersion2Array");
                }
            } else {
                array[i] = 0;
            }
        }

        return array[0] * QIAN + array[1] * BAI + array[2] * SHI + array[3];
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context
     * @return
     */
    private final String getLocalAppVersion(Context context)
            throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(
                context.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * 提示对话框
     *
     * @param mContext
     */
    private void showNoticeDialog(final Context mContext) {
        // Without a running activity no dialog is shown, because an AlertDialog needs a live
        // activity window; the update is just not offered this time.
        if (!IFContextHelper.isActivityRunning(mContext)) {
            return;
        }
        String updateStr = mContext.getString(IFResourceUtil.getStringId(mContext, "fr_update"));
        String skipStr = mContext.getString(IFResourceUtil.getStringId(mContext, "fr_skip"));
        String wantToUpdate = mContext.getString(IFResourceUtil.getStringId(mContext, "fr_want_to_update"));
        // The skip button stores the version under the custom-path key, which the custom check
        // reads before showing this dialog again.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IFVersionHelper.getInstance().ignoreUpdateVersion(mContext);
            }
        };
        doCreateDialog(mContext, IFInternationalUtil.getString(mContext, "fr_version_update"), wantToUpdate, updateStr, skipStr, listener);

    }

    /**
     * The positive button always starts IFUpdateService; the negative button uses the listener
     * from the caller. The dialog is not cancelable, so back presses and taps outside do not close
     * it, and the cancel listener only dismisses it.
     */
    private void doCreateDialog(final Context mContext, String title, String message, String doPos, String doNegative, DialogInterface.OnClickListener doNegativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        // 更新
        builder.setPositiveButton(doPos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent updateIntent = new Intent(mContext,
                                IFUpdateService.class);
                        mContext.startService(updateIntent);
                    }
                });
        // 稍后更新
        builder.setNegativeButton(doNegative, doNegativeListener);
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // 创建对话框
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 提示对话框
     *
     * @param mContext
     */
    private void showDevNoticeDialog(final Context mContext) {
        // Same flow as showNoticeDialog, but skipping stores the version under the dev key, which
        // isNeedUpdateNewDev compares against.
        if (!IFContextHelper.isActivityRunning(mContext)) {
            return;
        }
        String skipStr = mContext.getString(IFResourceUtil.getStringId(mContext, "fr_skip"));
        String newDevelopedApp = mContext.getString(IFResourceUtil.getStringId(mContext, "fr_new_developed_app"));
        String update = mContext.getString(IFResourceUtil.getStringId(mContext, "fr_update_two"));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IFVersionHelper.getInstance().ignoreUpdateDevVersion(mContext);
            }
        };
        doCreateDialog(mContext, IFInternationalUtil.getString(mContext, "fr_version_update"), newDevelopedApp, update, skipStr, listener);
    }

    public static boolean isAllowUpdate() {
        return allowUpdate;
    }

    /**
     * Only affects later checkVersion calls; a check already waiting on the network can still show
     * its dialog.
     */
    public static void setAllowUpdate(boolean allowUpdate) {
        IFVersionHelper.allowUpdate = allowUpdate;
    }

}

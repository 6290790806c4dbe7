/*
 * Static helpers that share no state beyond constants. They cover case-insensitive string checks
 * and the offline prompts, where confirming switches IFAppConfig to offline before the caller's
 * callback runs. They also open a catalogue node in the Activity its type maps to and compute form
 * heights, all derived from getFormShowHeight. The rest draw a view into a share picture, format
 * and parse dates, split server update lists, toggle the soft keyboard and load a cover image,
 * reporting the outcome through exactly one callback call.
 */
package com.fr.android.parameter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFNodeType;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.app.utils.IFUrlHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.CallBackListener;
import com.fr.android.ifbase.IFDateUtils;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.ifbase.LoadCoverCallback;
import com.fr.android.message.IFUIMessager;
import com.fr.android.report.IFShareActivityHorizontal;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFBaseUIHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 界面上常用的帮助方法: 尺寸, 日期, 离线提示, 打开模板, 封面
 */
public class IFUIHelper {

    /**
     * Fallback pattern when no format or an invalid one is given; also used for instants with no
     * time of day.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Used by getTimeStr(String) when the instant has a nonzero hour, minute or second in the
     * default time zone.
     */
    private static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // 顶部工具栏高度(dp)
    private static final int TITLE_BAR_HEIGHT = 50;

    /**
     * Top and bottom margin of the form in dp; getFormShowHeight subtracts it twice.
     */
    private static final int PADDING = 2;

    /**
     * Extra inset in dp on each side of a selected widget, subtracted twice by
     * getActiveShowHeight.
     */
    private static final int ACTIVE_PADDING = 5;

    /**
     * Duration passed to IFUIMessager.toast for the offline notice.
     */
    private static final int TOAST_TIME = 1000;

    /**
     * Private constructor; every member is static.
     */
    private IFUIHelper() {
    }

    /**
     * 忽略大小写比较, 两个都为null时相等
     */
    public static boolean equalsNoCap(String str1, String str2) {
        // Two nulls are equal; a null against a non-null is false in either order, since
        // equalsIgnoreCase(null) is false.
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * 列表中是否有忽略大小写相等的字符串
     */
    public static boolean listContains(List<String> list, String str) {
        // A null list contains nothing; a null str matches a null item.
        if (list == null) {
            return false;
        }
        for (String item : list) {
            if (equalsNoCap(item, str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 连接服务器失败时询问是否进入离线模式, 确定后转为离线并回调
     */
    public static void showOfflineOperation(final Context context, final CallBackListener listener) {
        // The title is empty; the message comes from the localized resource.
        IFUIMessager.operation(context, "",
                IFInternationalUtil.getString(context, "fr_unable_connect_internet_offline_mode"),
                IFBaseUIHelper.SURE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IFUIMessager.dismiss();
                        // The mode is switched before the callback runs, so the listener runs with
                        // offline mode already set.
                        IFAppConfig.changeToOffLine(context);
                        // The listener may be null; cancelling only dismisses and never calls it.
                        if (listener != null) {
                            listener.callBack();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IFUIMessager.dismiss();
                    }
                });
    }

    /**
     * 离线状态下不能使用的提示
     */
    public static void showNoOffLine(Context context) {
        IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_not_available_offline_state"), TOAST_TIME);
    }

    /**
     * 打开目录里的一个节点 (模板, 表单, 网页...)
     */
    public static void startPageActivity(Context context, IFEntryNode node) {
        // Null input is ignored without logging; an unknown type is logged, and a type with no
        // mapped Activity class is skipped silently.
        if (context == null || node == null) {
            return;
        }
        if (IFNodeType.isUnknown(node.getType())) {
            IFLogger.error("Unknown file type " + node.getType() + "!!!");
            return;
        }
        String url = node.getUrl();
        Class clazz = IFNodeType.class4Activity(node.getType(), url);
        if (clazz == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        // The url extra is added only when the node has a url, and then only after
        // dealWithUrlBySpecialChart rewrites it.
        if (IFStringUtils.isNotEmpty(url)) {
            intent.putExtra("url", IFUrlHelper.dealWithUrlBySpecialChart(url));
        }
        intent.putExtra("title", node.getText());
        intent.putExtra("node", node);
        intent.putExtra("normalLink", true);
        intent.putExtra("fromMainMenu", true);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, so a plain Context opens the page
        // without the slide animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(IFResourceUtil.getAnimId(context, "slide_right_in"),
                    IFResourceUtil.getAnimId(context, "slide_left_out"));
        }
    }

    /**
     * 表单的显示高度: 屏幕高度减去状态栏, 工具栏和上下边距
     */
    public static int getFormShowHeight(Context context) {
        // Stays 0 when the system dimension status_bar_height cannot be found.
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Example: on a 1920 px screen where dip2px gives 150 for 50 and 6 for 2, a 72 px status
        // bar gives 1920 - 150 - 72 - 12 = 1686.
        return IFDeviceUtils.getScreenHeight(context) - IFHelper.dip2px(context, TITLE_BAR_HEIGHT)
                - statusBarHeight - 2 * IFHelper.dip2px(context, PADDING);
    }

    /**
     * 手机列表式表单中被选中(展开)的组件高度
     */
    public static int getActiveShowHeight(Context context) {
        // Continuing the example, if dip2px(5) gives 15 the selected widget gets 1686 - 30 = 1656.
        return getFormShowHeight(context) - 2 * IFHelper.dip2px(context, ACTIVE_PADDING);
    }

    /**
     * 手机列表式表单中未选中的组件(图表, 报表块)的默认高度
     */
    public static int getFormWidgetNoActiveHeight(Context context) {
        // Integer halving, so 1686 gives 843 and an odd height drops the remainder.
        return getFormShowHeight(context) / 2;
    }

    public static int getShareWidth(Context context, int offset) {
        // No clamp: an offset at least the screen width gives zero or less, which
        // doShareScreenHorizontal then rejects.
        return IFDeviceUtils.getScreenWidth(context) - offset;
    }

    public static int getShareHeight(Context context, int offset) {
        return IFDeviceUtils.getScreenHeight(context) - offset;
    }

    /**
     * 横屏分享: 把界面画成图片保存后打开分享界面
     */
    public static void doShareScreenHorizontal(int width, int height, Context context, View view) {
        // createBitmap fails on a zero or negative size, so the method returns before drawing.
        if (context == null || view == null || width <= 0 || height <= 0) {
            return;
        }
        // ARGB_4444 uses two bytes per pixel; the view is drawn at its own origin and clipped to
        // width by height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        IFFileDealer.createSharePicture(context, bitmap);
        // The bitmap is recycled right after createSharePicture returns, so that call must be
        // finished with it by then.
        bitmap.recycle();
        // The intent carries no extras.
        Intent intent = new Intent();
        intent.setClass(context, IFShareActivityHorizontal.class);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        context.startActivity(intent);
    }

    /**
     * 多行模式下的行数: 组件值的行数, 至少为1
     */
    public static int getLineCount(Context context, JSONObject options) {
        // A missing options object or value gives one line.
        String value = options == null ? null : options.optString("value");
        if (IFStringUtils.isEmpty(value)) {
            return 1;
        }
        // Limit -1 keeps trailing empty parts, so "a\nb\n" counts 3 lines.
        return value.split("\n", -1).length;
    }

    /**
     * 毫秒数按格式转成文字
     */
    public static String getTimeStr(String format, long timeInMs) {
        // An empty format falls back to yyyy-MM-dd.
        String pattern = IFStringUtils.isEmpty(format) ? DEFAULT_DATE_FORMAT : format;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMs));
        } catch (IllegalArgumentException e) {
            IFLogger.error("Error in date format " + pattern + ": " + e.getMessage());
            return new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault()).format(new Date(timeInMs));
        }
    }

    /**
     * {"date_milliseconds": ms} 转成文字, 有时分秒时带上时间; 解析不了时原样返回
     */
    public static String getTimeStr(String value) {
        try {
            // Non-JSON text, a missing key or a non-numeric value all throw here and lead to the
            // value being returned unchanged.
            long timeInMs = new JSONObject(value).getLong("date_milliseconds");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMs);
            // The check uses the default time zone, so an instant at local midnight prints as a
            // date only, while one at 08:30:00 prints with the time.
            boolean hasTime = calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0
                    || calendar.get(Calendar.SECOND) != 0;
            return getTimeStr(hasTime ? DEFAULT_DATE_TIME_FORMAT : DEFAULT_DATE_FORMAT, timeInMs);
        } catch (Exception e) {
            IFLogger.error("Error in getTimeStr: " + e.getMessage());
            return value;
        }
    }

    /**
     * 按格式解析日期, 失败时为null
     */
    public static Date parseDate(String value, String format) {
        // Either argument empty gives null before any parsing.
        if (IFStringUtils.isEmpty(value) || IFStringUtils.isEmpty(format)) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // Strict mode rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = sdf.parse(value.trim(), position);
            // The whole trimmed text must be consumed: with yyyy-MM-dd, one extra trailing
            // character leaves the index one short of the length and gives null; a failed parse
            // leaves the index at 0 and also gives null.
            return position.getIndex() == value.trim().length() ? date : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 按常见格式解析日期, 失败时为null
     */
    public static Date parseDate(String value) {
        // Delegates entirely to IFDateUtils.object2Date with its flag set to true.
        return IFDateUtils.object2Date(value, true);
    }

    /**
     * 服务器返回的更新列表: JSON数组或逗号分隔的文字
     */
    public static ArrayList<String> makeListFromString(String data) {
        ArrayList<String> list = new ArrayList<String>();
        // Blank input gives an empty list; no path returns null.
        if (IFStringUtils.isBlank(data)) {
            return list;
        }
        String text = data.trim();
        if (IFStringUtils.isJSONArray(text)) {
            // If the array text fails to parse, the error is logged and the empty list is
            // returned.
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
            return list;
        }
        // Plain text is split on commas, each part trimmed and blank parts dropped: " a, ,b "
        // gives [a, b].
        for (String item : text.split(",")) {
            if (IFStringUtils.isNotBlank(item)) {
                list.add(item.trim());
            }
        }
        return list;
    }

    public static void showInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput toggles, so if the keyboard is already up this call can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 取封面: 先取本地缓存的封面 (当前服务器+节点id), 再取以封面id命名的图片
     */
    public static void getBitmap(Context context, String imageId, Map<String, Object> node, LoadCoverCallback callback) {
        Bitmap bitmap = null;
        try {
            if (node != null && node.get("id") != null) {
                // The cover file key is the current server followed by the node id, so the same id
                // on another server maps to another file.
                File cover = IFFileDealer.getCover(context, IFBaseFSConfig.getCurrentServer() + node.get("id"));
                if (cover.exists()) {
                    // decodeFile gives null for an undecodable file, which falls through to the
                    // drawable lookup.
                    bitmap = BitmapFactory.decodeFile(cover.getAbsolutePath());
                }
            }
            if (bitmap == null && IFStringUtils.isNotEmpty(imageId)) {
                // The drawable is looked up by name; getIdentifier returns 0 when none exists.
                int id = context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
                if (id != 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and treated as no bitmap.
            IFLogger.error("Error in getBitmap: " + e.getMessage());
        }
        // The callback runs synchronously on the calling thread, exactly once, and must not be
        // null.
        if (bitmap != null) {
            callback.doWhenLoadCoverSucceed(bitmap);
        } else {
            callback.doWhenLoadCoverFailed();
        }
    }
}

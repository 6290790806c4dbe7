/*
 * Sends POST requests through HttpUtil on a shared cached thread pool and delivers the outcome on
 * the main thread. Every public method funnels into request with a parser for plain text, a JSON
 * object or a JSON array, and optionally a context for a wait dialog. request builds the parameter
 * map and shows the dialog on the calling thread, then posts and parses in the background. Back on
 * the main looper, it dismisses the dialog and calls load with the result, or one of the two
 * loadFail forms.
 */
package com.fr.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;
import com.fr.android.ui.FinishCallBack;
import com.fr.android.utils.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 向报表服务器发请求: 请求在后台线程里发出, 结果回到主线程交给 Callback.
 * op 和 cmd 为空时不发送 (可以放在参数里或已经写在 url 里).
 * JSON 的请求在返回的文字解析不了时走 loadFail.
 */
public class IFNetworkHelper {

    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent requests do not
     * wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so callbacks and dialog dismissal run on the UI thread whatever
     * thread called request.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private IFNetworkHelper() {
    }

    /**
     * 把返回的文字转成需要的结果, 转不了时抛出异常
     */
    private interface Parser<T> {
        T parse(String text) throws Exception;
    }

    private static final Parser<String> TEXT = new Parser<String>() {
        @Override
        public String parse(String text) {
            return text;
        }
    };

    private static final Parser<JSONObject> JSON_OBJECT = new Parser<JSONObject>() {
        @Override
        public JSONObject parse(String text) throws Exception {
            return new JSONObject(text);
        }
    };

    private static final Parser<JSONArray> JSON_ARRAY = new Parser<JSONArray>() {
        @Override
        public JSONArray parse(String text) throws Exception {
            return new JSONArray(text);
        }
    };

    public static void loadJSONDataAsync(String url, String op, String cmd, Map params, Callback<JSONObject> callback) {
        request(url, op, cmd, params, callback, JSON_OBJECT, null);
    }

    public static void loadJSONDataAsyncWithWaitDialog(String url, String op, String cmd, Map params,
                                                       Callback<JSONObject> callback, Context context) {
        request(url, op, cmd, params, callback, JSON_OBJECT, context);
    }

    /**
     * 没有传上下文时用注册的设备上下文显示等待框
     */
    public static void loadJSONDataAsyncWithWaitDialog(String url, String op, String cmd, Map params,
                                                       Callback<JSONObject> callback) {
        // The dialog appears only if that context is an Activity that is not finishing.
        request(url, op, cmd, params, callback, JSON_OBJECT, IFContextHelper.getDeviceContext());
    }

    public static void loadJSONArrayAsync(String url, String op, String cmd, Map params, Callback<JSONArray> callback) {
        request(url, op, cmd, params, callback, JSON_ARRAY, null);
    }

    public static void loadTextString(String url, String op, String cmd, Map params, Callback<String> callback) {
        request(url, op, cmd, params, callback, TEXT, null);
    }

    public static void getStringData(String url, String op, String cmd, Map params, Callback<String> callback) {
        request(url, op, cmd, params, callback, TEXT, null);
    }

    public static void loadTextStringWithWaitDailog(String url, String op, String cmd, Map params,
                                                    Callback<String> callback, Context context) {
        request(url, op, cmd, params, callback, TEXT, context);
    }

    public static void loadTextStringWithWaitingDailog(String url, String op, String cmd, Map params,
                                                       Callback<String> callback, Context context) {
        request(url, op, cmd, params, callback, TEXT, context);
    }

    /**
     * 脚本里的 ajax 请求: 失败时把状态文字和异常交给 loadFail(String, Throwable)
     */
    public static void loadTextStringWithAjax(String url, String op, String cmd, Map params, FinishCallBack<String> callback) {
        // The FinishCallBack is passed as a Callback; request routes its failures to the
        // two-argument loadFail by an instanceof check.
        request(url, op, cmd, params, callback, TEXT, null);
    }

    private static <T> void request(final String url, String op, String cmd, Map params,
                                    final Callback<T> callback, final Parser<T> parser, Context context) {
        // Parameters are copied in the iteration order of the given map; keys become strings and
        // null values become empty strings, so {page: 2, name: null} becomes page="2", name="".
        final Map<String, String> paraMap = new LinkedHashMap<String, String>();
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                paraMap.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        if (IFStringUtils.isNotEmpty(op)) {
            // op and cmd are put last. They replace any "op" or "cmd" already taken from params,
            // keeping that entry's original position.
            paraMap.put("op", op);
        }
        if (IFStringUtils.isNotEmpty(cmd)) {
            paraMap.put("cmd", cmd);
        }
        // The dialog is created on the calling thread before the task is queued; it is null when
        // no suitable Activity was given.
        final ProgressDialog waitDialog = showWaitDialog(context);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    // Any Throwable from the HTTP call or the parser is caught, so a failure in
                    // either becomes the error branch below instead of escaping the pool thread.
                    result = parser.parse(HttpUtil.post(url, paraMap));
                } catch (Throwable e) {
                    error = e;
                    IFLogger.error("Error in request " + url + " " + paraMap.get("op") + "/" + paraMap.get("cmd")
                            + ": " + e.getMessage());
                }
                final T data = result;
                final Throwable throwable = error;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the null-callback check, so it closes
                        // even when nobody listens.
                        dismissWaitDialog(waitDialog);
                        if (callback == null) {
                            return;
                        }
                        if (throwable == null) {
                            callback.load(data);
                        } else if (callback instanceof FinishCallBack) {
                            ((FinishCallBack<T>) callback).loadFail("error", throwable);
                        } else {
                            // Plain Callback implementations learn only that the request failed; a
                            // FinishCallBack above also gets the fixed status "error" and the
                            // Throwable.
                            callback.loadFail();
                        }
                    }
                });
            }
        });
    }

    private static ProgressDialog showWaitDialog(Context context) {
        // Only a live Activity hosts the dialog; a null context, any other context or a finishing
        // Activity gets none, and the request runs without one.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(IFInternationalUtil.getString(context, "fr_loading"));
            // Not cancelable, so it stays until the response arrives and dismissWaitDialog closes
            // it.
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            IFLogger.error("Error in showing wait dialog: " + e.getMessage());
            return null;
        }
    }

    private static void dismissWaitDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                IFLogger.error("Error in dismissing wait dialog: " + e.getMessage());
            }
        }
    }
}

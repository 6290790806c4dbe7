/*
 * Provides a blocking form POST with a timeout, run on a shared cached thread pool, and a number
 * test for text that may contain thousands separators.
 */
package com.fr.android.bi.utils;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.http.HttpUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * BI 的网络和数字文字工具
 */
public final class FineBIUtils {

    /**
     * Accepts an optional sign, digits with an optional fraction or a fraction starting with a
     * dot, and an optional exponent: "12", "-3.", ".5" and "1e10" match, while "1.2.3" and "e5" do
     * not.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * The cached pool creates threads as needed and reuses idle ones; all posts share it.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private FineBIUtils() {
    }

    /**
     * 同步提交表单, 最多等 timeout 毫秒; 返回响应的文字, 失败或超时返回 null.
     * 请求在后台线程中发出, 调用的线程只是等待结果
     */
    public static String postWithUrl(final String url, final Map<String, String> form, int timeout) {
        Future<String> result = EXECUTOR.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return HttpUtil.post(url, form);
            }
        });
        try {
            // A timeout, an exception thrown by the post, or an interruption all end here.
            // cancel(true) then interrupts the worker if it is still running. A timeout of 0 or
            // less returns null unless the result is already done.
            return result.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            result.cancel(true);
            IFLogger.error("Error in post " + url + " " + e.getMessage());
            return null;
        }
    }

    /**
     * 是否为数字, 允许千分位的逗号, 如 "1,234.5"
     */
    public static boolean isNumber(String value) {
        // Commas are removed anywhere in the text, not only between groups of three, so "1,2,3" is
        // tested as "123" and passes.
        return IFStringUtils.isNotBlank(value) && NUMBER.matcher(wipeThousandSeparator(value.trim())).matches();
    }

    /**
     * 去掉千分位的逗号
     */
    public static String wipeThousandSeparator(String value) {
        return value == null ? null : value.replace(",", "");
    }
}

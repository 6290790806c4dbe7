package com.fr.android;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the main looper until a condition holds, so that answers that the app's
 * network threads post to the UI thread are delivered; logs in to the stand-in server; finds views.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!Boolean.TRUE.equals(condition.call())) {
            throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
        }
    }

    /** Logs in as demo/demo and makes the server the current one, as the login page does. */
    public static void logIn(String url) throws Exception {
        IFBaseFSConfig.setCurrentUrl(url);
        final AtomicBoolean done = new AtomicBoolean();
        Map<String, String> params = new HashMap<String, String>();
        params.put("fr_username", "demo");
        params.put("fr_password", "demo");
        IFNetworkHelper.loadJSONDataAsync(url, "fs_mobile_main", "login", params, new Callback<JSONObject>() {
            @Override
            public void load(JSONObject data) {
                done.set(true);
            }

            @Override
            public void loadFail() {
            }
        });
        waitFor(done::get);
    }

    /** The first view of the type in the tree below view (view itself included), depth first. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

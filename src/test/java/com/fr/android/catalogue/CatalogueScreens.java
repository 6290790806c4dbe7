package com.fr.android.catalogue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fr.android.TestSupport;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFEntryNode;
import com.fr.android.utils.IFLocalHistory;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the catalogue and offline tests: logging in to the main page, finding views,
 * reading what lists show, pulling a view down.
 */
final class CatalogueScreens {

    private CatalogueScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the login state an earlier test left in the process. */
    static void reset() throws Exception {
        Field current = IFLoginInfo.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        IFWelcome.isOutAppUsing = false;
        IFAppConfig.isOffLine = false;
        IFLocalHistory.clear();
    }

    /** Logs in as the SDK does and opens the main page the login starts. */
    static IFMainPage logInToMainPage(String url) throws Exception {
        new IFLoginInfo().loginWithoutWelcome(app(), url, "demo", "demo", "Stand-in", null, null);
        final Intent[] intent = new Intent[1];
        TestSupport.waitFor(() -> (intent[0] = started(IFMainPage.class)) != null);
        IFMainPage main = Robolectric.buildActivity(IFMainPage.class, intent[0]).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started of this class (others started before it are passed over), or null. */
    static Intent started(Class<? extends Activity> clazz) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && clazz.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The first shown view of this class under root. */
    static <T extends View> T find(View root, Class<T> clazz) {
        List<T> all = findAll(root, clazz);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The shown views of this class under root, depth first. */
    static <T extends View> List<T> findAll(View root, Class<T> clazz) {
        List<T> found = new ArrayList<T>();
        collect(root, clazz, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> clazz, List<T> found) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (clazz.isInstance(view)) {
            found.add(clazz.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), clazz, found);
            }
        }
    }

    /**
     * Names of the entries a list or grid shows: its node items, its maps' "name" or its kept
     * reports' "title".
     */
    static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<String>();
        Adapter adapter = view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            String name = name(adapter.getItem(i));
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    private static String name(Object item) {
        if (item instanceof IFEntryNode) {
            return ((IFEntryNode) item).getText();
        } else if (item instanceof Map) {
            return String.valueOf(((Map<?, ?>) item).get("name"));
        } else if (item instanceof JSONObject) {
            return ((JSONObject) item).optString("title");
        }
        return null;
    }

    /** Taps the row of the list or grid that shows this entry. */
    static void tap(AdapterView<?> view, String name) {
        Adapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(name(adapter.getItem(i)))) {
                view.performItemClick(adapter.getView(i, null, view), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not shown in " + names(view));
    }

    /** A finger pulling the view down from its top. */
    static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        float x = 20;
        send(view, time, MotionEvent.ACTION_DOWN, x, 5);
        send(view, time + 50, MotionEvent.ACTION_MOVE, x, 60);
        send(view, time + 100, MotionEvent.ACTION_MOVE, x, 400);
        send(view, time + 150, MotionEvent.ACTION_MOVE, x, 800);
        send(view, time + 200, MotionEvent.ACTION_UP, x, 800);
        idle();
    }

    private static void send(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The first shown text view under root that shows exactly this text, or null. */
    static TextView text(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (text.equals(String.valueOf(view.getText()))) {
                return view;
            }
        }
        return null;
    }

    /** The app shows its dialogs only over the activity in front. */
    static void inFront(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }
}

package com.fr.android.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fr.android.TestSupport;
import com.fr.android.activity.IFLaunchActivity;
import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.activity.IFWelcome4Phone;
import com.fr.android.app.contents.IFMainPage;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.qrscan.camera.CameraManager;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLocalHistory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the settings, gesture, VPN and scan tests: a saved login, following the activities
 * the program starts, reading screens, camera frames.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    /** Clears the process-wide state an earlier test left. */
    static void reset() throws Exception {
        setStatic(IFLoginInfo.class, "current", null);
        setStatic(CameraManager.class, "cameraManager", null);
        setStatic(com.fr.android.plugin.vpn.IFVpn.class, "THIS", null);
        setStatic(com.sangfor.ssl.SangforAuth.class, "instance", null);
        // a message an earlier test left open would hold back the next one
        setStatic(com.fr.android.message.IFUIMessageAbstract.class, "uiMessager", null);
        IFWelcome.isOutAppUsing = false;
        com.fr.android.ifbase.IFAppConstants.USE_H5_LOGINUI = false;
        IFAppConfig.isOffLine = false;
        IFContextManager.setUesGestureLock(false);
        IFContextManager.setUseVPN(false);
        // custom setting items an integrating app added
        IFContextManager.setHideExtraItems(false);
        IFContextManager.clearSettingList();
        com.fr.android.base.IFOEMConstants.setCustomItemsClazz(null);
        IFLocalHistory.clear();
        // a pad test's device would make the next test a pad
        setStatic(IFContextManager.class, "deviceContext", null);
        setStatic(com.fr.android.ifbase.IFContextHelper.class, "deviceContext", null);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A server with demo/demo remembered for auto login, selected, after a first start. */
    static void savedLogin(String url) {
        Context context = app();
        IFDatabaseDealer.insertServerInfo(context, "Stand-in", url);
        String id = IFDatabaseDealer.getServerId(context, "Stand-in");
        IFDatabaseDealer.setSelectedServer(context, id);
        IFLoginInfo info = IFDatabaseDealer.getServerInfo(context, id);
        info.setUsername("demo");
        info.setPassword("demo");
        info.setAutoLogin(true);
        IFDatabaseDealer.insertUserInfo(context, info);
        // not the first start after an update
        context.getSharedPreferences("last_version", Context.MODE_PRIVATE).edit().putString("version", "8.2.0").commit();
    }

    /** Starts the program; returns the welcome screen it opens. */
    static IFWelcome4Phone launch() {
        Robolectric.buildActivity(IFLaunchActivity.class).setup();
        return open(IFWelcome4Phone.class);
    }

    /** Starts the program with a saved login and waits for the main page. */
    static IFMainPage launchToMainPage() throws Exception {
        launch();
        return waitForMainPage(IFMainPage.class);
    }

    static <T extends Activity> T waitForMainPage(Class<T> clazz) throws Exception {
        // the first login of a run also loads the network classes
        try {
            TestSupport.waitFor(() -> peek(clazz), 30000);
        } catch (AssertionError e) {
            throw new AssertionError("the main page was not opened; started: " + seen + ", toast: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ", message: " + shownMessage());
        }
        return open(clazz);
    }

    private static final List<Intent> seen = new ArrayList<Intent>();

    private static boolean peek(Class<? extends Activity> clazz) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            seen.add(intent);
        }
        for (Intent i : seen) {
            if (i.getComponent() != null && clazz.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The next activity of this class the program started, or null. */
    static Intent started(Class<? extends Activity> clazz) {
        peek(clazz);
        for (int k = 0; k < seen.size(); k++) {
            Intent i = seen.get(k);
            if (i.getComponent() != null && clazz.getName().equals(i.getComponent().getClassName())) {
                seen.subList(0, k + 1).clear();
                return i;
            }
        }
        return null;
    }

    /** The next activity started for this action (no class named), or null. */
    static Intent startedFor(String action) {
        peek(Activity.class);
        for (int k = 0; k < seen.size(); k++) {
            if (action.equals(seen.get(k).getAction())) {
                return seen.remove(k);
            }
        }
        return null;
    }

    static void forget() {
        peek(Activity.class);
        seen.clear();
    }

    /** Builds the next started activity of this class, as the system would, in front. */
    static <T extends Activity> T open(Class<T> clazz) {
        Intent intent = started(clazz);
        assertNotNull(clazz.getSimpleName() + " was not started", intent);
        inFront(intent.getComponent());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /** The app's messages show only over the activity in front. */
    static void inFront(Activity activity) {
        inFront(activity.getComponentName());
    }

    static void inFront(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        task.baseActivity = component;
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    static String string(String name) {
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts, null, null);
        return texts;
    }

    /** The visible text view showing exactly this text. */
    static TextView withText(View root, String text) {
        List<TextView> found = new ArrayList<TextView>();
        collect(root, new ArrayList<String>(), text, found);
        assertNotNull("no view shows " + text + " in " + texts(root), found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /** The visible text view whose hint is this text. */
    static TextView withTextHint(View view, String hint) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getHint() != null && hint.equals(((TextView) view).getHint().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withTextHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts, String wanted, List<TextView> found) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
                if (wanted != null && wanted.equals(text.toString().trim())) {
                    found.add((TextView) view);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, wanted, found);
            }
        }
    }

    static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Texts of the dialog showing now. */
    static List<String> shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return new ArrayList<String>();
        }
        return texts(dialog.getWindow().getDecorView());
    }

    /** A finger drawing through these points (1..9, row by row) on a gesture grid of this size. */
    static void draw(View lockView, int... points) {
        long t = 0;
        for (int k = 0; k < points.length; k++) {
            float[] xy = center(lockView, points[k]);
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lockView.dispatchTouchEvent(MotionEvent.obtain(0, t++, action, xy[0], xy[1], 0));
        }
        float[] last = center(lockView, points[points.length - 1]);
        lockView.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** Where the grid puts point 1..9: a square in the middle, one third less 15 px apart. */
    private static float[] center(View view, int point) {
        float w = view.getWidth();
        float h = view.getHeight();
        float side = Math.min(w, h);
        float padding = side / 3 - 15;
        float cx = w / 2;
        float cy = h / 2;
        int col = (point - 1) % 3;
        int row = (point - 1) / 3;
        return new float[]{cx + (col - 1) * padding, cy + (row - 1) * padding};
    }

    /** The camera the scan screen opened. */
    static Camera camera() throws Exception {
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    /**
     * One preview frame (YUV, the size the camera was set to) of a white scene, with a QR code
     * holding text in the middle when text is not null.
     */
    static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] yuv = new byte[w * h * 3 / 2];
        Arrays.fill(yuv, 0, w * h, (byte) 255);
        Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
        if (text != null) {
            int side = Math.min(w, h) * 3 / 5;
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.MARGIN, 1);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
            int left = (w - matrix.getWidth()) / 2;
            int top = (h - matrix.getHeight()) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        yuv[(top + y) * w + left + x] = 0;
                    }
                }
            }
        }
        return yuv;
    }
}

/*
 * Tests the app's scanning screens on a simulated camera: each preview frame is built as a white
 * image, with a QR code drawn on it when text is given, and is handed to the app's preview
 * callback. Frames and results are then checked on three paths: server codes on the add-server
 * screen, text scanned for a text editor, and a scan widget in a form. After each frame, a new
 * preview callback from the app shows that it has asked for another frame. The camera is read from
 * the app's camera manager once the preview surface has been reported as created.
 */
package com.fr.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.media.AudioManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.fr.android.TestSupport;
import com.fr.android.app.activity.IFAddServer4Phone;
import com.fr.android.app.activity.IFAddServerUI4Phone;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.android.form.IFFormActivity;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.parameter.ui.widget.core.CoreTextArea;
import com.fr.android.parameter.ui.widget.core.IFTextScanActivity;
import com.fr.android.parameter.widgetattach.IFFormParaScanAttacher;
import com.fr.android.ui.IFScan;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import static com.fr.android.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR and bar-code scanning: camera frames go through the app's decoding handler; a
 * server's QR code adds the server, a scanned text reaches the text parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /**
     * A fresh fake report server for each test, stopped in tearDown.
     */
    private ReportServer server;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        // Saved and put back in tearDown, so a handler set during one test does not reach the
        // next.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        SettingsScreens.reset();
        SettingsScreens.forget();
        server = ReportServer.start();
        // the phone is on silent: the scan plays no beep
        ((AudioManager) SettingsScreens.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        server.stop();
    }

    /** What a server's QR code holds: the name in Base64, the URL with its characters shifted. */
    private static String serverCode(String name, String url) throws Exception {
        // Shifts the characters by index, up for even and down for odd: "http" becomes "isuo"
        // (h+1, t-1, t+1, p-1).
        StringBuilder shifted = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            shifted.append((char) (url.charAt(i) + (i % 2 == 0 ? 1 : -1)));
        }
        JSONObject code = new JSONObject();
        // The name is Base64 of its UTF-8 bytes, e.g. "ab" becomes "YWI=".
        code.put("serverName", Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)));
        code.put("serverUrl", shifted.toString());
        return code.toString();
    }

    /** The camera preview surface appears, as the system reports it. */
    private static Camera surfaceShown(SurfaceView surface, android.view.SurfaceHolder.Callback screen) throws Exception {
        // There is no real surface, so the screen's callback is called directly; this is what
        // opens the camera and starts the preview.
        screen.surfaceCreated(surface.getHolder());
        Camera camera = SettingsScreens.camera();
        // Fails early if the screen did not start the preview, before any frame is sent.
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    @Test
    public void serverQrCodeAddsTheServer() throws Exception {
        SettingsScreens.launch();
        IFServerPage page = Robolectric.buildActivity(IFServerPage.class, SettingsScreens.started(IFServerPage.class)).setup().get();
        page.findViewById(SettingsScreens.id("add_new_server_btn")).performClick();
        final IFAddServer4Phone add = SettingsScreens.open(IFAddServer4Phone.class);
        IFAddServerUI4Phone ui = (IFAddServerUI4Phone) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        // The add-server activity itself is the surface callback.
        Camera camera = surfaceShown(ui.getSurfaceView(), add);

        // a frame with no code decodes nothing: the next frame is asked for
        deliver(camera, SettingsScreens.frame(camera, null));
        // A white frame decodes to nothing, so the test waits until the app sets a new callback,
        // that is, until it asks for the next frame.
        TestSupport.waitFor(() -> previewCallbackSet(camera));
        // No code was read, so the name field stays empty.
        assertEquals("", ui.getServername().getText().toString());

        // a code that is not a server is refused; scanning goes on once the message is closed
        deliver(camera, SettingsScreens.frame(camera, "hello"));
        final String notServer = SettingsScreens.string("fr_error_scan_result");
        // Waits until the message dialog shows the refusal text, then presses its confirm button,
        // which lets scanning go on.
        TestSupport.waitFor(() -> SettingsScreens.shownMessage().contains(notServer));
        SettingsScreens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                SettingsScreens.string("fr_confirm_sure")).performClick();
        TestSupport.waitFor(() -> previewCallbackSet(camera));

        // The URL field is checked afterwards against the server URL, so the shifted URL must be
        // shifted back by the app when it reads the code.
        deliver(camera, SettingsScreens.frame(camera, serverCode("Stand-in", server.url())));
        TestSupport.waitFor(() -> add.isFinishing());
        assertEquals(server.url(), ui.getUrl().getText().toString());
        // The add screen finishes with result code 1 and returns the new server's name in its
        // result intent.
        assertEquals(1, shadowOf(add).getResultCode());
        assertEquals("Stand-in", shadowOf(add).getResultIntent().getStringExtra("server"));
        assertTrue(IFDatabaseDealer.isServerExists(add, "Stand-in"));
    }

    @Test
    public void commaSeparatedServerCodeAddsTheServer() throws Exception {
        SettingsScreens.launch();
        IFServerPage page = Robolectric.buildActivity(IFServerPage.class, SettingsScreens.started(IFServerPage.class)).setup().get();
        page.findViewById(SettingsScreens.id("add_new_server_btn")).performClick();
        final IFAddServer4Phone add = SettingsScreens.open(IFAddServer4Phone.class);
        IFAddServerUI4Phone ui = (IFAddServerUI4Phone) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        Camera camera = surfaceShown(ui.getSurfaceView(), add);

        // not JSON: "name,url", each half encoded as in the JSON form
        JSONObject json = new JSONObject(serverCode("Plant", server.url()));
        // The same two encoded values joined by a comma, so only the outer format differs from the
        // JSON test.
        deliver(camera, SettingsScreens.frame(camera, json.getString("serverName") + "," + json.getString("serverUrl")));
        TestSupport.waitFor(() -> add.isFinishing());
        assertEquals("Plant", ui.getServername().getText().toString());
        assertEquals("Plant", shadowOf(add).getResultIntent().getStringExtra("server"));
        assertTrue(IFDatabaseDealer.isServerExists(add, "Plant"));
    }

    /** The camera hands one preview frame to the one-shot callback, then drops the callback. */
    private static void deliver(Camera camera, byte[] frame) {
        // Calls the app's current preview callback with the frame, then clears it as a one-shot
        // callback would be cleared; a new callback means the app asked for more.
        shadowOf(camera).invokePreviewCallback(frame);
        camera.setOneShotPreviewCallback(null);
    }

    /**
     * The camera shadow does not expose its callback, so the private field is read by reflection;
     * a value that is not null means the app has registered a new callback since the last frame.
     */
    private static boolean previewCallbackSet(Camera camera) throws Exception {
        Field field = shadowOf(camera).getClass().getDeclaredField("previewCallback");
        field.setAccessible(true);
        return field.get(shadowOf(camera)) != null;
    }

    @Test
    public void scannedTextFillsTheTextParameter() throws Exception {
        // A plain activity hosts the editor, so only the editor's own code decides how the scan is
        // started and where its result goes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CoreTextArea editor = new CoreTextArea(host, "", "");
        host.setContentView(editor);
        // Marks the host as the activity in front, which the app's messages need in order to show.
        SettingsScreens.inFront(host);
        // the QR button of the keyboard toolbar
        android.widget.ImageView qr = findQrButton(editor);
        // The search below returns the first clickable image in depth-first order, so this relies
        // on the QR button being the first one.
        qr.performClick();
        IFTextScanActivity scan = SettingsScreens.open(IFTextScanActivity.class);
        SurfaceView surface = findSurface(SettingsScreens.content(scan));
        Camera camera = surfaceShown(surface, scan);

        deliver(camera, SettingsScreens.frame(camera, "SN-2024-0601"));
        TestSupport.waitFor(() -> scan.isFinishing());
        // The scanned text reaches the editor, while the host activity stays open.
        assertEquals("SN-2024-0601", editor.getValue());
        assertFalse(host.isFinishing());
    }

    @Test
    public void scannedCodeFillsTheFormScanWidget() throws Exception {
        TestSupport.logIn(server.url());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFFormActivityWithPath.class.getName());
        intent.putExtra("url", server.url());
        intent.putExtra("title", "Goods receipt");
        intent.putExtra("formlet", "demo/scan.frm");
        final IFFormActivity form = Robolectric.buildActivity(IFFormActivityWithPath.class, intent).setup().get();
        SettingsScreens.inFront(form);
        // Each poll advances the main looper by 20 ms, so the form's queued loading work runs,
        // until a scan widget is found.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return find(SettingsScreens.content(form), IFScan.class) != null;
        });
        IFScan parcel = find(SettingsScreens.content(form), IFScan.class);
        // Drops intents recorded while the form loaded, so open() below takes the scan screen
        // started by the click.
        SettingsScreens.forget();
        find(parcel, IFFormParaScanAttacher.class).performClick();
        IFTextScanActivity scan = SettingsScreens.open(IFTextScanActivity.class);
        Camera camera = surfaceShown(findSurface(SettingsScreens.content(scan)), scan);

        deliver(camera, SettingsScreens.frame(camera, "PARCEL-0042"));
        TestSupport.waitFor(() -> scan.isFinishing());
        assertEquals("PARCEL-0042", parcel.getValue());
        // Fails unless a visible text view inside the widget shows exactly the scanned value.
        SettingsScreens.withText(parcel, "PARCEL-0042");
    }

    /**
     * Depth-first search for the first visible-or-not image that has a click listener, or null.
     */
    private static android.widget.ImageView findQrButton(android.view.View view) {
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            return (android.widget.ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ImageView found = findQrButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first surface view in the tree, or null when there is none.
     */
    private static SurfaceView findSurface(android.view.View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

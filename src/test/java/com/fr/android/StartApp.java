/*
 * Starts a ReportServer, saves its URL as a server entry, then builds IFLaunchActivity under
 * Robolectric. While the current activity is finishing, it builds the next activity that was
 * started, so it stops on the first screen that stays open. It then idles the main looper,
 * measures and lays out that screen's decor view at display size, draws it into a bitmap, prints
 * its visible non-blank texts depth first and saves the bitmap as a PNG. The server is stopped in
 * the finally block even when a step throws.
 */
package com.fr.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fr.android.activity.IFLaunchActivity;
import com.fr.android.app.utils.IFDatabaseDealer;
import com.fr.stub.reportserver.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: starts the stand-in report server, lists it as a server, starts the
 * manifest's launcher under Robolectric and follows the screens it opens until one stays. Prints
 * what that first screen shows and writes a picture of it to target/start-screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReportServer server = ReportServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Stand-in report server: " + server.url() + " (user demo, password demo)");
            // Puts the server into the app's database so that the launcher and the screens after
            // it can find it.
            IFDatabaseDealer.insertServerInfo(app, "Stand-in report server", server.url());

            Activity screen = Robolectric.buildActivity(IFLaunchActivity.class).setup().get();
            System.out.println("Launcher: " + screen.getClass().getName());
            Intent next;
            // getNextStartedActivity removes each intent as it is read, so each started screen is
            // built once. The loop ends when a screen stays open or when nothing more was started.
            while (screen.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
                // The class is loaded from the intent's component name; asSubclass throws
                // ClassCastException if it is not an Activity.
                Class<? extends Activity> clazz = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The started intent is passed on so that the new screen sees its extras.
                screen = Robolectric.buildActivity(clazz, next).setup().get();
                System.out.println("  opens " + clazz.getName());
            }
            // Runs the messages queued during setup, so work posted to the UI thread is done
            // before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idle();

            View decor = screen.getWindow().getDecorView();
            Bitmap picture = draw(decor);
            System.out.println("First screen: " + screen.getClass().getSimpleName());
            for (String text : texts(decor)) {
                System.out.println("  " + text);
            }
            File png = new File("target/start-screen.png");
            // Creates target/ when it is missing; the relative path resolves against the working
            // directory.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Lays the window out at the screen's size and draws it. */
    private static Bitmap draw(View decor) {
        // Display metrics follow Robolectric's configured qualifiers, so the picture has the
        // emulated screen size.
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs make the decor fill the whole screen, and layout puts it at the origin.
        // Without these two calls the views could have zero size when drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        // With GraphicsMode NATIVE, drawing into this ARGB_8888 bitmap produces real pixels rather
        // than an empty image.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Collects text depth first, with a parent's text before its children's. A view that is not
     * VISIBLE cuts off its whole subtree, and text that is blank after trimming is dropped.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

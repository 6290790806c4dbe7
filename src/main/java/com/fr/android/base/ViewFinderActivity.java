/*
 * Abstract activity base requiring subclasses to draw the viewfinder, expose its view and handler,
 * and accept a decoded result string.
 */
package com.fr.android.base;

import android.app.Activity;
import android.os.Handler;

import com.fr.android.app.qrscan.view.ViewfinderView;

public abstract class ViewFinderActivity extends Activity {

    public abstract void drawViewfinder();

    public abstract ViewfinderView getViewfinderView();

    public abstract Handler getHandler();

    public abstract void handleDecode(String result);


}

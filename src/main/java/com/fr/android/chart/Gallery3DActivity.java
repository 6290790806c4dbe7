/*
 * Full-screen activity that shows the current chart glyphs as images in a GalleryFlow sized from
 * the screen. onCreate builds the gallery and registers a receiver under the "close change
 * activity" key, and that broadcast makes the activity finish itself. The mReceiverRegistered flag
 * means the receiver is unregistered exactly once, whether the broadcast or onDestroy comes first.
 */
package com.fr.android.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;

public class Gallery3DActivity extends Activity {

    /**
     * Each image is 60% of the screen width and 80% of its height; for example, a 1080x1920 screen
     * gives images of (int)648.0 x (int)1536.0 = 648x1536.
     */
    private static final double WIDTH_SCALE = 0.6;
    private static final double HEIGHT_SCALE = 0.8;
    private static final int GALLERY_SPACING = 5;
    private Context mContext; // application context
    private GalleryFlow mGalleryFlow;
    private boolean mReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mGalleryFlow = new GalleryFlow(mContext);

        setContentView(mGalleryFlow);
        initGallery();
        // The flag is set only after registration, so if register throws, unregisterCloseReceiver
        // will not try to unregister.
        IFBroadCastManager.register(this, "close change activity", broadcastReceiver);
        mReceiverRegistered = true;

    }

    @Override
    protected void onDestroy() {
        unregisterCloseReceiver();
        super.onDestroy();
    }

    private void unregisterCloseReceiver() {
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            IFBroadCastManager.unregister(this, broadcastReceiver);
        }
    }

    private void initGallery() {
        ImageAdapter adapter = new ImageAdapter(mContext, IFChartPainterManager.getCurrentGlyphs());
        int[] dimension = BitmapScaleDownUtil.getScreenDimension(getWindowManager().getDefaultDisplay());
        int imageWidth = (int) (dimension[0] * WIDTH_SCALE);
        int imageHeight = (int) (dimension[1] * HEIGHT_SCALE);
        // The images must be created at their final size before the adapter is attached to the
        // gallery.
        adapter.createImages(imageWidth, imageHeight);
        mGalleryFlow.setSpacing(GALLERY_SPACING);
        mGalleryFlow.setAdapter(adapter);
        mGalleryFlow.setSelection(Integer.MAX_VALUE / 2);
    }
    
    private IFBroadcastReceiver broadcastReceiver = new IFBroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Clearing the flag here turns the unregister in the later onDestroy into a no-op.
        	unregisterCloseReceiver();
        	// The context handed to onReceive is not promised to be the activity that registered.
        	Gallery3DActivity.this.finish();
        }
    };

}

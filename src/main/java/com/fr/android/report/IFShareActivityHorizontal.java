/*
 * Screen that loads the shared page picture from the app's private "share" directory and lays a
 * comment layer over it for freehand drawing. IFShareBar supplies the buttons: the layer reports
 * whether undo and redo are available through the bar's ButtonStatusListener, and the comment
 * button switches the layer's edit mode and the bar's highlight together. Sharing renders the
 * whole picture pane, picture and comments alike, into a bitmap. It inserts that bitmap into the
 * MediaStore and offers its URI to other apps with ACTION_SEND through a chooser.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.IFCommentLayer;

import java.io.File;

/**
 * Shows the picture saved for sharing (share/share.png), lets the user draw a comment on it, and
 * sends the commented picture to another app.
 */
public class IFShareActivityHorizontal extends Activity {

    /**
     * Bar height in dp; used both for the bar and as the comment layer's vertical offset.
     */
    private static final int BAR_HEIGHT = 50;

    private FrameLayout picturePane;
    private IFCommentLayer commentLayer;
    private IFShareBar shareBar;
    /**
     * Starts true so drawing is on when the screen opens; each toggle updates the layer and the
     * bar highlight with it.
     */
    private boolean commenting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        shareBar = new IFShareBar(this);
        // The bar has a fixed height; the picture pane takes the rest through its weight of 1.
        root.addView(shareBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(this, BAR_HEIGHT)));

        picturePane = new FrameLayout(this);
        ImageView picture = new ImageView(this);
        // FIT_START keeps the aspect ratio and puts the picture at the top-left of the pane, where
        // the comment layer also starts.
        picture.setScaleType(ImageView.ScaleType.FIT_START);
        Bitmap bitmap = BitmapFactory.decodeFile(getSharePicture().getAbsolutePath());
        // decodeFile returns null when the file is missing or cannot be decoded; the picture then
        // stays empty, but commenting still works.
        if (bitmap != null) {
            picture.setImageBitmap(bitmap);
        }
        picturePane.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        commentLayer = new IFCommentLayer(this);
        // Connected before any stroke, so the layer's first status reports reach the undo and redo
        // buttons.
        commentLayer.setButtonStatusListener(shareBar.getButtonStatusListener());
        // The bar height in pixels is the distance from the top of the content to the top of the
        // layer.
        commentLayer.setScrolledY(IFHelper.dip2px(this, BAR_HEIGHT));
        // The layer sizes its drawing from the window frame taken here, before its first draw.
        commentLayer.setEdit(true);
        picturePane.addView(commentLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 fills whatever height the bar leaves.
        root.addView(picturePane, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        initBarListeners();
        // Brings the bar highlight in line with the starting state.
        shareBar.setCommentSelected(commenting);
        setContentView(root);
    }

    private File getSharePicture() {
        // getDir creates the private directory if it is missing; the file inside may still be
        // absent.
        return new File(getDir("share", MODE_PRIVATE), "share.png");
    }

    private void initBarListeners() {
        shareBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareBar.setOnCommentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One click flips drawing on or off, and the layer and the button colour follow
                // the new value.
                commenting = !commenting;
                commentLayer.setEdit(commenting);
                shareBar.setCommentSelected(commenting);
            }
        });
        shareBar.setOnUndoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentLayer.undo();
            }
        });
        shareBar.setOnRedoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentLayer.redo();
            }
        });
        shareBar.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * The picture with its comment goes to the apps that take an image.
     */
    private void share() {
        // Returns before layout, when the pane measures 0 and createBitmap would throw.
        if (picturePane.getWidth() <= 0 || picturePane.getHeight() <= 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(picturePane.getWidth(), picturePane.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing the pane draws both of its children, so the shared image carries the
            // comments.
            picturePane.draw(new Canvas(bitmap));
            // Each share adds a new image titled "share" to the media store; a null result means
            // the insert failed, and nothing is sent.
            String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "share", "");
            if (uri == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            // The chooser title is the localized "fr_share" string.
            startActivity(Intent.createChooser(intent, IFInternationalUtil.getString(this, "fr_share")));
        } catch (Exception e) {
            // Any exception is only logged; the user sees no message.
            IFLogger.error("Error in share: " + e.getMessage());
        }
    }
}

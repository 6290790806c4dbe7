/*
 * Shows the listener's pictures as textured quads on a GLSurfaceView that only renders when asked.
 * Touches on the UI thread move the shared offset and call requestRender. The render thread reads
 * offset in onDrawFrame and places up to seven tiles around the rounded center. Textures are made
 * from the listener's bitmaps on first draw and cached by position until the surface is created
 * again. Lifting the finger snaps offset to the nearest tile, then tells the listener which tile
 * is on top after a drag, or that the top tile was tapped.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A row of page pictures drawn with OpenGL: the selected one faces the user in the middle, its
 * neighbours stand turned aside. Dragging sideways moves through the row, a tap on the middle
 * picture picks it.
 */
public class IFCoverFlowOpenGL extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Gives the pictures and hears which one is on top and which one was picked.
     */
    public interface CoverFlowListener {
        int getCount(IFCoverFlowOpenGL view);

        Bitmap getImage(IFCoverFlowOpenGL view, int position);

        void tileOnTop(IFCoverFlowOpenGL view, int position);

        void topTileClicked(IFCoverFlowOpenGL view, int position);
    }

    /**
     * Three tiles on each side of the center are drawn, so seven at most.
     */
    private static final int VISIBLE_SIDE_TILES = 3;
    private static final float TILE_SPACING = 0.6f;
    private static final float SIDE_ANGLE = 60f;
    private static final float SIDE_DEPTH = -1.5f;
    private static final float CENTER_SHIFT = 1.2f;
    private static final float CAMERA_DISTANCE = -5f;
    private static final float TAP_SLOP_RATIO = 0.02f;
    private static final float DRAG_TILES_PER_WIDTH = 3f;
    private static final float TOP_TILE_WIDTH_RATIO = 0.25f;

    private CoverFlowListener listener;
    private int backgroundDrawableId = 0;
    // position of the row, in tiles; a whole number when a tile is on top
    private volatile float offset = 0;
    private float downX;
    private float downOffset;
    private boolean dragged;

    private static final int TEXTURE_SIZE = 512;

    /**
     * Texture names by tile position, filled as tiles are first drawn. onSurfaceCreated clears
     * them because a new surface's GL context does not hold the old textures.
     */
    private final Map<Integer, Integer> textures = new HashMap<Integer, Integer>();
    /**
     * Width over height of each source bitmap, used to stretch the square texture back to the
     * picture's shape.
     */
    private final Map<Integer, Float> tileAspects = new HashMap<Integer, Float>();
    private int backgroundTexture = 0;
    private float aspect = 1;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;

    public IFCoverFlowOpenGL(Context context) {
        super(context);
        // A quad from -1 to 1 in triangle-strip order; the texture coordinates put the bitmap's
        // first row at the top.
        vertices = floatBuffer(new float[]{-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0});
        texCoords = floatBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
        setRenderer(this);
        // Frames are drawn only after requestRender, which each change of offset, listener or
        // background calls.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native byte order, 4 bytes per float, as GL client arrays require.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setCoverFlowListener(CoverFlowListener listener) {
        this.listener = listener;
        requestRender();
    }

    /**
     * Puts the tile at the position on top.
     */
    public void setSelection(int position) {
        // Clamped into the tile range; with no tiles, getCount() - 1 is -1 and the outer max gives
        // 0.
        offset = Math.max(0, Math.min(getCount() - 1, position));
        requestRender();
    }

    public int getSelection() {
        return Math.round(offset);
    }

    public void setBackgroundTexture(int drawableId) {
        this.backgroundDrawableId = drawableId;
        requestRender();
    }

    private int getCount() {
        return listener == null ? 0 : listener.getCount(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = Math.max(1, getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = offset;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Moving more than 2% of the width makes the gesture a drag, so lifting the finger
                // will not count as a tap.
                if (Math.abs(dx) > width * TAP_SLOP_RATIO) {
                    dragged = true;
                }
                // A drag across the full width moves three tiles. On a 1000 px view, dx = -500
                // raises offset by 1.5 from its value at touch down.
                offset = Math.max(0, Math.min(getCount() - 1, downOffset - dx / width * DRAG_TILES_PER_WIDTH));
                requestRender();
                return true;
            case MotionEvent.ACTION_UP:
                int top = Math.round(offset);
                // Snaps to the nearest tile; tileOnTop is called even when the top tile did not
                // change.
                offset = Math.max(0, Math.min(getCount() - 1, top));
                requestRender();
                if (listener == null || getCount() == 0) {
                    return true;
                }
                if (dragged) {
                    listener.tileOnTop(this, top);
                } else if (Math.abs(event.getX() - width / 2f) < width * TOP_TILE_WIDTH_RATIO) {
                    listener.topTileClicked(this, top);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        textures.clear();
        backgroundTexture = 0;
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // Guards against dividing by a zero height.
        aspect = height == 0 ? 1 : (float) width / height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45f, aspect, 0.1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        drawBackground(gl);
        int count = getCount();
        int center = Math.round(offset);
        // far tiles first, so the nearer ones cover them
        for (int distance = VISIBLE_SIDE_TILES; distance >= 0; distance--) {
            // The order is ±3, ±2, ±1, then the center. No depth test is enabled, so drawing order
            // alone decides which tile covers which.
            drawTile(gl, center - distance, count);
            if (distance > 0) {
                drawTile(gl, center + distance, count);
            }
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    private void drawBackground(GL10 gl) {
        if (backgroundDrawableId == 0) {
            return;
        }
        if (backgroundTexture == 0) {
            // Decoded and uploaded once; if that yields no texture, the field stays 0 and the load
            // is tried again on the next frame.
            backgroundTexture = loadTexture(gl, BitmapFactory.decodeResource(getResources(), backgroundDrawableId));
        }
        if (backgroundTexture == 0) {
            return;
        }
        gl.glLoadIdentity();
        // At a distance of 10 with the 45° field of view, the visible half-height is about 4.14,
        // so a half-size of 4.2 (times the aspect in x) just fills the view.
        gl.glTranslatef(0, 0, CAMERA_DISTANCE * 2);
        gl.glScalef(aspect * 4.2f, 4.2f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void drawTile(GL10 gl, int position, int count) {
        if (position < 0 || position >= count) {
            return;
        }
        Integer texture = textures.get(position);
        if (texture == null) {
            Bitmap image = listener.getImage(this, position);
            // Missing or zero-height images count as square, so the aspect never divides by a zero
            // height.
            tileAspects.put(position, image == null || image.getHeight() == 0 ? 1f : (float) image.getWidth() / image.getHeight());
            texture = loadTexture(gl, image);
            textures.put(position, texture);
        }
        // A tile whose image was null is cached as 0 and skipped from then on.
        if (texture == 0) {
            return;
        }
        float delta = position - offset;
        float side = Math.max(-1, Math.min(1, delta));
        gl.glLoadIdentity();
        // With offset 2, tile 3 has delta 1 and side 1, so it sits at x = 0.6 + 1.2 = 1.8 and z =
        // -6.5, turned 60°; tile 5 sits at x = 3.0 with the same depth and turn. The center tile
        // stays at x 0, z -5, facing the user. Mid-drag at offset 2.5, tile 3 is at x 0.9, z
        // -5.75, turned 30°.
        gl.glTranslatef(delta * TILE_SPACING + side * CENTER_SHIFT, 0, CAMERA_DISTANCE + Math.abs(side) * SIDE_DEPTH);
        gl.glRotatef(-side * SIDE_ANGLE, 0, 1, 0);
        gl.glScalef(tileAspects.get(position), 1, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    private int loadTexture(GL10 gl, Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // OpenGL ES 1.0 wants a power of two on each side
        Bitmap square = Bitmap.createScaledBitmap(bitmap, TEXTURE_SIZE, TEXTURE_SIZE, true);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, square, 0);
        // createScaledBitmap can return the input itself when it is already 512 × 512, so only a
        // new copy is recycled.
        if (square != bitmap) {
            square.recycle();
        }
        return ids[0];
    }
}

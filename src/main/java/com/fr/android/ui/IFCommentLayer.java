/*
 * A freehand annotation overlay: while editing, touch strokes are built into a Path and drawn in
 * red over the view. On each draw the stroke is also painted into a cached ARGB_4444 bitmap, so
 * finished strokes stay visible. The cache is created on the first draw and sized from rect, which
 * only setEdit(true) fills. Touch Y is shifted by scrolledY minus the share-bar height, so strokes
 * line up with the cache. Undo and redo swap single bitmap snapshots, which gives one level of
 * each. buttonStatusListener is told when the undo and redo buttons should switch on or off.
 */
package com.fr.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.fr.android.report.IFShareBar;
import com.fr.android.stable.IFHelper;
import com.fr.android.utils.IFContextManager;

public class IFCommentLayer extends LinearLayout {

    /**
     * The stroke being drawn; each ACTION_DOWN replaces it.
     */
    private Path path = new Path();
    private Paint paint = new Paint();
    private boolean isEdit = false;
    /**
     * The scroll offset set from outside. getYOffset combines it with shareBarHeight.
     */
    private int scrolledY = 0;
    private Rect rect = new Rect();
    private int shareBarHeight;
    /**
     * cacheBitmap holds every burned-in stroke. lastCache is the copy taken before the latest
     * stroke, and thisCache is the copy taken by undo for redo.
     */
    private Bitmap cacheBitmap, lastCache, thisCache;
    public IFShareBar.ButtonStatusListener buttonStatusListener;
    private final static int STROKE_WIDTH = 3;
    private AbsoluteLayout absolute;

    public IFCommentLayer(Context context) {
        super(context);
        paint.setColor(Color.RED);
        // 0 is fully transparent, so the content below shows through.
        setBackgroundColor(0);
        absolute = new AbsoluteLayout(context);
        // The fixed 50 passed through IFHelper.dip2px; it is subtracted from scrolledY in
        // getYOffset.
        shareBarHeight = IFHelper.dip2px(getContext(), 50);
    }

    public void setButtonStatusListener(IFShareBar.ButtonStatusListener buttonStatusListener) {
        this.buttonStatusListener = buttonStatusListener;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (isEdit) {
            getWindowVisibleDisplayFrame(rect);
            // The bottom is pushed down by the current scroll, for example 1920 + 300 = 2220, so
            // the cache covers the scrolled area too.
            rect.set(rect.left, rect.top, rect.right, rect.bottom + getScrollY());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (cacheBitmap == null) {
            // On a pad the cache is taller by getYOffset, for example scrolledY 400 -
            // shareBarHeight 150 = 250 more rows.
            if (IFContextManager.isPad()) {
                cacheBitmap = Bitmap.createBitmap(rect.width(),
                        rect.height() + getYOffset(), Bitmap.Config.ARGB_4444);
            } else {
                cacheBitmap = Bitmap.createBitmap(rect.width(), rect.height(),
                        Bitmap.Config.ARGB_4444);
            }
        }

        if (isEdit) {
            canvas.save();
            if (cacheBitmap != null) {
                // Burned-in strokes are drawn first, and the live path goes on top.
                canvas.drawBitmap(cacheBitmap, 0, 0, null);
            }
            canvas.restore();
            canvas.save();
            if (!(path.isEmpty())) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(IFHelper.dip2px(getContext(), STROKE_WIDTH));
                canvas.drawPath(path, paint);
                // The live path is painted into the cache on every draw, so the stroke is kept
                // once a new path replaces it.
                Canvas canvas1 = new Canvas(cacheBitmap);
                canvas1.drawPath(path, paint);
            }
            canvas.restore();
        }
    }

    private int getYOffset() {
        return getScrolledY() - shareBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEdit) {
            float pointX = event.getX();
            // Shifts the touch into cache coordinates, the same offset that sized the pad cache.
            float pointY = event.getY() + getYOffset();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 重新设定一个画笔
                    path = new Path();
                    path.moveTo(pointX, pointY);
                    invalidate();
                    if (cacheBitmap != null) {
                        // The copy is taken before the queued redraw burns the new stroke, so it
                        // holds the state undo returns to.
                        lastCache = Bitmap.createBitmap(cacheBitmap);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(pointX, pointY);
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Ends the stroke. A new stroke enables undo and disables redo, because the
                    // redo copy no longer applies.
                    path.moveTo(pointX, pointY);
                    invalidate();
                    if (buttonStatusListener != null) {
                        buttonStatusListener.onEnableUndo();
                        buttonStatusListener.onDisableRedo();
                    }
                    return true;
                default:
                    // Any other action also extends the line.
                    path.lineTo(pointX, pointY);
                    invalidate();
                    return true;
            }
        }
        return false;
    }

    public void undo() {
        // Needs cacheBitmap, lastCache and the listener to be set. The path is cleared so the next
        // draw does not burn the undone stroke back in. Undoing twice restores the same lastCache.
        thisCache = Bitmap.createBitmap(cacheBitmap);
        cacheBitmap = Bitmap.createBitmap(lastCache);
        path = new Path();
        buttonStatusListener.onDisableUndo();
        buttonStatusListener.onEnableRedo();
        invalidate();
    }

    public void redo() {
        // Needs thisCache, so it only works after undo.
        cacheBitmap = Bitmap.createBitmap(thisCache);
        path = new Path();
        buttonStatusListener.onDisableRedo();
        buttonStatusListener.onEnableUndo();
        invalidate();
    }

    public int getScrolledY() {
        return scrolledY;
    }

    public void setScrolledY(int scrolledY) {
        this.scrolledY = scrolledY;
    }

    public void reset() {
        // All bitmaps are recycled and nulled, so the next draw creates a blank cache.
        path.reset();
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        if (lastCache != null) {
            lastCache.recycle();
            lastCache = null;
        }
        if (thisCache != null) {
            thisCache.recycle();
            thisCache = null;
        }
        if (buttonStatusListener != null) {
            buttonStatusListener.onDisableRedo();
            buttonStatusListener.onDisableUndo();
        }
        path = new Path();
        // The paint color may be changed through getPaint, so reset puts it back to red.
        paint.setColor(Color.RED);
    }

    /**
     * Returns the live Paint, so changes apply to the strokes that follow.
     */
    public Paint getPaint() {
        return paint;
    }
}

/*
 * View drawn over the camera preview. Each onDraw paints a translucent mask around the framing
 * rectangle from CameraManager, four corner marks, a moving scan line and the candidate points
 * collected since the last draw. It then schedules a redraw of the frame area, so it keeps
 * animating while shown. Candidate points arrive from the decode thread and are handed to the
 * drawing code under a lock.
 */
package com.fr.android.app.qrscan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fr.android.app.qrscan.camera.CameraManager;
import com.fr.android.stable.IFUIConstants;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在摄像头预览上的取景框: 框外半透明遮罩, 框的四角, 扫描线和解码时找到的定位点
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 80L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int POINT_COLOR = 0xC0FFBD21;
    /**
     * Corner marks are CORNER_LENGTH pixels long and CORNER_WIDTH thick.
     */
    private static final int CORNER_LENGTH = 40;
    private static final int CORNER_WIDTH = 8;
    private static final int LASER_HEIGHT = 4;
    /**
     * The scan line moves LASER_STEP pixels on each redraw, one every ANIMATION_DELAY ms.
     */
    private static final int LASER_STEP = 8;
    private static final int POINT_SIZE = 6;
    /**
     * Caps how many points pile up between two draws; extra points are dropped.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Object pointsLock = new Object();
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
    /**
     * -1 lies above any frame, which forces the first draw to start at the top.
     */
    private int laserTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect frame = manager == null ? null : manager.getFramingRect();
        // Nothing is drawn and no redraw is scheduled until the manager exists and the screen size
        // is known.
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands cover everything outside the frame: full width above and below, and side
        // strips only between frame.top and frame.bottom so they do not overlap.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(IFUIConstants.TEXT_COLOR_BLUE);
        drawCorners(canvas, frame);

        // 扫描线从上到下循环移动
        if (laserTop < frame.top || laserTop > frame.bottom - LASER_HEIGHT) {
            laserTop = frame.top;
        }
        canvas.drawRect(frame.left + CORNER_WIDTH, laserTop, frame.right - CORNER_WIDTH, laserTop + LASER_HEIGHT, paint);
        laserTop += LASER_STEP;

        List<ResultPoint> points;
        synchronized (pointsLock) {
            // The list is swapped rather than copied, so each point is drawn once while the decode
            // thread adds to a fresh list.
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        paint.setColor(POINT_COLOR);
        for (ResultPoint point : points) {
            // Points are offset by the frame's top-left corner because they are relative to the
            // cropped data.
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), POINT_SIZE, paint);
        }

        // Only the frame area is invalidated, about every 80 ms.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        canvas.drawRect(frame.left, frame.top, frame.left + CORNER_LENGTH, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + CORNER_LENGTH, paint);
        canvas.drawRect(frame.right - CORNER_LENGTH, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + CORNER_LENGTH, paint);
        canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + CORNER_LENGTH, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - CORNER_LENGTH, frame.left + CORNER_WIDTH, frame.bottom, paint);
        canvas.drawRect(frame.right - CORNER_LENGTH, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - CORNER_LENGTH, frame.right, frame.bottom, paint);
    }

    /**
     * 重新开始扫描时清掉上次的定位点并重画
     */
    public void drawViewfinder() {
        synchronized (pointsLock) {
            // Cleared under the lock, so the decode thread never adds to the list mid-clear.
            possibleResultPoints.clear();
        }
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (pointsLock) {
            if (possibleResultPoints.size() < MAX_POINTS) {
                possibleResultPoints.add(point);
            }
        }
    }
}

/*
 * Renders a 3x3 gesture-lock grid and turns a finger path over its points into a digit string. The
 * first onDraw sizes the grid and builds the paints, and touch hit-testing relies on them, so a
 * draw must happen before touches are handled. Touch events add points to gesturePointList, and
 * drawing reads that list and each point's state. On release the path is reset, marked as an
 * error, or passed to OnDrawingListener.onComplete. Error and clear calls reset the list, either
 * at once or after a delay on a Timer whose work is posted back to the UI thread.
 */
package com.fr.android.ui.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IFGestureLockView extends View {

	/**
	 * Shadow blur radius in dp, converted with dip2px each time it is applied.
	 */
	public static final int SHADOW_WIDTH = 5;

	/**
	 * Raw pixels taken off one third of the side to get the spacing between grid points; it is not
	 * scaled by density.
	 */
	public static final int PADDING = 15;

	public static final int TEN = 10;

	/**
	 * Holds the view width at first, then the side of the centred square once initCache has run;
	 * height is treated the same way.
	 */
	private float width = 0;

	private float height = 0;

	/**
	 * Set once by initCache, so the grid is laid out from the first drawn size only and is not
	 * redone if the view is resized later.
	 */
	private boolean isCache = false;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private IFGesturePoint[][] mIFGesturePoints = new IFGesturePoint[3][3];

	private float dotRadius = 0;

	private List<IFGesturePoint> gesturePointList = new ArrayList<IFGesturePoint>();

	/**
	 * True only while a gesture that began on a point is active, so moves that start off the grid
	 * select nothing.
	 */
	private boolean checking = false;

	// 1000毫秒
	private long CLEAR_TIME = 1000;

	private static final int MIN_LENGTH = 4;

	/**
	 * When false, onTouchEvent ignores all input; it is cleared on completion and set again by
	 * resetStatus.
	 */
	private boolean isTouch = true;

	private int errorColor = IFUIConstants.TEXT_COLOR_RED;
	private int selectedColor = IFUIConstants.TEXT_COLOR_BLUE;
	/**
	 * The outer ring uses the out* colours, while the shadow, the centre dot and the connecting
	 * lines use selectedColor or errorColor.
	 */
	private int outSelectedColor = IFUIConstants.TEXT_COLOR_BLUE;
	private int outErrorColor = IFUIConstants.TEXT_COLOR_RED;

	private Paint selectedPaint;
	private Paint errorPaint;
	private Paint normalPaint;
	private Paint linePaint;
	private Paint bgPaint;

	public IFGestureLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IFGestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IFGestureLockView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!isCache) {
			initCache();
		}
		// A software layer lets the shadow layers set on the paints render on hardware-accelerated
		// canvases.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		drawToCanvas(canvas);
	}

	/**
	 * 在初始化后进行调用
	 * 
	 * @param canvas
	 */
	private void drawToCanvas(Canvas canvas) {
		// The break only leaves the inner loop, but one error point is enough to turn every line
		// to the error colour.
		boolean checkError = false;
		for (IFGesturePoint[] iFGesturePoints : mIFGesturePoints) {
			for (IFGesturePoint iFGesturePoint : iFGesturePoints) {
				if (iFGesturePoint.state == IFGesturePoint.STATE_CHECK_ERROR) {
					checkError = true;
					break;
				}
			}
		}

		linePaint.setColor(checkError ? errorColor : selectedColor);
		linePaint.setShadowLayer(IFHelper.dip2px(getContext(), SHADOW_WIDTH), 0, 0,
				checkError ? errorColor : selectedColor);

		if (!gesturePointList.isEmpty()) {
			int tmpAlpha = mPaint.getAlpha();
			IFGesturePoint gesturePoint = gesturePointList.get(0);
			for (int i = 1; i < gesturePointList.size(); i++) {
				IFGesturePoint p = gesturePointList.get(i);
				drawLine(gesturePoint, p, canvas, linePaint);
				gesturePoint = p;
			}
			// Draws a trailing segment from the last point to the finger; it is shown only while
			// the finger is away from any point it could select.
			if (movingNoPoint) {
				drawLine(gesturePoint, new IFGesturePoint(moveingX, moveingY, -1), canvas, linePaint);
			}
			mPaint.setAlpha(tmpAlpha);
		}
		// Points are drawn after the lines so that each point's white fill hides the line ends
		// inside its ring.
		drawPoints(canvas);
	}

	/**
	 * 画点
	 * 
	 * @param canvas
	 */
	private void drawPoints(Canvas canvas) {
		int size = IFHelper.dip2px(getContext(), 1);
		for (IFGesturePoint[] iFGesturePoints : mIFGesturePoints) {
			for (IFGesturePoint iFGesturePoint : iFGesturePoints) {

				if (iFGesturePoint.state == IFGesturePoint.STATE_CHECK) {
					selectedPaint.setColor(outSelectedColor);
					selectedPaint.setShadowLayer(IFHelper.dip2px(getContext(), SHADOW_WIDTH), 0, 0, selectedColor);
					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius, selectedPaint);
					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius - size, bgPaint);

					// The same paint is used for every point, so the centre dot is drawn without a
					// shadow and the style goes back to STROKE for the next ring.
					selectedPaint.setColor(selectedColor);
					selectedPaint.setStyle(Paint.Style.FILL);
					selectedPaint.setShadowLayer(0.0f, 0.0f, 0.0f, selectedColor);
					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius / 3, selectedPaint);
					selectedPaint.setStyle(Paint.Style.STROKE);
				} else if (iFGesturePoint.state == IFGesturePoint.STATE_CHECK_ERROR) {

					errorPaint.setColor(outErrorColor);
					errorPaint.setShadowLayer(IFHelper.dip2px(getContext(), SHADOW_WIDTH), 0, 0, errorColor);
					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius, errorPaint);

					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius - size, bgPaint);

					errorPaint.setColor(errorColor);
					errorPaint.setStyle(Paint.Style.FILL);
					errorPaint.setShadowLayer(0.0f, 0.0f, 0.0f, errorColor);
					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius / 3, errorPaint);
					errorPaint.setStyle(Paint.Style.STROKE);
				} else {

					// Unselected points get a white fill and then a grey ring, with no centre dot.
					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius - size, bgPaint);

					canvas.drawCircle(iFGesturePoint.x, iFGesturePoint.y, dotRadius, normalPaint);
				}
			}
		}
	}

	/**
	 * two point is draw a line
	 * 
	 * @param start
	 * @param end
	 * @param canvas
	 * @param mPaint
	 */
	private void drawLine(IFGesturePoint start, IFGesturePoint end, Canvas canvas, Paint mPaint) {
		double len = IFGestureMathUtil.distance(start.x, start.y, end.x, end.y);
		// Pulls each end in by dotRadius/4 along the segment. For example, from (115,265) to
		// (300,265) with radius 60, len is 185 and rx is 15, so the line runs from x=130 to x=285.
		float rx = (float) (((end.x - start.x) * dotRadius / 4) / len);
		float ry = (float) (((end.y - start.y) * dotRadius / 4) / len);

		canvas.drawLine(start.x + rx, start.y + ry, end.x - rx, end.y - ry, mPaint);
	}

	private void initCache() {
		width = this.getWidth();
		height = this.getHeight();

		float x = 0;
		float y = 0;

		// Uses the smaller side as a square and centres it. For a 600x900 view, y becomes 150 and
		// the side becomes 600.
		if (width > height) {
			x = (width - height) / 2;
			width = height;
		} else {
			y = (height - width) / 2;
			height = width;
		}

		// With side 600, padding is 200-15=185 and the centre is 300, so the columns sit at x=115,
		// 300 and 485. Indices 1 to 9 run row by row.
		float padding = width / 3 - PADDING;

		float marginX = width / 2;
		float marginY = height / 2;

		mIFGesturePoints[0][0] = new IFGesturePoint(x + marginX - padding, y + marginY - padding, 1);
		mIFGesturePoints[0][1] = new IFGesturePoint(x + marginX, y + marginY - padding, 2);
		mIFGesturePoints[0][2] = new IFGesturePoint(x + marginX + padding, y + marginY - padding, 3);

		mIFGesturePoints[1][0] = new IFGesturePoint(x + marginX - padding, y + marginY, 4);
		mIFGesturePoints[1][1] = new IFGesturePoint(x + marginX, y + marginY, 5);
		mIFGesturePoints[1][2] = new IFGesturePoint(x + marginX + padding, y + marginY, 6);

		mIFGesturePoints[2][0] = new IFGesturePoint(x + marginX - padding, y + marginY + padding, 7);
		mIFGesturePoints[2][1] = new IFGesturePoint(x + marginX, y + marginY + padding, 8);
		mIFGesturePoints[2][2] = new IFGesturePoint(x + marginX + padding, y + marginY + padding, 9);

		// For side 600, the point radius is 60.
		dotRadius = width / TEN;

		isCache = true;

		initPaints();
	}

	private void initPaints() {
		int size = IFHelper.dip2px(getContext(), 1);

		linePaint = new Paint();
		linePaint.setColor(selectedColor);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(2 * size);

		selectedPaint = new Paint();
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStrokeWidth(1 * size);

		errorPaint = new Paint();
		errorPaint.setStyle(Paint.Style.STROKE);
		errorPaint.setAntiAlias(true);
		errorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		errorPaint.setStrokeWidth(1 * size);

		normalPaint = new Paint();
		normalPaint.setStyle(Paint.Style.STROKE);
		normalPaint.setAntiAlias(true);
		normalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setStrokeWidth(1 * size);
		normalPaint.setColor(IFUIConstants.GESTURE_POINT_LINE_LTGRAY);

		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(Color.WHITE);
		bgPaint.setAntiAlias(true);
		bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStrokeWidth(1f);
	}

	/**
	 * 检查当前点是否在选中的圆中
	 */
	private IFGesturePoint checkSelectPoint(float x, float y) {
		// Scans the rows in order and returns the first point that checkInRound accepts for the
		// touch, cast to int, or null if none does.
		for (int i = 0; i < mIFGesturePoints.length; i++) {
			for (int j = 0; j < mIFGesturePoints[i].length; j++) {
				IFGesturePoint p = mIFGesturePoints[i][j];
				if (IFGestureMathUtil.checkInRound(p.x, p.y, dotRadius, (int) x, (int) y)) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * 重置选中状态
	 */
	private void resetStatus() {
		// Only points on the current path go back to normal, and touch is re-enabled here.
		for (IFGesturePoint p : gesturePointList) {
			p.state = IFGesturePoint.STATE_NORMAL;
		}
		gesturePointList.clear();

		enableTouch();
	}

	/**
	 * 判断当前区域是否划过
	 */
	private int crossPoint(IFGesturePoint p) {
		if (gesturePointList.contains(p)) {
			// Returns 0 for a new point. It returns 2 when the point is already on a path of more
			// than two points and is not the last one. Otherwise it returns 1, which means the
			// move changes nothing.
			if (gesturePointList.size() > 2 && gesturePointList.get(gesturePointList.size() - 1).index != p.index) {
				return 2;
			} else {
				return 1;
			}

		}

		return 0;
	}

	/**
	 * 添加 增加中间点
	 */
	private void addPoint(IFGesturePoint newPoint) {
		// The first point of a gesture is added directly, with no middle point check.
		if (!gesturePointList.isEmpty()) {
			IFGesturePoint lastIFGesturePoint = gesturePointList.get(gesturePointList.size() - 1);

			int dx = Math.abs(lastIFGesturePoint.getColNum() - newPoint.getColNum());
			int dy = Math.abs(lastIFGesturePoint.getRowNum() - newPoint.getRowNum());

			// A middle point is added only when the step skips one in a straight or diagonal line.
			// A step like 1 to 6 (dx 2, dy 1) adds nothing.
			if (dx > 1 || dy > 1) {
				if (dx == 0 || dy == 0 || dx == dy) {
					// Averages the 1-based indices and converts the result to 0-based. For 1 and
					// 3, (4)/2-1=1 gives [0][1] (index 2), and for 3 and 7, 5-1=4 gives the
					// centre, index 5.
					int index = (newPoint.index + lastIFGesturePoint.index) / 2 - 1;

					IFGesturePoint middleIFGesturePoint = mIFGesturePoints[index / 3][index % 3];
					// A middle point that is already on the path is not added again, and it always
					// goes in before newPoint.
					if (middleIFGesturePoint.state != IFGesturePoint.STATE_CHECK) {
						middleIFGesturePoint.state = IFGesturePoint.STATE_CHECK;
						gesturePointList.add(middleIFGesturePoint);
					}
				}
			}
		}
		gesturePointList.add(newPoint);
	}

	private String toPointString() {
		// Concatenates the indices, for example "12369"; any path shorter than MIN_LENGTH yields
		// an empty string.
		if (gesturePointList.size() >= MIN_LENGTH) {
			StringBuffer sf = new StringBuffer();
			for (IFGesturePoint p : gesturePointList) {
				sf.append(p.index);
			}
			return sf.toString();
		} else {
			return "";
		}
	}

	/**
	 * Set for each event and read by drawToCanvas to show the segment to the finger at moveingX,
	 * moveingY.
	 */
	boolean movingNoPoint = false;
	float moveingX, moveingY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouch) {
			return false;
		}
		movingNoPoint = false;
		float ex = event.getX();
		float ey = event.getY();
		boolean isFinish = false;
		IFGesturePoint point = null;
		// getAction is not masked, so secondary-pointer actions fall through and only reach
		// checkPoints.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (drawingListener != null) {
				drawingListener.onStartDrawing();
			}
			// A new touch cancels any pending delayed clear and resets at once, so an error
			// display can be cut short.
			if (task != null) {
				task.cancel();
				task = null;
			}
			resetStatus();
			point = checkSelectPoint(ex, ey);
			if (point != null) {
				checking = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The point under the finger on release is found but not added, because isFinish stops
			// checkPoints from adding it.
			point = checkSelectPoint(ex, ey);
			checking = false;
			isFinish = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (checking) {
				point = checkSelectPoint(ex, ey);
				if (point == null) {
					movingNoPoint = true;
					moveingX = ex;
					moveingY = ey;
				}
			}
			break;
		}

		checkPoints(isFinish, point, ex, ey);

		return true;
	}

	private void checkPoints(boolean isFinish, IFGesturePoint point, float ex, float ey) {
		// On ACTION_DOWN this adds the first point, since checking has just been set.
		if (!isFinish && checking && point != null) {
			int crossPoint = crossPoint(point);
			// Passing back over an earlier point selects nothing but keeps the segment to the
			// finger visible.
			if (crossPoint == 2) {
				movingNoPoint = true;
				moveingX = ex;
				moveingY = ey;
			} else if (crossPoint == 0) {
				point.state = IFGesturePoint.STATE_CHECK;
				addPoint(point);
			}
		}

		int size = gesturePointList.size();
		if (isFinish) {
			// A single tap on one point is dropped without any error.
			if (size == 1) {
				resetStatus();
			} else if (size < MIN_LENGTH) {

				// A release with no selected points also lands here, with size 0.
				if (drawingListener != null) {
					drawingListener.onPasswordTooShort(size);
				}

				markErrorGesture();
			} else {
				// Touch stays disabled after completion until the listener calls a clear,
				// markError or enableTouch. With no listener set, the path simply stays on screen.
				if (drawingListener != null) {
					disableTouch();
					drawingListener.onComplete(toPointString());
				}
			}
		}

		postInvalidate();
	}

	/**
	 * Shows the whole path in the error colour, then clears it after CLEAR_TIME.
	 */
	public void markErrorGesture() {

		toErrorState();
		clearPassword();
	}

	private void toErrorState() {

		for (IFGesturePoint gesturePoint : gesturePointList) {
			gesturePoint.state = IFGesturePoint.STATE_CHECK_ERROR;
		}
	}

	/**
	 * Same as markErrorGesture, but markError(time) lets the caller choose the delay.
	 */
	public void markError() {
		markError(CLEAR_TIME);
	}

	public void markError(long time) {
		for (IFGesturePoint p : gesturePointList) {
			p.state = IFGesturePoint.STATE_CHECK_ERROR;
		}
		clearPassword(time);
	}

	public void enableTouch() {
		this.isTouch = true;
	}

	public void disableTouch() {
		this.isTouch = false;
	}

	private Timer timer = new Timer();
	private TimerTask task = null;

	public void clearPassword() {
		clearPassword(CLEAR_TIME);
	}

	public void clearPassword(long time) {
		// For a delay above 1 ms, the current state is redrawn now and the reset is scheduled; a
		// delay of 1 or less resets at once.
		if (time > 1) {
			if (task != null) {
				task.cancel();
			}
			postInvalidate();
			task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, so the reset is posted to the UI thread, which
					// draws and handles touch on the same point list.
					post(new Runnable() {
						@Override
						public void run() {
							resetStatus();
							invalidate();
						}
					});
				}
			};

			// Only one clear is pending at a time, because any earlier task is cancelled before
			// this one is scheduled.
			timer.schedule(task, time);
		} else {
			resetStatus();
			postInvalidate();
		}
	}

	private OnDrawingListener drawingListener;

	/**
	 * The listener is notified at touch-down, on a path that is too short, and with the digit
	 * string when the path is complete.
	 */
	public void setOnCompleteListener(OnDrawingListener l) {
		this.drawingListener = l;
	}

	public static interface OnDrawingListener {

		void onStartDrawing();

		void onComplete(String password);

		void onPasswordTooShort(int size);
	}

}

/*
 * Adds drag-to-reorder to a pinned-header list view. A down touch to the right of an item's
 * handle, a descendant tagged 0, snapshots the item into a floating window image, hides the
 * original through the adapter and makes a working copy of the adapter's list. Move events then
 * drag the image, auto-scroll near the top or bottom third, and slide neighbouring rows while each
 * crossed position is swapped in the copy. Up or cancel removes the image, commits the copy with
 * pastList() and shows the hidden item again. The drag state is shared by the touch handlers and
 * getItemOffset: lastPosition, holdPosition, lastFlag and isSameDragDirection.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.fr.android.bi.contents.PinnedHeader.IFPinnedHeaderListView;
import com.fr.android.stable.IFUIConstants;

public class IFDragSortListView extends IFPinnedHeaderListView {
    // the flag of last dragging item
    private int lastFlag = -1;


    /**
     * lastFlag holds FLAG_DRAG_DOWN (-1) before the first step of a drag, 0 after a downward step
     * and FLAG_DRAG_UP after an upward step; getItemOffset compares it with the new step to detect
     * a reversal.
     */
    private static final int FLAG_DRAG_DOWN = -1, FLAG_DRAG_UP = 1;

    // fixed space ratio distance from top to trigger dragUp scroll, default
    // 1/3
    private float upScrollSpaceRatio = 0.33f;
    // the duration of the item shift animations
    private static final int ANIMATION_DURATION = 200;


    // the WindowManager to move the drag view
    private WindowManager windowManager;
    // layout parameters for dragging view
    private WindowManager.LayoutParams windowParams;
    // the drag and dropping listview adapter
    private IFDragSortListViewAdapter dragSortAdapter;

    // the dragging item
    private ImageView dragImageView;
    // start dragging item position
    private int startPosition;
    // current dragging item position
    private int dragPosition;
    // last time: dragging item position, current: dragging item new positon
    private int lastPosition;
    // position of the item being shifted to make room for the dragged item
    private int holdPosition;
    // touch point relative to x:left, y:top of the dragged item
    private int dragPoint;
    // the offset from our view's top-left to the raw coordinates
    private int dragOffset;

    /**
     * Set once in initItemVerticalSpace: for a 900px list, upScrollBounce = 297 and
     * downScrollBounce = 603, and touches above 297 or below 603 auto-scroll.
     */
    private int upScrollBounce;
    private int downScrollBounce;


    /**
     * The minimum scroll step in pixels once a touch is past either bounce line.
     */
    private static final int STEP = 1;

    /**
     * When true, neither drag start nor drag handling runs and touches go to the superclass.
     */
    private boolean isLock;    //是否锁定

    // 超出滚动边界的距离换算为滚动速度的比例
    private static final float SPACE_TO_SPEED_RATIO = 0.1f;
    //当前移动因子，因为每次滚动的步长应该是每次手指移动距离的一个固定比例，这是一个相关参数
    private int current_Step;

    //判断是否滑动
    private boolean isMoving = false;

    // the flag of whether item of dragging position changed
    private boolean isDragItemMoving = false;

    // 每个Item的高度（含分隔线）
    private int mItemVerticalSpace = 0;

    /**
     * Measurements are taken only on the first drag, using the list height and first child at that
     * moment.
     */
    private boolean bHasGetSpace = false;

    private boolean isSameDragDirection = true;

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public IFDragSortListView(Context context) {
        super(context);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        init();
    }

    private void init() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void initItemVerticalSpace() {
        bHasGetSpace = true;
        upScrollBounce = (int) (getHeight() * upScrollSpaceRatio);
        downScrollBounce = getHeight() - upScrollBounce;

        ViewGroup itemView0 = (ViewGroup) getChildAt(0);
        if (null != itemView0) {
            // The first visible child's height plus the divider becomes the shift distance for
            // every row; with no children it stays 0.
            mItemVerticalSpace = itemView0.getHeight() + getDividerHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter that is not an IFDragSortListViewAdapter throws ClassCastException here.
        dragSortAdapter = (IFDragSortListViewAdapter) adapter;
        super.setAdapter(adapter);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * 只有按下且未锁定、未滑动、未在拖拽中时才尝试开始拖拽
         */

        if ((ev.getAction() != MotionEvent.ACTION_DOWN) || isLock || isMoving || isDragItemMoving) {
            // Only a fresh down touch, with no lock and no drag already running, may start a drag.
            return super.onInterceptTouchEvent(ev);

        } else {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            int pointToPosition = pointToPosition(x, y);
            // All three positions start at the touched row; an invalid position means the touch
            // missed every row.
            dragPosition = pointToPosition;
            startPosition = pointToPosition;
            lastPosition = pointToPosition;
            if (dragPosition != AdapterView.INVALID_POSITION && isInDragMode() && dragSortAdapter.isItemDraggable(dragPosition)) {
                /*
                 * 首次拖拽时，先计算每个View的间隔距离
                 */
                if (!bHasGetSpace) {
                    initItemVerticalSpace();
                }

                // Child index is the adapter position minus the first visible position.
                ViewGroup draggedItem = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                // Example: touch y=150 on a row whose top is 100 gives dragPoint 50; with rawY
                // 350, dragOffset is 200, so startDrag places the image at 150 - 50 + 200 = 300,
                // the row's top in screen coordinates.
                dragPoint = y - draggedItem.getTop();
                dragOffset = (int) (ev.getRawY() - y);

                //here we choose point: x > dragHandler's left, then begin to drag
                View dragIcon = draggedItem.findViewWithTag(0);
                // Touches left of the handle's left edge set the positions but start no drag.
                if (dragIcon != null && x > dragIcon.getLeft()) {

                    // The snapshot is taken with the drag background. The bitmap is created before
                    // caching is turned off, and then the original background is restored.
                    draggedItem.destroyDrawingCache();
                    draggedItem.setDrawingCacheEnabled(true);
                    Drawable background = draggedItem.getBackground();
                    draggedItem.setBackgroundDrawable(null);
                    draggedItem.setBackgroundColor(IFUIConstants.COLOR_DRAG_ITEM_BACKGROUND);
                    // The bitmap is copied before caching is disabled, since disabling drops the
                    // cache; the original background is restored afterwards.
                    Bitmap bm = Bitmap.createBitmap(draggedItem.getDrawingCache(true));
                    draggedItem.setDrawingCacheEnabled(false);
                    draggedItem.setBackgroundDrawable(background);
                    hideDropItem();
                    // The adapter hides the row at the start position, so the floating image looks
                    // lifted out of the list.
                    dragSortAdapter.setInvisiblePosition(startPosition);
                    dragSortAdapter.notifyDataSetChanged();
                    startDrag(bm, y);
                    isMoving = false;
                    // The working copy made here is what exchangeCopy edits during the drag and
                    // what pastList commits in stopDrag.
                    dragSortAdapter.copyList();
                    dragSortAdapter.setOnDrag(true);
                }
                // The down event is never intercepted, whether or not a drag began.
                return false;
            }
            return super.onInterceptTouchEvent(ev);

        }

    }

    private void hideDropItem() {
        dragSortAdapter.showDropItem(false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling needs a live floating image; without one the superclass handles the touch.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION && !isLock) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    int upY = (int) ev.getY();
                    // stopDrag commits the copy and clears the drag flag before onDrop restores
                    // the hidden row and refreshes the list.
                    stopDrag();
                    onDrop(upY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) ev.getY();
                    onDrag(moveY);
                    playAnimation(moveY);
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onChangeCopy(int last, int current) {
        if (last != current) {
            dragSortAdapter.exchangeCopy(last, current);
        }
    }

    private void playAnimation(int y) {
        // x = 0 tests the row under the left edge; a y over a divider or outside every row gives
        // INVALID_POSITION and nothing changes.
        int tempPosition = pointToPosition(0, y);
        // change position just when holdPosition changed
        if (tempPosition != AdapterView.INVALID_POSITION && tempPosition != lastPosition) {
            dragPosition = tempPosition;

            // If the adapter refuses the swap, dragPosition has already moved but lastPosition has
            // not, so the next move retries from the old position.
            if (dragSortAdapter.exchangeable(lastPosition, dragPosition)) {
                onChangeCopy(lastPosition, dragPosition);
            } else {
                return;
            }

            int MoveNum = tempPosition - lastPosition;
            // One animation per crossed row: moving from lastPosition 2 to 4 runs getItemOffset
            // twice, which sets holdPosition to 3 and then 4 and slides each row up by one slot.
            int count = Math.abs(MoveNum);
            for (int i = 0; i < count; i++) {
                Point offset = getItemOffset(tempPosition, MoveNum > 0);
                int xAbsOffset = offset.x;
                int yAbsOffset = offset.y;

                ViewGroup moveView = (ViewGroup) getChildAt(holdPosition - getFirstVisiblePosition());

                Animation animation;

                // In the same direction a row slides from its place to the offset; after a
                // reversal it slides from the negated offset back to its own place, undoing an
                // earlier shift.
                if (isSameDragDirection) {
                    animation = getFromSelfAnimation(xAbsOffset, yAbsOffset);
                } else {
                    animation = getToSelfAnimation(xAbsOffset, -yAbsOffset);
                }

                moveView.startAnimation(animation);
            }
        }
    }

    /**
     * Chooses the row to shift (holdPosition) and its offset for one step of the drag, and moves
     * lastPosition one step toward the target. A change from the last direction toggles
     * isSameDragDirection.
     */
    private Point getItemOffset(int position, boolean dragDown) {
        int xAbsOffset;
        int yAbsOffset;

        if (dragDown) {
				/*
				 * Determine whether the dragging direction and dragging
				 *  elements itself is related to  bottom
				 */
            if (lastFlag == FLAG_DRAG_DOWN) {
                lastFlag = 0;
                isSameDragDirection = true;
            }
            if (lastFlag == FLAG_DRAG_UP) {
                lastFlag = 0;
                isSameDragDirection = !isSameDragDirection;
            }

            if (isSameDragDirection) {
                // dragging down
                holdPosition = lastPosition + 1;
            } else {
                // dragging up
                if (startPosition < position) {
                    // dragging down for removing gap
                    // among bottom element itself
                    holdPosition = lastPosition + 1;
                    isSameDragDirection = true;
                } else {
                    holdPosition = lastPosition;
                }
            }

            xAbsOffset = 0;
            // Rows below the dragged item move up by one row height to fill the gap.
            yAbsOffset = -mItemVerticalSpace;

            ++lastPosition;

        } else {
            /*
             * Determine whether the dragging direction and dragging
				 * elements itself is related to top
				 */
            if (lastFlag == FLAG_DRAG_DOWN) {
                lastFlag = FLAG_DRAG_UP;
                isSameDragDirection = true;
            }
            if (lastFlag == 0) {
                lastFlag = FLAG_DRAG_UP;
                isSameDragDirection = !isSameDragDirection;
            }

            if (isSameDragDirection) {
                // dragging up
                holdPosition = lastPosition - 1;
            } else {
                // dragging down
                if (startPosition > position) {
                    // dragging up for removing gap
                    // among top element itself
                    holdPosition = lastPosition - 1;
                    isSameDragDirection = true;
                } else {
                    holdPosition = lastPosition;
                }
            }

            xAbsOffset = 0;
            // Rows above the dragged item move down by one row height.
            yAbsOffset = mItemVerticalSpace;

            --lastPosition;
        }

        return new Point(xAbsOffset, yAbsOffset);
    }


    private void startDrag(Bitmap bm, int y) {
        windowParams = new WindowManager.LayoutParams();
        // The overlay is positioned in screen coordinates from the top; FLAG_NOT_TOUCHABLE lets
        // the touches keep reaching the list.
        windowParams.gravity = Gravity.TOP;

        windowParams.x = 0;
        windowParams.y = y - dragPoint + dragOffset;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.windowAnimations = 0;
        windowParams.format = PixelFormat.TRANSLUCENT;

        ImageView imageView = new ImageView(getContext());


        imageView.setImageBitmap(bm);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;

    }

    public void onDrag(int y) {
        int drag_top = y - dragPoint;

        // The image never moves above the list's top edge, but scrolling still runs.
        if (dragImageView != null && (drag_top >= 0)) {
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        doScroller(y);
    }

    public void doScroller(int y) {

        if (y < upScrollBounce) {
            //计算移动因子
            current_Step = (int) (STEP + (upScrollBounce - y) * SPACE_TO_SPEED_RATIO);
        } else if (y > downScrollBounce) {
            // Example: with downScrollBounce 603 and y = 803, the step is -(1 + 200 × 0.1) = -21.
            current_Step = (int) (-(STEP + (y - downScrollBounce) * SPACE_TO_SPEED_RATIO));
        } else {
            current_Step = 0;
        }
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        // Re-pins the dragged row's top shifted by the step; a positive step moves it down and
        // scrolls toward earlier rows.
        setSelectionFromTop(dragPosition, view.getTop() + current_Step);
    }

    // 停止拖动，把各种参数值归零
    public void stopDrag() {
        isMoving = false;

        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }

        // Resets the direction tracking to its initial state for the next drag.
        isSameDragDirection = true;
        lastFlag = -1;
        dragSortAdapter.pastList();
        dragSortAdapter.setOnDrag(false);
    }

    public void onDrop(int y) {
        onDrop(0, y);
    }

    private void onDrop(int x, int y) {
        // -1 clears the hidden row so every row is drawn again.
        dragSortAdapter.setInvisiblePosition(-1);
        dragSortAdapter.showDropItem(true);
        dragSortAdapter.notifyDataSetChanged();

    }

    public Animation getFromSelfAnimation(int x, int y) {
        // Starts at the view's own place and ends at the absolute offset; fill-after keeps the row
        // shifted once the animation ends.
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(ANIMATION_DURATION);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    public Animation getToSelfAnimation(int x, int y) {
        // Starts at the absolute offset and ends at the view's own place.
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, y,
                Animation.RELATIVE_TO_SELF, 0);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(ANIMATION_DURATION);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    public void setDragMode(boolean draggable) {
        // With no adapter set, the call has no effect.
        if (dragSortAdapter != null) {
            dragSortAdapter.setDragMode(draggable);
        }
    }

    public boolean isInDragMode() {
        if (dragSortAdapter != null) {
            return dragSortAdapter.isInDragMode();

        }
        // With no adapter set, the list is never in drag mode, so no drag can start.
        return false;
    }

}

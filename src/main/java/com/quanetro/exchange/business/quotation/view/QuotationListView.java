/*
 * Draws a list of quotation rows as TextCell objects on one large virtual canvas that is scrolled
 * by two offsets, canvasOffsetX and canvasOffsetY, and lets the user drag or fling it along one
 * axis at a time. onTouchEvent locks an axis and feeds each move or fling frame into
 * trackMotionScroll. That method moves the offset, pulls it back inside the canvas bounds through
 * getOffsetX and getOffsetY, and reports the new offsets to the scroll listener. updateX and
 * updateY let other code set the offsets directly, setData rebuilds the cells and the canvas
 * height, and taps go through a GestureDetector to the item click listener.
 */
package com.quanetro.exchange.business.quotation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.OverScroller;

import com.quanetro.exchange.MyApplication;
import com.quanetro.exchange.R;
import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;
import com.quanetro.exchange.common.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class QuotationListView extends View {

    /**
     * Width left for the scrolling part: the screen width minus the fixed left cell column, e.g. a
     * 1080 px screen with a 300 px left column gives 780. It is static, so it is computed once
     * when the class loads and shared by every instance.
     */
    private static int VIEW_WIDTH = ScreenUtil.getScreenWidth(MyApplication.getInstance()) - MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.quotation_left_cell_width);

    /**
     * Height of the view, filled in by onLayout; until the first layout it is 0, so vertical
     * clamping treats the view as having no height.
     */
    private int VIEW_HEIGHT = 0;
    /**
     * Slack in pixels: getOffsetX lets the canvas sit up to this far right of the origin before
     * snapping back, and setData adds it to canvasHeight.
     */
    private int OVER_SHOOT_OFFSET = ScreenUtil.dipToPixel(2);

    /**
     * Result of trackMotionScroll. When passed back in as lastState, X_AT_END makes the next call
     * skip the X axis and Y_AT_END skips the Y axis; FlingRunnable carries it from frame to frame
     * this way.
     */
    private enum ScrollState {

        NORMAL,
        X_AT_END,
        Y_AT_END,
        ALL_END;

        @Override
        public String toString() {

            return name();
        }
    }

    private GestureDetector gestureDetector;
    private FlingRunnable flingRunnable;
    private PaintFlagsDrawFilter filter;
    private Paint paint;


    /**
     * Total scrollable width, fixed at four cell widths whatever the data holds.
     */
    private int canvasWidth = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.quotation_cell_width) * 4;

    /**
     * Total scrollable height, 0 until setData computes it from the row count.
     */
    private int canvasHeight = 0;   //画布

    private List<TextCell> listCells = new ArrayList<>();

    int PADDING_LEFT = ScreenUtil.dipToPixel(5);
    int PADDING_RIGHT = ScreenUtil.dipToPixel(5);

    /**
     * Canvas position relative to the view, in pixels, normally 0 or negative: scrolling content
     * left or up makes them more negative, and every TextCell is drawn shifted by them.
     */
    private int canvasOffsetX = 0;
    private int canvasOffsetY = 0;

    /**
     * Touch point that move deltas are measured from; set on ACTION_DOWN and then only advanced
     * once an axis is locked.
     */
    private int lastX;
    private int lastY;

    /**
     * Raw pixels, not scaled by density. It is compared with the movement since the finger went
     * down.
     */
    private int touchSlop = 10;

    /**
     * Axis lock for the current gesture; at most one is true, and both are cleared on UP or
     * CANCEL.
     */
    private boolean isMovingX = false;
    private boolean isMovingY = false;

    private OnQuotationScrollListener onQuotationScrollListener;
    private OnQuotationItemClickListener onQuotationItemClickListener;

    public void setOnQuotationScrollListener(OnQuotationScrollListener onQuotationScrollListener) {

        this.onQuotationScrollListener = onQuotationScrollListener;
    }

    public void setOnQuotationItemClickListener(OnQuotationItemClickListener onQuotationItemClickListener) {

        this.onQuotationItemClickListener = onQuotationItemClickListener;
    }

    public QuotationListView(Context context) {

        super(context);
        init();
    }

    public QuotationListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    private void init() {

        // The detector is only used for taps; scrolling and flinging are handled in onTouchEvent
        // itself, so its scroll and fling callbacks return false.
        gestureDetector = new GestureDetector(getContext(), onGestureListener);
        flingRunnable = new FlingRunnable();

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Both values are scaled by screen density; onTouchEvent uses the minimum to decide
        // whether a release starts a fling and the maximum to cap the measured velocity.
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (listCells == null || listCells.size() == 0) {
            return;
        }

        for (TextCell cell : listCells) {
            cell.draw(canvas, canvasOffsetX, canvasOffsetY);
        }
    }

    /**
     * Replaces all rows, giving each TextCell its index. The canvas height becomes rows times
     * (cell height plus divider) plus the slack, e.g. 20 rows of 60 px cells with 1 px dividers
     * and a 4 px slack give 20 * 61 + 4 = 1224. The offsets are not reset; clamping only runs on
     * the next scroll.
     */
    public void setData(List<QuotationItemModel> scoreList) {

        int pointNum = scoreList.size();
        canvasHeight = (TextCell.CELL_HEIGHT + TextCell.DIVIDER_HEIGHT) * pointNum + OVER_SHOOT_OFFSET;

        listCells.clear();

        for (int i = 0; i < scoreList.size(); i++) {
            listCells.add(new TextCell(getContext(), i, scoreList.get(i)));
        }

        postInvalidate();
    }

    /**
     * Sets the horizontal offset directly, without clamping and without calling the scroll
     * listener, so an offset taken from another view is not reported back to it.
     */
    public void updateX(int offX) {

        canvasOffsetX = offX;
        postInvalidate();
    }

    /**
     * Same as updateX, for the vertical offset.
     */
    public void updateY(int offY) {

        canvasOffsetY = offY;
        postInvalidate();
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        // Hands the first cell whose hitTest accepts the tap point, in view coordinates, to the
        // click listener; later cells are not tested. onTouchEvent ignores the detector's return
        // value.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            boolean isHit = false;

            int x = (int) e.getX();
            int y = (int) e.getY();

            for (TextCell cell : listCells) {
                if (cell.hitTest(x, y)) {
                    isHit = true;
                    if (onQuotationItemClickListener != null) {
                        QuotationItemModel model = cell.getItem();
                        onQuotationItemClickListener.onClick(model);
                    }
                    break;
                }
            }

            return isHit;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            int x = (int) e.getX();
            int y = (int) e.getY();

            for (TextCell cell : listCells) {
                if (cell.hitTest(x, y)) {

                    break;
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }
    };

    private VelocityTracker mVelocityTracker;
    private int minimumVelocity;
    private int maximumVelocity;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);

        // The parent is told not to intercept on every event, so it cannot take over a drag inside
        // this view.
        this.getParent().requestDisallowInterceptTouchEvent(true);

        // The tracker is obtained on the first event of a gesture and recycled on UP or CANCEL, so
        // each gesture measures its own velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new touch removes any queued fling frames, so the drag starts from the current
                // offsets.
                if (flingRunnable != null) {
                    flingRunnable.endFling();
                }
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at maximumVelocity.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);

                int initialVelocityX = (int) velocityTracker.getXVelocity();
                int initialVelocity = (int) velocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;

                // The velocity of the locked axis decides whether a fling starts.
                if (Math.abs(isMovingX ? initialVelocityX : initialVelocity) > minimumVelocity) {
                    if (flingRunnable == null) {
                        flingRunnable = new FlingRunnable();
                    }
                    // Velocities are negated like the move deltas, so the fling keeps moving the
                    // content the way the finger went. When no axis was locked, as for a tap,
                    // neither branch runs and no fling starts.
                    if (isMovingX) {
                        flingRunnable.start(-initialVelocityX, 0);
                    } else if (isMovingY) {
                        flingRunnable.start(0, -initialVelocity);
                    }
                }
                isMovingX = false;
                isMovingY = false;
                break;
            // Once an axis is locked, only that axis moves until UP or CANCEL. The lock is taken
            // when one axis has moved more than touchSlop since the finger went down and more than
            // the other axis.
            case MotionEvent.ACTION_MOVE:
                // Example with touchSlop 10: down at (100, 100), a move to (105, 103) locks
                // nothing and lastX stays 100; a move to (112, 104) gives dx 12, which beats both
                // 10 and 4, so the content scrolls 12 px and X is locked. Equal horizontal and
                // vertical deltas lock neither axis.
                int x = (int) event.getX();
                int y = (int) event.getY();
                int incrementalDeltaX = x - lastX;
                int incrementalDeltaY = y - lastY;

                if (isMovingX) {
                    // The delta is negated because trackMotionScroll subtracts it from the offset,
                    // so the canvas follows the finger: dragging right by 12 px raises
                    // canvasOffsetX by 12.
                    trackMotionScroll(-incrementalDeltaX, 0, ScrollState.NORMAL);
                } else if (isMovingY) {
                    trackMotionScroll(0, -incrementalDeltaY, ScrollState.NORMAL);
                } else {
                    if (Math.abs(incrementalDeltaX) > touchSlop && Math.abs(incrementalDeltaX) > Math.abs(incrementalDeltaY)) {
                        trackMotionScroll(-incrementalDeltaX, 0, ScrollState.NORMAL);
                        isMovingX = true;
                        isMovingY = false;
                    }
                    if (Math.abs(incrementalDeltaY) > touchSlop && Math.abs(incrementalDeltaY) > Math.abs(incrementalDeltaX)) {
                        trackMotionScroll(0, -incrementalDeltaY, ScrollState.NORMAL);
                        isMovingX = false;
                        isMovingY = true;
                    }
                }
                // Kept at the down point until an axis locks, so a slow drag adds up to touchSlop.
                if (isMovingX || isMovingY) {
                    lastX = x;
                    lastY = y;
                }
        }
        return true;
    }

    /**
     * Moves the canvas by the given distances, one axis at a time, and returns which axes hit an
     * edge. Each distance is capped at one pixel less than the canvas size, and the edge test uses
     * the position before correction. getOffsetX or getOffsetY then pulls the offset back inside
     * bounds and the listener is told. An axis named by lastState is not moved; the other axis
     * still runs its correction and listener call even for a zero distance.
     */
    private ScrollState trackMotionScroll(int distanceX, int distanceY, ScrollState lastState) {

        int offsetX = 0, offsetY = 0;

        boolean isXAtEnd = false, isYAtEnd = false;

        ScrollState currentState = ScrollState.NORMAL;

        if (lastState == ScrollState.X_AT_END) {
            isXAtEnd = true;
        } else {

            if (distanceX < 0) {
                offsetX = Math.max(-(canvasWidth - 1), distanceX);
            } else {
                offsetX = Math.min(canvasWidth - 1, distanceX);
            }

            // Edge test before correction: the left edge would pass right of the view origin, or
            // the right edge would end left of the view's right side. Example with a 1200 px
            // canvas in an 800 px view: offset -390 moved by 20 gives currentR 790, under 800, so
            // X is at its end.
            float current = canvasOffsetX - offsetX;
            float currentR = canvasOffsetX + canvasWidth - offsetX;
            if (current > 0) {
                isXAtEnd = true;
            } else if (currentR < VIEW_WIDTH) {
                isXAtEnd = true;
            }
            // add mOffset
            canvasOffsetX -= offsetX;
            // The correction is applied in the same call as the move, so a drag past an edge is
            // undone at once and the listener sees the corrected offset.
            int correctionX = (int) getOffsetX();
            canvasOffsetX += correctionX;
            onMove(-offsetX + correctionX, 0);
        }

        if (lastState == ScrollState.Y_AT_END) {
            isYAtEnd = true;
        } else {

            if (distanceY < 0) {
                offsetY = Math.max(-(canvasHeight - 1), distanceY);
            } else {
                offsetY = Math.min(canvasHeight - 1, distanceY);
            }

            float current = canvasOffsetY - offsetY;
            float currentR = canvasOffsetY + canvasHeight - offsetY;
            if (current > 0) {
                isYAtEnd = true;
            } else if (currentR < VIEW_HEIGHT) {
                isYAtEnd = true;
            }
            // add mOffset
            canvasOffsetY -= offsetY;
            int correctionY = (int) getOffsetY();
            canvasOffsetY += correctionY;
            onMove(0, -offsetY + correctionY);
        }

        invalidate();
        if (isXAtEnd && isYAtEnd) {
            currentState = ScrollState.ALL_END;
        } else if (isXAtEnd) {
            currentState = ScrollState.X_AT_END;
        } else if (isYAtEnd) {
            currentState = ScrollState.Y_AT_END;
        } else {
            currentState = ScrollState.NORMAL;
        }
        return currentState;
    }

    /**
     * Reports the offsets, already moved by the delta in trackMotionScroll, to the scroll listener.
     */
    private void onMove(int dx, int dy) {

        if (onQuotationScrollListener != null) {
            onQuotationScrollListener.onScrollChange(this, canvasOffsetX, canvasOffsetY);
        }
    }

    /**
     * Returns how far canvasOffsetX must move to get back in bounds, or 0. With a 1200 px canvas,
     * 800 px view and 4 px slack: offset 3 gives 0, offset 10 gives -10 and snaps to 0, and offset
     * -410 leaves the right edge at 790, under 796, so it gives 10 and the right edge lands at
     * 800. A canvas narrower than the view is always pinned to 0.
     */
    private float getOffsetX() {

        float offset = 0;
        float cl = canvasOffsetX;
        float cr = canvasOffsetX + canvasWidth;
        if (cl > OVER_SHOOT_OFFSET) { // 超过阀值 回到原点
            offset = -cl;
        } else if (canvasWidth < VIEW_WIDTH) { // 画布宽度小于显示范围 居左
            offset = -cl;
        } else if (cr < VIEW_WIDTH - OVER_SHOOT_OFFSET) {
            offset = VIEW_WIDTH - cr;
        }
        return offset;
    }

    /**
     * Same rule as getOffsetX for the vertical offset, but with no slack: any positive offset
     * snaps to 0 and the bottom edge is aligned exactly with VIEW_HEIGHT.
     */
    private float getOffsetY() {

        float offset = 0;
        float ct = canvasOffsetY;
        float cf = canvasOffsetY + canvasHeight;
        if (ct > 0) { // 超过阀值 回到阀值
            offset = -ct;
        } else if (canvasHeight < VIEW_HEIGHT) { // 画布高度小于显示范围 居顶
            offset = -ct;
        } else if (cf < VIEW_HEIGHT) {
            offset = VIEW_HEIGHT - cf;
        }
        return offset;
    }

    private boolean isAnimating() {

        return false;
    }

    /**
     * Drives a fling by reposting itself each frame and turning OverScroller positions into deltas
     * for trackMotionScroll; state carries the last edge result from one frame to the next.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller scroller;

        private int lastFlingX;
        private int lastFlingY;
        private ScrollState state;

        public FlingRunnable() {
            OvershootInterpolator interpolator = new OvershootInterpolator();
            scroller = new OverScroller(getContext(), interpolator);
        }

        /**
         * The scroller only runs between 0 and Integer.MAX_VALUE, so a negative velocity starts at
         * Integer.MAX_VALUE to leave room to fall, and a zero or positive one starts at 0. The
         * axis not being flung has velocity 0, starts at 0 and stays there, so it yields no delta.
         */
        public void start(int initialVelocityX, int initialVelocityY) {

            final int initialX = initialVelocityX < 0 ? Integer.MAX_VALUE : 0;
            final int initialY = initialVelocityY < 0 ? Integer.MAX_VALUE : 0;

            lastFlingX = initialX;
            lastFlingY = initialY;

            scroller.fling(initialX, initialY, initialVelocityX, initialVelocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            state = ScrollState.NORMAL;
            post(this);
        }

        /**
         * Only removes queued frames; it does not touch the scroller.
         */
        private void endFling() {

            QuotationListView.this.removeCallbacks(this);
        }

        @Override
        public void run() {

            final OverScroller scroller = this.scroller;

            // computeScrollOffset reports for both axes at once, so this one flag also governs the
            // Y update below.
            boolean moreX = scroller.computeScrollOffset();

            final int currX = scroller.getCurrX();
            // Delta is old minus new position, which trackMotionScroll turns back into an offset
            // change of the same size; e.g. going from 5000 to 4970 moves the content by +30.
            // While the previous position is still the Integer.MAX_VALUE start, the frame adds no
            // movement on that axis.
            int deltaX = (lastFlingX - currX);
            if (lastFlingX == Integer.MAX_VALUE) {
                deltaX = 0;
            }

            final int currY = scroller.getCurrY();
            int deltaY = (lastFlingY - currY);
            if (lastFlingY == Integer.MAX_VALUE) {
                deltaY = 0;
            }

            state = trackMotionScroll(-deltaX, -deltaY, state);

            // When trackMotionScroll reports this axis at its end, its last position stays put and
            // the next frame skips the axis through lastState.
            if (moreX && state != ScrollState.X_AT_END) {
                invalidate();
                lastFlingX = currX;
            }
            if (moreX && state != ScrollState.Y_AT_END) {
                invalidate();
                lastFlingY = currY;
            }

            // One frame is queued at a time.
            if (!moreX || state == ScrollState.X_AT_END && state == ScrollState.Y_AT_END || state == ScrollState.ALL_END) {
                // Stops once the scroller has finished or both axes report an edge through
                // ALL_END.
                endFling();
            } else {
                post(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // VIEW_HEIGHT follows the laid-out height, so vertical clamping uses the size from the
        // latest layout.
        VIEW_HEIGHT = getHeight();
    }
}

/*
 * Draws a three-ball loading animation itself rather than showing an image. While showing, each
 * onDraw works out the ball offsets from the current clock time, paints the three circles and
 * invalidates again, so the view redraws on every frame until it is hidden. show, showModal, hide
 * and hideImmediately switch the isShow and isModalShow flags and the visibility; the modal form
 * sets a do-nothing click listener so the view takes the taps. hide defers hideImmediately by
 * posting hideTask, and both show methods remove that pending task first.
 */
package com.quanetro.exchange.common.widget.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quanetro.exchange.common.util.ConnectUtil;
import com.quanetro.exchange.common.util.ScreenUtil;

/*
 * 自定义的Loading View，三个小球在屏幕中心左右交替运动
 * 本类采用自绘实现
 * */
public class LoadingView extends ImageView {

    /**
     * With 1500 ms the cycle splits into six steps of 250 ms each; each step either moves two
     * balls apart from the centre or brings them back.
     */
    private int ANIM_TIME = 1500;                //动画总时长
    private int ANIM_SINGLE_STEP = ANIM_TIME / 6;    //动画单步时长
    private int ANIM_STEP_1;        //动画步骤1结束时间
    private int ANIM_STEP_2;        //动画步骤2结束时间
    private int ANIM_STEP_3;        //动画步骤3结束时间
    private int ANIM_STEP_4;        //动画步骤4结束时间
    private int ANIM_STEP_5;        //动画步骤5结束时间
    private int ANIM_STEP_6;        //动画步骤6结束时间

    private Paint paint;
    private DrawFilter filter;
    /**
     * Rewritten on every frame by updateOffsetX, then added to VIEW_CENTER_X when drawing.
     */
    private int[] offsetArr = new int[3];        //各个小球偏离中轴的像素
    private int[] colorArr = new int[3];        //各个小球颜色
    /**
     * Ball indices in the order they are painted; the ball painted last covers the others where
     * they overlap.
     */
    private int[] drawIndex = new int[3];    //绘制顺序

    private int VIEW_CENTER_X;                //View的中心X
    private int VIEW_CENTER_Y;                //View的中心Y
    private int CIRCLE_RADIUS;                //小球的半径
    private int PATH_WIDTH;                    //X轴运动路径

    private boolean isModalShow = false;    //是否以模态方式显示
    private boolean isShow = false;            //是否启用动画
    private OnClickListener onClickListener;

    private int offsetY = 0;                //偏移y的量，加在VIEW_CENTER_Y上

    /**
     * Posted by hide with a delay; removed by show and showModal so a later show is not undone.
     */
    private final Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            hideImmediately();
        }
    };

    public LoadingView(Context context) {
        this(context, null);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 模态显示时拦截点击，不做处理
            }
        };
        // Step boundaries are 250, 500, 750, 1000, 1250 and 1500 ms; updateOffsetX picks the step
        // by comparing the time within the cycle against them in order.
        ANIM_STEP_1 = 1 * ANIM_TIME / 6;
        ANIM_STEP_2 = 2 * ANIM_TIME / 6;
        ANIM_STEP_3 = 3 * ANIM_TIME / 6;
        ANIM_STEP_4 = 4 * ANIM_TIME / 6;
        ANIM_STEP_5 = 5 * ANIM_TIME / 6;
        ANIM_STEP_6 = ANIM_TIME;
        colorArr[0] = 0xffe61646;
        colorArr[1] = 0xff3859fa;
        colorArr[2] = 0xff055bfd;
        // The centre is half the screen size, not half the view's own size, so the balls are drawn
        // at those coordinates inside the view.
        VIEW_CENTER_X = ScreenUtil.getScreenWidth(getContext()) / 2;
        VIEW_CENTER_Y = ScreenUtil.getScreenHeight(getContext()) / 2;
        CIRCLE_RADIUS = ScreenUtil.dipToPixel(4);
        PATH_WIDTH = ScreenUtil.dipToPixel(24);
        paint = new Paint();
        // 在不被放大的情况下抗锯齿
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        isShow = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 填充抗锯齿
        canvas.setDrawFilter(filter);
        // When not showing, it returns without calling invalidate, which ends the redraw loop.
        if (!isShow) {
            return;
        }
        updateOffsetX();
        for (int i : drawIndex) {
            paint.setColor(colorArr[i]);
            canvas.drawCircle(VIEW_CENTER_X + offsetArr[i], VIEW_CENTER_Y + offsetY, CIRCLE_RADIUS, paint);
        }
        // Requests the next frame at once; the motion comes from these repeated draws, not from an
        // animator.
        invalidate();
    }

    /**
     * 显示进度条
     */
    public void show() {
        // Without a network connection the call does nothing, so visibility and flags stay as they
        // were.
        if (ConnectUtil.isNetworkAvailable(getContext())) {
            removeCallbacks(hideTask);
            setVisibility(View.VISIBLE);
            isShow = true;
            isModalShow = false;
            // Setting even a null listener turns clickable on, so clickable is reset here to let
            // touches reach the views below.
            setOnClickListener(null);
            setClickable(false);
            postInvalidate();
        }
    }

    public void showModal() {
        removeCallbacks(hideTask);
        setVisibility(View.VISIBLE);
        isShow = true;
        isModalShow = true;
        // Setting a listener makes the view clickable, so it consumes taps over the area it covers
        // while modal.
        setOnClickListener(onClickListener);
        postInvalidate();
    }

    /**
     * 隐藏进度条
     */
    public void hide() {
        // Only a non-finishing Activity gets the delayed hide; a finishing Activity or any other
        // kind of context hides at once.
        if (getContext() instanceof Activity) {
            if (!((Activity) getContext()).isFinishing()) {
                // The hide waits 1000 ms. A show() or showModal() made within that second cancels
                // the pending hide.
                postDelayed(hideTask, 1000);
            } else {
                hideImmediately();
            }
        } else {
            hideImmediately();
        }
    }

    public void hideImmediately() {
        isModalShow = false;
        isShow = false;
        setOnClickListener(null);
        setVisibility(View.GONE);
        postInvalidate();
    }

    public boolean isModalShowing() {
        return isModalShow;
    }

    /**
     * 改变x的偏移量
     */
    private void updateOffsetX() {
        if (offsetArr == null) {
            offsetArr = new int[3];
        }
        //通过当前时间计算完成度
        int t = (int) (System.currentTimeMillis() % ANIM_TIME);
        //小球的位移量
        int offx = (t % ANIM_SINGLE_STEP) * PATH_WIDTH / ANIM_SINGLE_STEP;
        // Steps 1–2 move balls 1 and 2 out and back while ball 0 stays centred, steps 3–4 do the
        // same with balls 0 and 1, and steps 5–6 with balls 0 and 2. Example with PATH_WIDTH 60
        // and t 600: step 3, offx = 100 * 60 / 250 = 24, so ball 0 sits 24 px right, ball 1 sits
        // 24 px left and ball 2 is at the centre.
        if (t < ANIM_STEP_1) {
            offsetArr[0] = 0;
            offsetArr[1] = offx;
            offsetArr[2] = -offx;
            drawIndex[0] = 2;
            drawIndex[1] = 1;
            drawIndex[2] = 0;
        } else if (t < ANIM_STEP_2) {
            offsetArr[0] = 0;
            offsetArr[1] = PATH_WIDTH - offx;
            offsetArr[2] = -PATH_WIDTH + offx;
            drawIndex[0] = 1;
            drawIndex[1] = 0;
            drawIndex[2] = 2;
        } else if (t < ANIM_STEP_3) {
            offsetArr[0] = offx;
            offsetArr[1] = -offx;
            offsetArr[2] = 0;
            drawIndex[0] = 1;
            drawIndex[1] = 0;
            drawIndex[2] = 2;
        } else if (t < ANIM_STEP_4) {
            offsetArr[0] = PATH_WIDTH - offx;
            offsetArr[1] = -PATH_WIDTH + offx;
            offsetArr[2] = 0;
            drawIndex[0] = 0;
            drawIndex[1] = 2;
            drawIndex[2] = 1;
        } else if (t < ANIM_STEP_5) {
            offsetArr[0] = -offx;
            offsetArr[1] = 0;
            offsetArr[2] = offx;
            drawIndex[0] = 0;
            drawIndex[1] = 2;
            drawIndex[2] = 1;
        } else if (t < ANIM_STEP_6) {
            offsetArr[0] = -PATH_WIDTH + offx;
            offsetArr[1] = 0;
            offsetArr[2] = PATH_WIDTH - offx;
            drawIndex[0] = 2;
            drawIndex[1] = 1;
            drawIndex[2] = 0;
        }
    }

    /**
     * Takes effect on the next frame; nothing is invalidated here.
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}

/*
 * Draws a horizontal slider. A background bitmap sits between two arrow slots, with a white centre
 * circle and a green ball whose x position is scaled to a number and reported through
 * EventListener.onRight. Touch handling moves circleX in one of two modes. In DRAG, a press must
 * start inside the centre circle; the ball then follows the finger and springs back on release. In
 * CLICK, a tap snaps the ball to the centre, far right or far left. onMeasure fixes the aspect
 * ratio from the bitmap sizes. onSizeChanged derives the radius, hit region and drawing rects from
 * the final size. Both touch handling and drawing depend on those fields, so they need
 * onSizeChanged to have run.
 */
package com.belririo.androidjnitsocket.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belririo.androidjnitsocket.R;

public class ControlView extends View {
    private static final String TAG = "ControlView";

    private Paint paint = new Paint();
    //摇杆背景
    private Bitmap bg;
    /**
     * Arrow bitmaps, painted only while drawLeft or drawRight is set.
     */
    private Bitmap arrowL;
    private Bitmap arrowR;
    //    控件的宽高
    private int width;
    private int height;
    //    背景的宽高
    private int bgWidth;
    private int bgHeight;
    //    箭头的宽高
    private int arrowWidth;
    private int arrowHeight;
    //    圆心的x坐标
    private int circleX;
    //    圆的半径
    private int radius;
    //    中间圆的范围
    private Region region;

    //    底图矩阵对象
    private Matrix matrix = new Matrix();
    //底图矩形框
    private Rect bgRect;
    //左右箭头矩形框
    private Rect leftArrowRect, rightArrowRect;
    //判断是否滑动的标志变量
    private boolean drag = false;
    /**
     * At most one of drawLeft and drawRight is ever true; every branch that sets one clears the
     * other.
     */
    private boolean drawLeft;
    private boolean drawRight;

    private EventListener controlListener;

    //    操作模式，拖动还是点击
    private Mode mode = Mode.DRAG;

    public void setControlListener(EventListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }


    public ControlView(Context context) {
        super(context);
        init();
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Bitmaps are decoded once per view; onMeasure divides by their sizes.
     */
    private void init() {

        //加载底图
        bg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_bg);
        //加载箭头
        arrowL = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_arrow_left);
        arrowR = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_arrow_right);
        //设置画笔抗锯齿和防抖动
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }


    //重写onMeasure方法，处理控件大小变化的情况
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX, scaleY;
//        以宽度为基准缩放
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            if (widthSpecSize != 0) {
                float scale = widthSpecSize * 1.0f / (bg.getWidth() + 2 * arrowL.getWidth());
                scaleX = scale;
                scaleY = scale;

                bgWidth = bg.getWidth();
                bgHeight = (int) (bg.getHeight() * scaleY);

                arrowWidth = (int) (arrowL.getWidth() * scaleX);
                arrowHeight = (int) (arrowL.getHeight() * scaleY);

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(bgHeight, widthSpecMode);
            }
        } else if (heightSpecMode == MeasureSpec.EXACTLY && heightSpecSize != 0) {
//            以高度为基准缩放
            float scale = heightSpecSize * 1.0f / bg.getHeight();
            scaleX = scale;
            scaleY = scale;

            bgWidth = (int) (bg.getWidth() * scaleX);
            bgHeight = bg.getHeight();

            arrowWidth = (int) (arrowL.getWidth() * scaleX);
            arrowHeight = (int) (arrowL.getHeight() * scaleY);
//            只要设置了一个精确的值，则控件的宽高比已经确定
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(bgWidth + 2 * arrowWidth, widthSpecMode);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize, widthSpecMode);
        }

        // When neither dimension is exact with a nonzero size, neither branch runs, and arrowWidth
        // and arrowHeight keep earlier values, initially 0.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    //    视图大小发生变化的时候的回调
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

//        计算圆心坐标，默认在中心
        circleX = getWidth() / 2;
//        圆的半径大小
        radius = (int) Math.floor(h * 1.0f / 4.5d);
//        圆心区域
        region = new Region(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
//        底图绘制区域
        bgRect = new Rect(arrowWidth, 0, width - arrowWidth, height);
//        左右箭头绘制区域
        leftArrowRect = new Rect(0, (height - arrowHeight) / 2, arrowWidth, (height + arrowHeight) / 2);
        rightArrowRect = new Rect(width - arrowWidth, (height - arrowHeight) / 2, width, (height + arrowHeight) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mode == Mode.DRAG) {
                    if (region.contains((int) event.getX(), (int) event.getY())) {
                        drag = true;
                    }
                } else {
//                    点击模式
                    int x = (int) event.getX();
                    int y = getHeight() / 2;
                    // Keeps the snapped ball clear of the arrow slot by width / 30.
                    int offset = getWidth() / 30;
                    if (region.contains(x, y)) {
                        circleX = getWidth() / 2;
                        drawLeft = false;
                        drawRight = false;
                        if (controlListener != null) {
                            // Value is (circleX - 80) * 100 / (width - 160). For example, width
                            // 560 with the ball at the centre, 280, gives 200 * 100 / 400 = 50. A
                            // ball within 80 px of an edge gives a value below 0 or above 100.
                            int PWM_VAL = (int) (((circleX - 80) * 100.0) / (getWidth() - 80 - 80));
                            controlListener.onRight(this,PWM_VAL);
                        }
                    } else if (x > getWidth() / 2 + radius) {
                        drawLeft = false;
                        drawRight = true;
                        // For example, width 600, arrowWidth 75, radius 40 and offset 20 give
                        // circleX = 600 - 20 - 75 - 40 = 465.
                        circleX = getWidth() - offset - arrowWidth - radius;
                        if (controlListener != null) {
                            int PWM_VAL = (int) (((circleX - 80) * 100.0) / (getWidth() - 80 - 80));
                            controlListener.onRight(this,PWM_VAL);
                        }
                    } else if (x < getWidth() / 2 - radius) {
                        drawLeft = true;
                        drawRight = false;
                        circleX = arrowWidth + radius + offset;
                        if (controlListener != null) {
                            int PWM_VAL = (int) (((circleX - 80) * 100.0) / (getWidth() - 80 - 80));
                            controlListener.onRight(this,PWM_VAL);
                        }
                    }

                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mode == Mode.DRAG) {
                    if (drag) {
//                        按下之后移动的时候才执行
                        int x = (int) event.getX();
                        // Drag mode uses half the click-mode margin, width / 60.
                        int offset = getWidth() / 60;
                        // A finger inside the right arrow slot clamps the ball short of it and
                        // shows the right arrow; the next branch does the same on the left.
                        if (x >= getWidth() - arrowWidth) {
                            drawLeft = false;
                            drawRight = true;
                            circleX = getWidth() - arrowWidth - radius - offset;
                            if (controlListener != null) {
                                int PWM_VAL = (int) (((circleX - 80) * 100.0) / (getWidth() - 80 - 80));
                                controlListener.onRight(this,PWM_VAL);
                            }
                        } else if (x <= arrowWidth) {
                            drawLeft = true;
                            drawRight = false;
                            circleX = arrowWidth + radius + offset;
                            if (controlListener != null) {
                                int PWM_VAL = (int) (((circleX - 80) * 100.0) / (getWidth() - 80 - 80));
                                controlListener.onRight(this,PWM_VAL);
                            }
                        } else {
                            // Between the slots, the ball follows the finger exactly and both
                            // arrows keep their previous state.
                            circleX = (int) event.getX();
                            if (controlListener != null) {
                                int PWM_VAL = (int) (((circleX - 80) * 100.0) / (getWidth() - 80 - 80));
                                controlListener.onRight(this,PWM_VAL);
                            }
                        }
                        invalidate();
                    }
                }
                break;
            }
            // In drag mode, release or a cancelled gesture recentres the ball and reports the
            // centre value. In click mode, the ball stays where the tap put it.
            case MotionEvent.ACTION_CANCEL:
            // Recentres on release in DRAG mode even if no drag started, reporting the centre
            // value (50 when width is 560).
            case MotionEvent.ACTION_UP: {
                if (mode == Mode.DRAG) {
//                    手指离开之后佐标

                    drag = false;
                    drawLeft = false;
                    drawRight = false;
                    circleX = getWidth() / 2;
                    int PWM_VAL = (int) (((circleX - 80) * 100.0) / (getWidth() - 80 - 80));
                    if (controlListener != null) {
                        controlListener.onRight(this,PWM_VAL);
                    }
                    invalidate();
                } else {
                    int x = (int) event.getX();
                    // Click mode only logs on release; the position was already reported on the
                    // press.
                    Log.e(TAG, "onPwmSwitchListener: ACTION_UP：circleX=" + circleX + "    ____   x=" + x + "    ____   getWidth()=" + getWidth());
                }
                break;
            }
        }
        // Returning true for every event keeps delivering the whole gesture to this view, even a
        // DRAG press outside the circle.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        matrix.reset();
        matrix.postScale(bgWidth * 1.0f / bg.getWidth(), bgHeight * 1.0f / bg.getHeight());
        // Adds anti-aliasing and bitmap filtering to every draw, which smooths the bitmaps scaled
        // into bgRect and the arrow rects.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bg, null, bgRect, paint);

//        绘制圆
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Both circles share the radius and the ball is drawn second, so a centred ball covers the
        // white circle.
        canvas.drawCircle(width / 2, height / 2, radius, paint);
//        绘制小球
        paint.setColor(Color.GREEN);
        canvas.drawCircle(circleX, height / 2, radius, paint);

        if (drawLeft)
            canvas.drawBitmap(arrowL, null, leftArrowRect, paint);
        if (drawRight)
            canvas.drawBitmap(arrowR, null, rightArrowRect, paint);
    }

    /**
     * The shown code reports every position change through onRight, passing the scaled value.
     */
    public interface EventListener {
        void onLeft(View v, int switch_status);
        void onRight(View v, int switch_status);
        void onCenter(View v);
    }

    public enum Mode {
        DRAG, CLICK
    }

}

/*
 * Draws a 3×3 grid of circles and turns a finger drag across them into a string of circle indices.
 * Touch events mark circles and append their indices to linedCycles in the order they are entered.
 * onDraw strokes a path through those centres to the finger and rings the touched circles in the
 * highlight or error colour. When the finger lifts, the key goes to the PatternListener and
 * further touches are ignored; after a delay taken from resources, resetDrawStatus clears
 * everything. The grid is built in onLayout, so touches and drawing rely on a layout with non-zero
 * width having happened first.
 */
package com.alritro.apppassword;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternPasswordView extends View {

    /**
     * Nine circles indexed row by row, from 0 at top-left to 8 at bottom-right; null until the
     * first layout with positive width.
     */
    private PatternCycle[] cycles;
    private PatternListener patternListener;

    private int eventX, eventY;//用于存放当前手指所处的坐标
    /**
     * Indices of touched circles in touch order, without repeats; this list is both the drawn path
     * and the key.
     */
    private final List<Integer> linedCycles = new ArrayList<>();

    private Paint paintNormal;
    private Paint paintOnTouch;
    private Paint paintInnerCycle;
    private Paint paintLines;

    /**
     * False from finger-up until resetDrawStatus, while the finished pattern stays on screen;
     * touches in that time go to the default View handling.
     */
    private boolean canContinue = true;
    /**
     * Set by the host after a wrong pattern; it repaints rings, dots and lines in the error
     * colours. It is cleared when the next gesture starts and on reset.
     */
    private boolean mErrorDraw = false;
    /**
     * Makes onPatternTouched fire once per gesture; reset on ACTION_UP and ACTION_CANCEL.
     */
    private boolean mTouchEventConsumed = false;

    // 画外圈未被触摸时的颜色
    public static int OUT_CYCLE_NORMAL = Color.rgb(216, 216, 216);
    // 画外圈被触摸时的颜色
    public static int OUT_CYCLE_ONTOUCH = Color.rgb(91, 148, 251);
    // 画内圈被触摸时的颜色（未触摸时不画内圈）
    public static int INNER_CYCLE_ONTOUCH = Color.rgb(91, 148, 251);
    // 画线的颜色
    public static int LINE_COLOR = Color.argb(255, 212, 224, 245);

    public static int ERROR_COLOR = Color.argb(255, 255, 94, 94);
    public static int ERROR_LINE_COLOR = Color.argb(255, 243, 214, 214);

    public PatternPasswordView(Context context) {
        super(context);
        init();
    }

    public PatternPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as both dimensions, so the view measures square to its width,
        // matching a grid that is built from width alone.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Built only once, so later layouts with a new width keep the first positions.
        if(cycles == null) {
            int width = getWidth();
            int itemWidth = width / 6;
            //将宽度等分成六份，每个圆占两份，圆心位于两份的中间

            if (itemWidth > 0) {
                cycles = new PatternCycle[9];

                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        PatternCycle cycle = new PatternCycle();
                        // The number is the row-major index, which becomes this circle's digit in
                        // the key.
                        cycle.setNum(i * 3 + j);

                        // A width of 600 gives itemWidth 100: centres at 100, 300 and 500 on each
                        // axis, and a radius of 70, which leaves a 60-pixel gap between
                        // neighbouring rings.
                        cycle.setOx(itemWidth * (j * 2 + 1));
                        cycle.setOy(itemWidth * (i * 2 + 1));

                        cycle.setR(itemWidth * 0.7F);

                        cycles[i * 3 + j] = cycle;
                    }
                }
            }
        }
    }

    private void init() {
        paintNormal = new Paint();
        paintNormal.setAntiAlias(true);//抗锯齿
        // Outline paints use a 2 dp stroke, and the connecting line uses 10 dp.
        paintNormal.setStrokeWidth(dp2px(2));
        paintNormal.setStyle(Paint.Style.STROKE);//空心

        paintOnTouch = new Paint();
        paintOnTouch.setAntiAlias(true);//抗锯齿
        paintOnTouch.setStrokeWidth(dp2px(2));
        paintOnTouch.setStyle(Paint.Style.STROKE);

        paintInnerCycle = new Paint();
        paintInnerCycle.setAntiAlias(true);//抗锯齿
        paintInnerCycle.setStyle(Paint.Style.FILL);//填充

        paintLines = new Paint();
        paintLines.setAntiAlias(true);//抗锯齿
        paintLines.setStyle(Paint.Style.STROKE);
        paintLines.setStrokeWidth(dp2px(10));
    }

    public void setErrorDraw(boolean output) {
        mErrorDraw = output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All circles share these paints, so after this loop each paint holds the colour chosen
        // for the last circle in the array (index 8). When mErrorDraw is set, touched rings, dots
        // and lines all take the error colours.
        for (PatternCycle cycle : cycles) {
            if(mErrorDraw) {
                paintOnTouch.setColor(ERROR_COLOR);
                paintInnerCycle.setColor(ERROR_COLOR);
                paintLines.setColor(ERROR_LINE_COLOR);
            } else if (cycle.isOnTouch()) {
                paintOnTouch.setColor(OUT_CYCLE_ONTOUCH);
                paintInnerCycle.setColor(INNER_CYCLE_ONTOUCH);
                paintLines.setColor(LINE_COLOR);
            } else {
                paintNormal.setColor(OUT_CYCLE_NORMAL);
                paintInnerCycle.setColor(INNER_CYCLE_ONTOUCH);
                paintLines.setColor(LINE_COLOR);
            }
        }

        // The line is drawn first so the circles are painted over it.
        drawLine(canvas);

        for (PatternCycle cycle : cycles) {
            if(cycle.isOnTouch()) {
                canvas.drawCircle(cycle.getOx(), cycle.getOy(), cycle.getR(), paintOnTouch);
                drawInnerCycle(cycle, canvas);
            } else {
                canvas.drawCircle(cycle.getOx(), cycle.getOy(), cycle.getR(), paintNormal);
            }
        }
    }

    private void drawLine(Canvas canvas) {
        if(linedCycles.size() > 0) {
            Path path = new Path();//根据linedCycles 画线
            for(int i = 0;i < linedCycles.size();i ++) {
                int position = linedCycles.get(i);
                if(i == 0) {
                    path.moveTo(cycles[position].getOx(), cycles[position].getOy());
                } else {
                    path.lineTo(cycles[position].getOx(), cycles[position].getOy());
                }
            }

            // The last segment follows the finger; after lift it stays at the last touch point
            // until reset sets the coordinates to zero.
            path.lineTo(eventX, eventY);

            canvas.drawPath(path, paintLines);
        }
    }

    private void drawInnerCycle(PatternCycle myCycle, Canvas canvas) {
        // Filled dot at a quarter of the ring radius, for example 17.5 for a radius of 70.
        float radius = myCycle.getR() / 4;
        canvas.drawCircle(myCycle.getOx(), myCycle.getOy(),radius, paintInnerCycle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if(canContinue) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下判断所处的位置
                case MotionEvent.ACTION_MOVE:
                    //每次手势只回调一次触摸事件
                    if (patternListener != null && !mTouchEventConsumed) {
                        // The first DOWN or MOVE of a gesture clears the error colours before the
                        // listener is told.
                        setErrorDraw(false);
                        patternListener.onPatternTouched();
                        mTouchEventConsumed = true;
                    }

                    //点在九点图中的圆圈里的判断
                    eventX = (int) event.getX();
                    eventY = (int) event.getY();
                    for (PatternCycle cycle : cycles) {
                        // Every circle containing the point is marked, but a circle already in the
                        // list is not added again, so each index appears in a key at most once.
                        if(cycle.isPointIn(eventX, eventY)) {
                            cycle.setOnTouch(true);
                            if(!linedCycles.contains(cycle.getNum())) {
                                linedCycles.add(cycle.getNum());
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP://抬起时结束输入，回调结果并重置绘制状态
                    mTouchEventConsumed = false;
                    // Blocks input until the delayed reset, so the shown pattern cannot change
                    // while the host reacts to it.
                    canContinue = false;
                    if (linedCycles.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < linedCycles.size(); i++) {
                            // Indices are single digits, so concatenation is unambiguous: circles
                            // 0, 4 and 8 give "048".
                            sb.append(linedCycles.get(i));
                        }
                        if (null != patternListener && linedCycles.size() != 0) {
                            // 回调OnPatternFinished，传入连接的圆圈序号组成的密码
                            patternListener.OnPatternFinished(sb.toString());
                        }
                        // The reset runs on the UI thread, as drawing and touches do, so they
                        // never see the pattern half cleared.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetDrawStatus();
                            }
                        }, getResources().getInteger(R.integer.password_error_duration));
                    } else {
                        // A lift with no circle touched sends nothing and unblocks input at once.
                        resetDrawStatus();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A gesture taken away (by a parent, for one) reports nothing and resets at once.
                    mTouchEventConsumed = false;
                    resetDrawStatus();
                    break;
            }

            // Redraws after every handled event, including any error state the listener set during
            // OnPatternFinished.
            invalidate();
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    private void resetDrawStatus() {
        // Clears the finger position, marks, path and error flag, then re-enables input.
        eventX = eventY = 0;
        for (PatternCycle cycle : cycles) {
            cycle.setOnTouch(false);
        }
        linedCycles.clear();
        canContinue = true;
        setErrorDraw(false);

        postInvalidate();
    }

    public void setPatternListener(PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    public interface PatternListener {
        /**
         * Receives the key of a finished gesture that touched at least one circle.
         */
        void OnPatternFinished(String key);
        /**
         * Called once per gesture, at its first DOWN or MOVE.
         */
        void onPatternTouched();
    }

    private int dp2px(int dp) {
        Resources r = getResources();
        // Converts dp to pixels and truncates, so 2 dp at density 1.5 gives 3 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }
}

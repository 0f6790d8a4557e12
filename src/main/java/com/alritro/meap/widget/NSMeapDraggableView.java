/*
 * Shows one ImageView holding a bitmap inside this layout and lets the user move the whole view
 * with a finger. The touch listener records the raw screen position on ACTION_DOWN, and on each
 * ACTION_MOVE it shifts the view by the finger's delta through layout(). The new bounds are
 * clamped to the display size read at construction. mLastMoveX/mLastMoveY and isFirstTouch carry
 * the state between touch events.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 可拖动的布局
 * <p>
 * 1.context参数为当前的activity
 * <p>
 * 2.可以调用setDraggable/isDraggable，记录当前view是否可拖动的标志
 * <p>
 * 3.可以调用setDragBitmap设置显示的图片
 * <p>
 * 例:NSMeapDraggableView draggableView = new NSMeapDraggableView(NSMeapWebViewActivity.this);
 * draggableView.setDragBitmap(bitmap);
 * draggableView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
 * addContentView(draggableView, new RelativeLayout.LayoutParams(-1, -1));
 */
public class NSMeapDraggableView extends LinearLayout {

  // 当前设备的宽度
  private int screenWidth;
  // 当前设备的高度
  private int screenHeight;

  private boolean draggable;
  private Bitmap dragBitmap = null;
  /**
   * These hold the last raw touch position and are updated after every move, so each delta is
   * measured from the previous event rather than from the start of the drag.
   */
  private int mLastMoveX = 0, mLastMoveY = 0;
  /**
   * This is true from ACTION_DOWN until the first pass through the move branch, so that pass
   * records a position without moving the view.
   */
  private boolean isFirstTouch = false;
  private ImageView imageView;

  public NSMeapDraggableView(Context context) {
    super(context);
    init(context);
  }

  public NSMeapDraggableView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public boolean isDraggable() {
    return draggable;
  }

  public void setDraggable(boolean draggable) {
    this.draggable = draggable;
  }

  public Bitmap getDragBitmap() {
    return dragBitmap;
  }

  public void setDragBitmap(Bitmap dragBitmap) {
    this.dragBitmap = dragBitmap;
    imageView.setImageBitmap(dragBitmap);
  }

  private void init(Context context) {
    // The display size is read once here and used as the clamp bounds for dragging.
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    screenHeight = dm.heightPixels;
    screenWidth = dm.widthPixels;
    NSMeapLogger.i("screenWidth", "screenWidth :: " + screenWidth);

    imageView = new ImageView(context);

    // 需要指定view的大小
    RelativeLayout.LayoutParams layoutParasm = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // setMargins takes pixels, so the image sits 100 px in from each edge of this layout.
    layoutParasm.setMargins(100, 100, 100, 100);

    addView(imageView, layoutParasm);

    // The listener is attached to this layout, so the v passed to onTouch is the draggable view
    // itself.
    setOnTouchListener(new myOnTouchEvent());
  }

  private class myOnTouchEvent implements OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Raw coordinates are screen-relative, so the deltas stay correct even though the view moves
      // under the finger.
      int x = (int) event.getRawX();
      int y = (int) event.getRawY();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // ACTION_DOWN falls through into the move branch with the flag set, so the start point
          // is stored without any movement.
          isFirstTouch = true;
          // 继续执行ACTION_MOVE分支，记录起始位置
        case MotionEvent.ACTION_MOVE:
          if (isFirstTouch) {
            mLastMoveX = x;
            mLastMoveY = y;
          } else {
            // Example: last x 200 and current x 230 give dx 30, so a left edge at 50 moves to 80
            // and width is kept.
            int dx = x - mLastMoveX;
            int dy = y - mLastMoveY;

            int left = v.getLeft() + dx;
            int top = v.getTop() + dy;
            int right = v.getRight() + dx;
            int bottom = v.getBottom() + dy;
            System.out.println("left:" + left + "top:" + top + "right:" + right
                + "bottom:" + bottom);
            // Each edge clamp pins one side and rebuilds the opposite side from the view size. For
            // example, with screenWidth 1080, width 300 and right 1100, the result is right 1080
            // and left 780.
            if (left < 0) {
              left = 0;
              right = v.getWidth();
            }

            // 向右移动
            if (right > screenWidth) {
              right = screenWidth;
              left = screenWidth - v.getWidth();
            }
            if (top < 0) {
              top = 0;
              bottom = v.getHeight();
            }

            // 向下移动
            if (bottom > screenHeight) {
              bottom = screenHeight;
              top = screenHeight - v.getHeight();
            }
            v.layout(left, top, right, bottom);

            mLastMoveX = x;
            mLastMoveY = y;
          }

          // The flag is cleared after every pass, so later ACTION_MOVE events compute deltas.
          isFirstTouch = false;
          break;
        default:

          break;
      }

      // Consuming every event, including ACTION_DOWN, keeps the following move events coming to
      // this listener.
      return true;
    }

  }

}

/*
 * Base FrameLayout for a displayed page: it routes touches either to a laser-pointer overlay or to
 * scale, rotation and general gesture detectors, and offers empty hooks for editing, signing,
 * annotation and lifecycle that subclasses override. In laser-pointer mode each down or move
 * repositions a small ImageView dot and reports the point, converted by mapPoint, to the
 * IPageControl. Otherwise pinch steps accumulate in mScale, and single taps and long presses are
 * posted as CoreEvent objects on the CoreBusProvider bus. The sign-mode methods only write a stage
 * number to the AnnotationDataMgr singleton, so that stage is not kept per container. Subclasses
 * supply a layout through getLayoutRes, which is called during construction.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.util.Log;

/**
 * <p/>
 * Page Container base view class
 * </p>
 */
public abstract class PageContainer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {

    /**
     * Page shown here; while it is null, laser pointer moves and clears are not reported to the
     * page control.
     */
    protected BinderPage mPage;

    /**
     * Let subclasses stop feeding touches to the scale or rotation detector; both start enabled.
     */
    protected boolean mScaleGestureEnabled = true;
    protected boolean mRotateGestureEnabled = true;

    /**
     * Position of the last confirmed single tap in view coordinates, truncated to whole pixels by
     * dispatchTapEvent.
     */
    protected int mLastSingleTapX;
    protected int mLastSingleTapY;

    /**
     * Accumulated pinch zoom, multiplied by every scale step and never reset in this class; for
     * example factors 1.2 then 0.5 leave it at 0.6.
     */
    protected float mScale = 1.0f;

    /**
     * Active annotation tool, null until set; LaserPointer switches onTouchEvent into overlay
     * mode, and doneEdit resets it to None.
     */
    protected ShapeDrawStyle mShapeDrawStyle;

    /**
     * Recognizes taps, double taps, long presses and scrolls through PageGestureListener; it is
     * fed only while no pinch is in progress.
     */
    protected GestureDetector mGestureDetector;

    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;

    /**
     * Laser dot, created on first show and afterwards only moved or hidden, never removed.
     */
    private ImageView laserPointView;

    /**
     * Layout to inflate into this view, or 0 for none. It is called from the base constructor, so
     * subclass instance fields are not yet initialized when it runs.
     */
    protected abstract int getLayoutRes();

    /**
     * Receives laser pointer moves and clears; while null they are dropped.
     */
    protected IPageControl mPageControl;

    /**
     * Half-size offsets let the dot's centre, not its top-left corner, sit on the touch point.
     */
    private FrameLayout.LayoutParams laserPointParams;
    private float laserPointOffsetX, laserPointOffsetY;

    public PageContainer(Context context) {
        super(context);
        initView();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Always returns true, so this view claims every touch sequence it receives. In laser mode
     * only down and move are handled, up and cancel leave the dot where it is, and no gesture
     * detector sees the events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    showLaserPoint(event.getX(), event.getY());
                    if(mPage != null) {
                        // Raw view coordinates are passed; sendLaserPointerMoved converts them
                        // before reporting.
                        sendLaserPointerMoved(mPage.getId(), event.getX(), event.getY());
                    }
                    break;
            }
        } else  {
            if (mScaleGestureEnabled) {
                scaleDetector.onTouchEvent(event);
            }
            if (mRotateGestureEnabled)
                rotationDetector.onTouchEvent(event);
            detectGeneralGesture(event);
        }
        return true;
    }

    /**
     * Skipped while a pinch is in progress so two-finger zooming does not also fire taps, long
     * presses or scrolls.
     */
    protected void detectGeneralGesture(MotionEvent event) {
        if (!scaleDetector.isInProgress()) {
            Log.d("brad", "detectGeneralGesture: " + event);
            mGestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        mScale *= scaleGestureDetector.getScaleFactor();
        // Returning true tells the detector the factor was used, so the next factor is relative to
        // this event rather than to the gesture start.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
    }

    public void setPrimary(boolean isPrimary) {

    }

    public String getCurrentElementId() {
        return null;
    }

    public void selectElementById(String id) {

    }

    public void resetSuppMatrix() {

    }

    public void invalidateSvgLayer() {

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting defers requestLayout until the current layout pass has finished instead of
        // requesting it from within that pass.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Turns detector callbacks into this container's hooks; scrolls are consumed without any
     * action.
     */
    private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses are forwarded only while the view is long-clickable, which initView
            // turns on.
            if (isLongClickable()) {
                onLongPressed(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed taps arrive only after the double-tap timeout, so the first tap of a
            // double tap is not also reported here.
            dispatchTapEvent(e);
            return true;
        }
    }

    private void dispatchTapEvent(MotionEvent event) {
        // 单击重新设置用户坐标
        mLastSingleTapX = (int) event.getX();
        mLastSingleTapY = (int) event.getY();

        // Posted with code 501 and the raw MotionEvent, the same code onLongPressed uses.
        CoreEvent evt = CoreEvent.obtain(this, 501, event);
        CoreBusProvider.getInstance().post(evt);
    }

    /**
     * Default long-press action posts the same bus event as a tap but, unlike a tap, leaves the
     * stored tap position unchanged; subclasses may override it.
     */
    protected void onLongPressed(MotionEvent e) {
        CoreEvent evt = CoreEvent.obtain(this, 501, e);
        CoreBusProvider.getInstance().post(evt);
    }

    protected void onDoubleTapped() {

    }


    /**
     * ************************************************************************************************
     * Mark
     */

    public boolean isEditing() {
        return false;
    }

    public boolean isScaled() {
        return false;
    }

    public boolean isElementSelected() {
        return false;
    }

    /**
     * ************************************************************************************************
     * Edit mode
     */
    public void startEdit() {

    }

    /**
     * Drops the tool, tells the page control to clear the remote laser pointer and hides the local
     * dot; the save flag is not used in this base version.
     */
    public void doneEdit(boolean save) {
        mShapeDrawStyle = ShapeDrawStyle.None;
        if(mPage != null) {
            sendLaserPointerCleared(mPage.getId());
        }
        hideLaserPoint();
    }

    /**
     * ************************************************************************************************
     * Signature mode
     */
    public void startAssignFields() {
        // Every done method below resets the shared stage to 0, whichever start method set it.
        AnnotationDataMgr.getInstance().setSignStage(1);
    }

    public void doneAssignFields() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startSign(boolean isSignNow) {
        if (isSignNow) {
            AnnotationDataMgr.getInstance().setSignStage(4);
        } else {
            AnnotationDataMgr.getInstance().setSignStage(2);
        }
    }

    public void doneSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(3);

    }

    public void doneBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void addSignField(int fieldType) {

    }


    /**
     * ************************************************************************************************
     * Annotation mode
     */
    public ShapeDrawStyle getAnnotationTool() {
        return mShapeDrawStyle;
    }

    public void setAnnotationTool(ShapeDrawStyle shapeDrawStyle) {
        // Choosing the laser pointer shows the dot at the view centre at once, any other tool
        // hides it; in an 800 by 600 view the dot is centred at 400, 300.
        mShapeDrawStyle = shapeDrawStyle;
        // hide laserpointer layer
        if(shapeDrawStyle != ShapeDrawStyle.LaserPointer) {
            hideLaserPoint();
        } else {
            showLaserPoint(this.getWidth()/2,
                    this.getHeight()/2);
        }

    }

    /**
     * Dot size is 15 dp in pixels: at density 2.0 it is 30 px with a 15 px offset, so a touch at
     * 100, 80 puts its top-left corner at 85, 65.
     */
    private void showLaserPoint(float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        int size = (int)(15*density);

        // Built once; the margins set here are overwritten by the general update below.
        if(laserPointView == null) {
            laserPointView = new ImageView(getContext());
            laserPointView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointView.setImageResource(R.drawable.annotation_laserpointer);
            laserPointParams = new FrameLayout.LayoutParams(size, size);
            laserPointOffsetX = size/2;
            laserPointOffsetY = size/2;
            laserPointParams.leftMargin = (int) (x - laserPointOffsetX);
            laserPointParams.topMargin = (int) (x - laserPointOffsetY);
            addView(laserPointView, laserPointParams);
        }
        // Margins are changed in place and the params re-applied so the parent lays the dot out
        // again; bringToFront keeps it above other children.
        laserPointView.setVisibility(VISIBLE);
        ((FrameLayout.LayoutParams)laserPointView.getLayoutParams()).leftMargin = (int) (x - laserPointOffsetX);
        ((FrameLayout.LayoutParams)laserPointView.getLayoutParams()).topMargin = (int) (y - laserPointOffsetY);
        laserPointView.setLayoutParams(laserPointView.getLayoutParams());
        laserPointView.bringToFront();
        laserPointView.invalidate();
    }

    /**
     * Remote points are converted in place for display before drawing; with the base mapPoint they
     * are used unchanged.
     */
    public void showLaserPointFromServer(float x, float y) {
        float[] p = {x , y};
        mapPoint(p, true);
        showLaserPoint(p[0], p[1]);
    }

    public void clearLaserPointFromServer() {
        hideLaserPoint();
    }

    /**
     * Converts the view point with mapPoint and truncates both coordinates to whole units before
     * reporting.
     */
    private void sendLaserPointerMoved(String id, float x, float y) {
        float[] p = {x , y};
        mapPoint(p, false);
        if (mPageControl != null) {
            mPageControl.onLaserPointerMoved(id, (int) (p[0]), (int) (p[1]));
        }
    }

    private void sendLaserPointerCleared(String id) {
        if (mPageControl != null) {
            mPageControl.onLaserPointerCleared(id);
        }
    }

    /**
     * Does nothing if the dot was never created; GONE also removes it from layout.
     */
    public void hideLaserPoint() {
        if(laserPointView != null) {
            laserPointView.setVisibility(GONE);
            laserPointView.invalidate();
        }
    }

    /**
     * Converts the two-element point in place: true is used for points received for display, false
     * for touch points being reported. The base version leaves the point unchanged, so subclasses
     * whose content is zoomed or offset need to override it.
     */
    protected void mapPoint(float []point, boolean isForDisplay) {
    }

    public void setStrokeWidth(float strokeWidth) {
    }

    public void setColor(int selectedColor) {
    }

    /**
     * ************************************************************************************************
     * Annotation text mode
     */
    public void setPageControl(IPageControl pageControl) {
        this.mPageControl = pageControl;
    }

    public void setTextTagData(TextTagData textTagData) {

    }

    public void doneEditText() {

    }

    /**
     * ************************************************************************************************
     * Annotation Image mode
     */
    public void addImage(String imagePath) {

    }

    public void onSignatureSaved(String path) {

    }

    // 添加语音
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {

    }

    /**
     * ************************************************************************************************
     * Page actions
     */
    public void bringSelectedElementToFront() {

    }

    public void editSelectedElement() {

    }

    public void deleteSelectedElement() {

    }

    public void doneSelectedElement() {

    }

    public void doneSelectedElement(final Interactor.Callback<Void> callback) {

    }

    /**
     * ************************************************************************************************
     * Original Image
     */
    public void showOriginalImage() {

    }


    /**
     * ************************************************************************************************
     * Life Cycle
     */
    public void onCreate(Bundle savedInstanceState) {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * ************************************************************************************************
     * View Initialization
     */
    private void initView() {
        // Uses the superclass setter so no subclass override intervenes; PageGestureListener
        // forwards long presses only while this flag is set.
        super.setLongClickable(true);

        int layoutId = getLayoutRes();
        if (layoutId != 0) {
            // Inflated children are attached directly to this container.
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }

        // Detectors are created last and are assumed non-null by onTouchEvent and
        // detectGeneralGesture.
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        mGestureDetector = new GestureDetector(getContext(), new PageGestureListener());
    }



}

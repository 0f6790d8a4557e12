/*
 * Wires up the views it finds after inflation: click listeners on the title, annotate, undo, redo,
 * close, more-tools and done buttons, checked listeners on the laser toggle and the tool radio
 * group, and one tagged colour swatch for each AnnotationDataMgr colour. Clicks and checks become
 * OnActionPanelListener calls. The annotating flag decides whether the tray or the main toolbar
 * takes the panel's visibility. A handler message with what 1 hides the panel after IDLE_TIMEOUT
 * unless the user is annotating or recording. The pen, the highlighter and the shapes keep their
 * own size and colour, and these are sent again whenever the tool changes.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

import it.sephiroth.android.library.widget.HListView;

/**
 * The page viewer's action panel over the pages: the title bar, the main toolbar (annotate, laser
 * pointer, and what a subclass adds) and, while annotating, the annotation tray in its place: the
 * tools the user keeps active (a tool's button id maps to its ShapeDrawStyle), colours, undo, redo,
 * more tools and done. Left idle, the shown panel hides itself.
 */
public abstract class AbsActionPanel extends RelativeLayout implements View.OnClickListener, ActionPanelView,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Delay in milliseconds from enableIdleHandler scheduling the idle message to the panel
     * hiding; 5000 is 5 s.
     */
    private static final long IDLE_TIMEOUT = 5000;

    /**
     * Filled in onFinishInflate and used both ways: get by button id gives a tool's style, and
     * indexOfValue finds the button for a style.
     */
    public final SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<>();

    protected OnActionPanelListener mOnActionPanelEventListener;
    protected ActionPanelCallback mCallback;
    protected View mMainToolbar;
    protected ToggleButton mBtnLaserPoint;
    /**
     * Only what 1 is ever sent or removed. The check runs again when the message arrives, so
     * annotation or recording that started during the wait keeps the panel shown. Returning true
     * marks the message as handled.
     */
    protected final Handler mIdleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && !annotating && !recStarted) {
                toggleActionPanelState(false);
            }
            return true;
        }
    });

    private final ActionPanelPresenter presenter = new ActionPanelPresenterImpl();
    private View titleBar;
    private TextView titleView;
    private View annotationButton;
    private View annotationTray;
    private RadioGroup toolGroup;
    private View undoButton;
    private View redoButton;
    /**
     * True between switchToAnnotationTray and stopAnnotation; it picks the bar that
     * toggleActionPanelState changes and blocks the idle hide.
     */
    private boolean annotating;
    private boolean recStarted;
    private boolean recPaused;
    /**
     * Stored so that stopAnnotation and toggleActionPanelState restart the timer the way the host
     * last chose.
     */
    private boolean idleEnabled = true;
    /**
     * Set while checkQuietly checks a button, so onCheckedChanged ignores a change the code made
     * itself.
     */
    private boolean quietCheck;
    /**
     * Starts at the pen; changed by user checks, setShapeDrawTool and selectLastActiveTool.
     */
    private int lastToolId = R.id.btn_tool_pen;
    /**
     * Zero until the setDefault setters run, and changed by colour picks. The arrow values serve
     * all four shapes, because isShape groups them.
     */
    private int penSize;
    private int penColor;
    private int highlightSize;
    private int highlightColor;
    private int arrowSize;
    private int arrowColor;

    public AbsActionPanel(Context context) {
        super(context);
    }

    public AbsActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMainToolbar = findViewById(R.id.main_toolbar);
        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView) findViewById(R.id.tv_page_title);
        annotationButton = findViewById(R.id.page_annotation);
        annotationTray = findViewById(R.id.annotation_tray);
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        // Each id must be in the inflated layout, since every lookup here gets setOnClickListener.
        for (View v : new View[]{titleView, annotationButton, undoButton, redoButton, findViewById(R.id.btn_page_close),
                findViewById(R.id.btn_more_tools), findViewById(R.id.btn_done_annotation)}) {
            v.setOnClickListener(this);
        }
        mBtnLaserPoint = (ToggleButton) findViewById(R.id.btn_laser_pointer);
        mBtnLaserPoint.setOnCheckedChangeListener(this);
        toolGroup = (RadioGroup) findViewById(R.id.rg_annotation_tools);
        toolGroup.setOnCheckedChangeListener(this);
        // Both buttons start disabled; only setUndoEnabled and setRedoEnabled change them.
        setUndoEnabled(false);
        setRedoEnabled(false);

        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_pen, ShapeDrawStyle.Points);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_highlight, ShapeDrawStyle.Highlight);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_arrow, ShapeDrawStyle.ArrowLine);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_line, ShapeDrawStyle.Line);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_rect, ShapeDrawStyle.Rect);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_ellipse, ShapeDrawStyle.Ellipse);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_text, ShapeDrawStyle.Text);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_tool_eraser, ShapeDrawStyle.Eraser);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.btn_laser_pointer, ShapeDrawStyle.LaserPointer);

        ViewGroup colorBar = (ViewGroup) findViewById(R.id.color_bar);
        // 32 dp converted to pixels and truncated; for example, density 2.0 gives 64-pixel
        // swatches and density 1.5 gives 48.
        int side = (int) (32 * getResources().getDisplayMetrics().density);
        for (int color : AnnotationDataMgr.COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // The Integer tag marks the view as a swatch; onClick tests the tag before any id.
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            colorBar.addView(swatch, new ViewGroup.MarginLayoutParams(side, side));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with onViewDestroy and cleanup in onDetachedFromWindow, so each attach sets the
        // presenter up again.
        presenter.initialize(getContext());
        presenter.onViewCreate(this);
        if (mCallback != null) {
            // Registers the host again with the shared undo manager, because the last detach set
            // its callback to null.
            UndoRedoManager.getInstance().setCallback(mCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.onViewDestroy();
        presenter.cleanup();
        // Drops a pending idle hide so it can't run after detach.
        mIdleHandler.removeMessages(1);
        UndoRedoManager.getInstance().setCallback(null);
        super.onDetachedFromWindow();
    }

    public void setOnActionPanelEventListener(OnActionPanelListener listener) {
        mOnActionPanelEventListener = listener;
    }

    /**
     * The host, which also hears from the undo manager whether undo and redo can be done, while the
     * panel is on screen.
     */
    public void setCallback(ActionPanelCallback callback) {
        mCallback = callback;
        // Registered at once, even before attach, and cleared again on detach.
        UndoRedoManager.getInstance().setCallback(callback);
    }

    public void setDefaultPenSize(int size) {
        penSize = size;
    }

    public void setDefaultPenColor(int color) {
        penColor = color;
    }

    public void setDefaultHighlightSize(int size) {
        highlightSize = size;
    }

    public void setDefaultHighlightColor(int color) {
        highlightColor = color;
    }

    public void setDefaultArrowSize(int size) {
        arrowSize = size;
    }

    public void setDefaultArrowColor(int color) {
        arrowColor = color;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The order matters: swatches, annotate and done work with no listener; the remaining
        // buttons do nothing until a listener is set.
        if (v.getTag() instanceof Integer) {
            pickColor((Integer) v.getTag());
        } else if (id == R.id.page_annotation) {
            annotationButtonPressed();
        } else if (id == R.id.btn_done_annotation) {
            stopAnnotation();
        } else if (mOnActionPanelEventListener == null) {
            return;
        } else if (id == R.id.btn_undo) {
            mOnActionPanelEventListener.undo(v);
        } else if (id == R.id.btn_redo) {
            mOnActionPanelEventListener.redo(v);
        } else if (id == R.id.btn_more_tools) {
            mOnActionPanelEventListener.onMoreToolsClick(v);
        } else if (id == R.id.tv_page_title) {
            mOnActionPanelEventListener.onTitleBarClick(v);
        } else if (id == R.id.btn_page_close) {
            mOnActionPanelEventListener.onPageCloseClick(v);
        }
    }

    /**
     * A web note opens its editor; any other page switches to the tray with the last tool.
     */
    protected void annotationButtonPressed() {
        if (mOnActionPanelEventListener == null) {
            return;
        }
        // onPageAnnotationClick is sent in both cases; a web note then gets onWebPageEditStarted
        // and the tray never opens.
        mOnActionPanelEventListener.onPageAnnotationClick();
        if (mOnActionPanelEventListener.isWebNote()) {
            mOnActionPanelEventListener.onWebPageEditStarted();
            return;
        }
        switchToAnnotationTray();
        selectLastActiveTool();
    }

    /**
     * Starts annotating with the tool used last, or the tray's first tool when that one is no
     * longer offered.
     */
    public void selectLastActiveTool() {
        View last = toolGroup.findViewById(lastToolId);
        // If the last tool's button is missing or hidden, the loop walks the children from index 0
        // and takes the first visible one. For example, with a hidden pen first and a visible
        // highlighter second, the highlighter is picked. If every button is hidden, the method
        // returns with no tool checked and no listener call.
        for (int i = 0; last == null || last.getVisibility() != VISIBLE; i++) {
            if (i == toolGroup.getChildCount()) {
                return;
            }
            last = toolGroup.getChildAt(i);
        }
        lastToolId = last.getId();
        // Checked quietly so that onCheckedChanged doesn't also send onAnnotationToolSelected;
        // onAnnotationStarted is sent instead.
        checkQuietly(lastToolId);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationStarted(lastToolId);
            // Stays inside the null guard because applyToolDefaults calls the listener without
            // checking it.
            applyToolDefaults(lastToolId);
        }
    }

    public void switchToAnnotationTray() {
        annotating = true;
        // No idle hide while annotating; stopAnnotation starts the timer again.
        mIdleHandler.removeMessages(1);
        mMainToolbar.setVisibility(GONE);
        annotationTray.setVisibility(VISIBLE);
        onMainToolbarVisibilityChanged();
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationToolsShow(true);
        }
    }

    public void stopAnnotation() {
        if (!annotating) {
            return;
        }
        annotating = false;
        annotationTray.setVisibility(GONE);
        // The toolbar takes the title bar's visibility, so a panel that was hidden while
        // annotating stays hidden.
        mMainToolbar.setVisibility(titleBar.getVisibility());
        onMainToolbarVisibilityChanged();
        enableIdleHandler(idleEnabled);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationToolsShow(false);
            mOnActionPanelEventListener.onAnnotationStopped();
        }
    }

    /**
     * True when the current page may be annotated, that is the annotate button shows.
     */
    public boolean isAnnotationBarShown() {
        return annotationButton.getVisibility() == VISIBLE;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup reports -1 when its check is cleared; quiet checks come from code and are not
        // sent on.
        if (quietCheck || checkedId == -1) {
            return;
        }
        lastToolId = checkedId;
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationToolSelected(checkedId);
            applyToolDefaults(checkedId);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onLaserPointerClick(buttonView, isChecked);
        }
    }

    /**
     * The page changed its tool itself: the tray shows it, and tells nobody.
     */
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        // indexOfValue compares by identity, which is enough for enum constants. A style with no
        // entry, or an id not found in toolGroup, leaves the selection as it was.
        int index = mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(shapeDrawStyle);
        if (index >= 0 && toolGroup.findViewById(mAnnotationBtnIdShapeDrawStyleMap.keyAt(index)) != null) {
            lastToolId = mAnnotationBtnIdShapeDrawStyleMap.keyAt(index);
            checkQuietly(lastToolId);
        }
    }

    @Override
    public void setActiveTools(List<ToolEntry> entries) {
        // Every child of toolGroup needs an entry in the map. A button shows only if its style's
        // ordinal equals some entry's id, so reordering ShapeDrawStyle changes which buttons show.
        for (int i = 0; i < toolGroup.getChildCount(); i++) {
            View button = toolGroup.getChildAt(i);
            boolean active = false;
            for (ToolEntry entry : entries) {
                active |= mAnnotationBtnIdShapeDrawStyleMap.get(button.getId()).ordinal() == entry.getId();
            }
            button.setVisibility(active ? VISIBLE : GONE);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
    }

    public void setPageTitle(String title) {
        titleView.setText(title);
    }

    public void showPageAnnotationButton(boolean bShownPagePen, boolean bSwitchToLaserPointerButton) {
        annotationButton.setVisibility(bShownPagePen ? VISIBLE : GONE);
        mBtnLaserPoint.setVisibility(bSwitchToLaserPointerButton ? VISIBLE : GONE);
    }

    public boolean isActionPanelShown() {
        // The title bar stands for the shown state; it is the one bar that toggleActionPanelState
        // always sets.
        return titleBar.getVisibility() == VISIBLE;
    }

    public void showActionPanel() {
        toggleActionPanelState(true);
    }

    public void onSingleTap() {
        toggleActionPanelState(!isActionPanelShown());
    }

    /**
     * Shows or hides the title bar with the main toolbar, or the tray while annotating.
     */
    public void toggleActionPanelState(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        titleBar.setVisibility(visibility);
        (annotating ? annotationTray : mMainToolbar).setVisibility(visibility);
        onMainToolbarVisibilityChanged();
        // Hiding the panel also ends the timer, because enableIdleHandler only sends the message
        // again while the panel shows.
        enableIdleHandler(idleEnabled);
    }

    /**
     * While enabled, the shown panel hides itself after a while without use.
     */
    public void enableIdleHandler(boolean enable) {
        idleEnabled = enable;
        // The pending message is removed first, so repeated calls restart the count instead of
        // adding more messages.
        mIdleHandler.removeMessages(1);
        if (enable && isActionPanelShown()) {
            mIdleHandler.sendEmptyMessageDelayed(1, IDLE_TIMEOUT);
        }
    }

    /**
     * Hook for subclasses, called after each change to which bar shows.
     */
    protected void onMainToolbarVisibilityChanged() {
    }

    /**
     * The strip of page thumbnails over the toolbar; nothing in this version gives it an adapter.
     */
    public HListView getPageThumbListView() {
        return (HListView) findViewById(R.id.page_thumb_list);
    }

    protected void resetThumbnailListView() {
        getPageThumbListView().setVisibility(GONE);
    }

    public boolean isRecStarted() {
        return recStarted;
    }

    public boolean isRecPause() {
        return recPaused;
    }

    public void onRecStarted() {
        recStarted = true;
        recPaused = false;
        // Recording blocks the idle hide, and onRecStopped doesn't start the timer again; the next
        // toggle or enableIdleHandler call does.
        mIdleHandler.removeMessages(1);
    }

    public void onRecStopped() {
        recStarted = false;
        recPaused = false;
    }

    public void onRecPaused() {
        // A paused recording still counts as started, so the idle hide stays blocked.
        recPaused = true;
    }

    public void onRecResumed() {
        recPaused = false;
    }

    private void checkQuietly(int id) {
        quietCheck = true;
        toolGroup.check(id);
        quietCheck = false;
    }

    private void pickColor(int color) {
        // The colour goes to the last tool's slot. Text, eraser and laser keep no colour, but the
        // pick still reaches the listener.
        ShapeDrawStyle tool = mAnnotationBtnIdShapeDrawStyleMap.get(lastToolId);
        if (tool == ShapeDrawStyle.Points) {
            penColor = color;
        } else if (tool == ShapeDrawStyle.Highlight) {
            highlightColor = color;
        } else if (isShape(tool)) {
            arrowColor = color;
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onColorPicked(color);
        }
    }

    /**
     * The pen, the highlighter and the shapes (arrow, line, rectangle, ellipse) each draw with
     * their own size and colour.
     */
    private void applyToolDefaults(int id) {
        // Tools outside these three groups send nothing, so the listener keeps the colour and size
        // it had.
        ShapeDrawStyle tool = mAnnotationBtnIdShapeDrawStyleMap.get(id);
        if (tool == ShapeDrawStyle.Points) {
            mOnActionPanelEventListener.onColorPicked(penColor);
            mOnActionPanelEventListener.onStrokeSizeChanged(id, penSize);
        } else if (tool == ShapeDrawStyle.Highlight) {
            mOnActionPanelEventListener.onColorPicked(highlightColor);
            mOnActionPanelEventListener.onStrokeSizeChanged(id, highlightSize);
        } else if (isShape(tool)) {
            mOnActionPanelEventListener.onColorPicked(arrowColor);
            mOnActionPanelEventListener.onStrokeSizeChanged(id, arrowSize);
        }
    }

    private static boolean isShape(ShapeDrawStyle tool) {
        return tool == ShapeDrawStyle.ArrowLine || tool == ShapeDrawStyle.Line || tool == ShapeDrawStyle.Rect
                || tool == ShapeDrawStyle.Ellipse;
    }
}

/*
 * Pages through binder entries with a ViewPager whose CorePagerAdapter holds the list and whose
 * presenter supplies it. The presenter is bound on attach, cleaned up and dropped on detach, and
 * the pager listens on the core event bus only while attached, forwarding tap, video and audio
 * events to a container listener. Every data change from the presenter triggers a full reload
 * through a callback that refreshes the adapter and reports either an empty pager or the current
 * page. Touch interception leaves gestures to the page while editing or zoomed. Otherwise it
 * claims gestures that start near a screen edge, or that drift horizontally beyond the touch slop
 * on swipable pages.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

public class BinderPager extends ViewPager implements CorePagerView {

    private static final String logTag = BinderPager.class.getSimpleName();

    public interface OnPageContainerListener {
        public void onSingleTapConfirmed(MotionEvent event);

        public void onPlayVideo(String videoUrl, String fileName);

        public void onPlayAudio(String audioUrl);
    }

    /**
     * Created in init, and again on attach after a detach. It is null while detached, and every
     * method that uses it checks for that.
     */
    protected CorePagerPresenter mPresenter;

    private OnCorePagerListener corePagerListener;

    private OnPageContainerListener containerListener;

    /** whether the current page change was triggered by code */
    private boolean pageChangedByCode = true;

    /**
     * Position of the last ACTION_DOWN that got past the interception guards, reset to 0,0 on
     * ACTION_UP; the move test measures horizontal travel from it.
     */
    private Point touchDownPoint = new Point();

    /**
     * When false, onInterceptTouchEvent never intercepts and leaves all touches to the page.
     */
    private boolean pageSwitchEnabled = true;

    /**
     * Starts as a width in dp and is turned into pixels by init. rightEdge is then the screen
     * width in pixels minus that margin, so together they bound a middle band of the screen.
     */
    private int leftEdge = 25;
    private int rightEdge = 0;

    public BinderPager(Context context) {
        super(context);
        init(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnCorePagerListener(OnCorePagerListener corePagerListener) {
        this.corePagerListener = corePagerListener;
    }

    public void setOnPageContainerListener(OnPageContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    protected void registerCoreBusEvent() {
        CoreBusProvider.getInstance().register(this);
    }

    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mPresenter is set to null on detach, so a new one is created when the pager is
        // attached again.
        if (null == mPresenter) {
            initPresenter();
        }
        if (null != mPresenter) {
            // Only a CorePagerVO tag initializes the presenter, and it is applied before
            // onViewCreate so the presenter has its data when it first sees the view.
            Object tag = getTag();
            if (tag instanceof CorePagerVO) {
                mPresenter.initialize((CorePagerVO) tag);
            }
            mPresenter.onViewCreate(this);
        }
        registerCoreBusEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != mPresenter) {
            // Cleanup runs before onViewDestroy, and the bus registration made in
            // onAttachedToWindow is dropped before the superclass detaches.
            mPresenter.cleanup();
            mPresenter.onViewDestroy();
            mPresenter = null;
        }
        unregisterCoreBusEvent();

        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        Map<String, String> map = null;
        int id = event.getId();
        // Event 501 carries a MotionEvent, 502 a map with url and fileName keys, and 503 an audio
        // address string. Other ids, and any event arriving while no container listener is set,
        // are ignored.
        switch (id) {
            case 501:
                if (null != containerListener) {
                    containerListener.onSingleTapConfirmed((MotionEvent) event.obj);
                }
                break;
            case 502:
                if (null != containerListener) {
                    map = (Map) event.obj;
                    containerListener.onPlayVideo(map.get("url"), map.get("fileName"));
                }
                break;
            case 503:
                if (null != containerListener) {
                    containerListener.onPlayAudio((String) event.obj);
                }
                break;
        }
    }

    /**
     * True after a setCurrentItem call that set it, and false once a touch down passes the
     * interception guards.
     */
    public boolean isPageChangedByCode() {
        return pageChangedByCode;
    }

    public void resetPageChangedByCodeFlag() {
        this.pageChangedByCode = false;
    }

    public void setPageSwitchEnabled(boolean enabled) {
        this.pageSwitchEnabled = enabled;
    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void setListItems(List<EntityBase> pages) {
        Log.d(logTag, "setListItems pages=" + pages);
        // Does nothing when no adapter is set; the adapter itself keeps its old list when pages is
        // null.
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            adapter.reload(pages);
        }
    }

    @Override
    public void jumpTo(EntityBase page) {
        Log.d(logTag, "jumpTo page=" + page);
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            // A page not in the adapter falls back to position 0. The true argument marks the
            // change as made by code; it does not ask for a smooth scroll.
            int position = adapter.getPagePosition(page);
            if (position == -1) position = 0;
            setCurrentItem(position, true);
            // The listener is told about page 0 directly, which also covers the case where the
            // pager already showed it.
            if (position == 0 && corePagerListener != null) {
                corePagerListener.notifyPageSelected(0);
            }
        }
    }

    @Override
    public <T> void notifyItemsDeleted(List<T> pages) {
        // Every change notification, whatever the list holds, rebuilds the whole page list through
        // reload.
        reload();
    }

    @Override
    public <T> void notifyItemsCreated(List<T> pages) {
        reload();
    }

    @Override
    public <T> void notifyItemsUpdated(List<T> pages) {
        reload();
    }

    @Override
    public void notifyItemsOrderUpdated() {
        reload();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getAdapter().getCount() == 0) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
            }
        }

        // If ViewPager throws IllegalArgumentException, the exception is printed and the event
        // counts as consumed.
        boolean consumed = true;
        try {
            consumed = super.onTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return consumed;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean consumed = false;
        // Returning false here leaves the whole gesture to the page when there is no primary
        // fragment, switching is off, or the page is being edited or is zoomed.
        if (getPrimaryFragment() == null || !pageSwitchEnabled ||
                getPrimaryFragment().isEditing() || getPrimaryFragment().isScaled())
            return consumed;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Each accepted touch down marks the coming page change as user-driven.
            resetPageChangedByCodeFlag();
            touchDownPoint.x = (int) e.getX();
            touchDownPoint.y = (int) e.getY();

            // Example: on a 1080 px wide screen at densityDpi 320, init makes leftEdge 50 and
            // rightEdge 1030. A down at x 30 or x 1040 is intercepted at once and the pager takes
            // the gesture, while a down at x 500 goes on to ViewPager's own check.
            if (touchDownPoint.x < leftEdge || touchDownPoint.x > rightEdge) {
                consumed = true;
                return consumed;
            }
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            touchDownPoint.x = 0;
            touchDownPoint.y = 0;
        }
        // If down and move
        if (e.getAction() == MotionEvent.ACTION_MOVE &&
                isSwipable() && e.getPointerCount() == 1) {
            // Only horizontal travel counts. With a slop of 16 px, a move from x 300 to x 318
            // gives 18 and is intercepted, whatever the vertical change.
            int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            Point curpoint = new Point((int) e.getX(), (int) e.getY());
            // Horizontal distance from the touch-down point.
            int diff = Math.abs(curpoint.x - touchDownPoint.x);
            consumed = (diff >= mTouchSlop);
        } else {
            // Downs in the middle band, ups, multi-finger moves and moves on unswipable pages go
            // to ViewPager. Exceptions it throws are printed, and the event is then not
            // intercepted.
            try {
                consumed = super.onInterceptTouchEvent(e);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
        return consumed;
    }

    /**
     * Web pages (types 20 and 60) and map pages (type 90) are never swipable. Other pages are
     * swipable unless the primary fragment is zoomed, and with no adapter the answer is true.
     */
    protected boolean isSwipable() {
        boolean isSwipable = true;
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        int curpos = super.getCurrentItem();
        if (adapter != null) {
            EntityBase entity = (EntityBase) adapter.getPage(curpos);
            if (isWebPage(entity) || isMapPage(entity)) {
                return false;
            }

            PageFragment fragment = (PageFragment) adapter.getPrimaryItem();
            if (fragment != null) {
                isSwipable = !fragment.isScaled();
            }
        }
        return isSwipable;
    }

    /**
     * Null when no adapter is set or the adapter has no primary item yet.
     */
    protected PageFragment getPrimaryFragment() {
        Log.d(logTag, "getPrimaryFragment ");
        PageFragment fragment = null;
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            fragment = (PageFragment) adapter.getPrimaryItem();
        }
        return fragment;
    }

    /**
     * Asks the primary fragment whether the event's point lies in its center area; false with no
     * adapter or fragment.
     */
    protected boolean isTouchPageCenter(MotionEvent event) {
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            PageFragment fragment = (PageFragment) adapter.getPrimaryItem();
            if (fragment != null) {
                return fragment.isInCenter((int) event.getX(), (int) event.getY());
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrentItem(int item) {
        Log.d(logTag, "setCurrentItem position=" + item);
        // The one-argument form always flags the change as made by code.
        pageChangedByCode = true;
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean changedByCode) {
        Log.d(logTag, "setCurrentItem position=" + item + " changedByCode=" + changedByCode);
        pageChangedByCode = changedByCode;
        super.setCurrentItem(item);
    }

    protected void init(Context context) {
        Log.d(logTag, "init(context) ");
        // getScreenWidthInDp and dip2px round-trip the width, so screenWidthInPx is the display
        // width in pixels give or take rounding. leftEdge is overwritten in place with its pixel
        // value.
        int screenWidth = getScreenWidthInDp(context);
        int screenWidthInPx = dip2px(context, screenWidth);
        leftEdge = dip2px(context, leftEdge);
        this.rightEdge = screenWidthInPx - leftEdge;
        // A presenter exists from construction, so the first attach uses this one.
        initPresenter();
    }

    protected void initPresenter() {
        mPresenter = new CorePagerPresenterImpl();
    }

    protected int getScreenWidthInDp(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float density = getScreenDensity(context);
        // Divides densityDpi by 160 to get the scale, so 1080 px at 320 dpi gives 2.0 and 540 dp.
        float densityDpi = density / 160f;
        return (int) (width / densityDpi);
    }

    protected int getScreenDensity(Context context) {
        // Returns densityDpi, not the scale factor, and 0 for a null context.
        return null == context ? 0 : context.getResources().getDisplayMetrics().densityDpi;
    }

    protected int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to nearest: 25 dp at scale 2.0 gives 50.5, stored as
        // 50.
        return (int) (dpValue * scale + 0.5f);
    }

    protected boolean isWebPage(EntityBase page) {
        if (page instanceof BinderPage) {
            int type = ((BinderPage) page).getType();
            return type == 20 || type == 60;
        }
        return false;
    }


    protected boolean isMapPage(EntityBase page) {
        return (page instanceof BinderPage && ((BinderPage) page).getType() == 90);
    }

    /**
     * Entries that are whole files rather than pages count as unknown.
     */
    protected boolean isUnknownPage(EntityBase page) {
        return page instanceof BinderFile;
    }

    protected void reload() {
        if (null != mPresenter) {
            // Results arrive through the callback; with no presenter, as while detached, nothing
            // happens.
            mPresenter.reload(new Interactor.Callback() {

                @Override
                public void onCompleted(Object response) {
                    handleReloadResult((List<EntityBase>) response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "reload(), errorCode={}, message={}", errorCode, message);
                }

                // A null result leaves the adapter's old list in place but still reports an empty
                // pager. Otherwise the listener gets the current index after the adapter reloads.
                public void handleReloadResult(List<EntityBase> response) {
                    setListItems(response);
                    if (null != corePagerListener) {
                        if (null == response || response.isEmpty()) {
                            corePagerListener.notifyPagerEmpty();
                        } else {
                            corePagerListener.notifyPageSelected(getCurrentItem());
                        }
                    }
                }

            });
        }
    }

    public void dimBackground(boolean bDim) {
        // Requires a primary fragment, so it should only be called once the adapter has shown a
        // page.
        getPrimaryFragment().dimBackground(bDim);
    }

    /**
     * Disables the presenter's automatic reload.
     */
    public void disableAutoReload() {
        // Has no effect while detached, since there is no presenter then.
        if (null != mPresenter) {
            mPresenter.disableAutoReload();
        }
    }
}

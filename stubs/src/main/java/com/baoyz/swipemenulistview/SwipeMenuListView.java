// Stands in for SwipeMenuListView: a ListView whose rows show their menu buttons when swiped left (swipe right or tap elsewhere hides them).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Unlike the library, the menu never follows the finger or slides in: on release a left swipe
 * shows the buttons at once beside the narrowed item view, and there is no setSwipeDirection or
 * swipe listener.
 */
public class SwipeMenuListView extends ListView {

    /** position is the row's adapter position, index the tapped item; returning true closes the menu. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mSwiping = false;
    private boolean mDecided = false;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private int mOpenPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private MenuRow rowAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void openMenu(int position) {
        closeMenu();
        MenuRow row = rowAt(position);
        if (row != null && row.open()) {
            mOpenPosition = position;
        }
    }

    private void closeMenu() {
        if (mOpenPosition != INVALID_POSITION) {
            MenuRow row = rowAt(mOpenPosition);
            if (row != null) {
                row.close();
            }
            mOpenPosition = INVALID_POSITION;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mDecided = false;
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mOpenPosition != INVALID_POSITION && mDownPosition != mOpenPosition) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDecided && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDecided = true;
                    if (mMenuCreator != null && mDownPosition != INVALID_POSITION
                            && Math.abs(dx) > Math.abs(dy) * 2 && (dx < 0 || mDownPosition == mOpenPosition)) {
                        mSwiping = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Any leftward swipe past the touch slop opens the menu on release, however
                    // short, while the library opens it only past half the menu's width or on a
                    // fling.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx < 0) {
                        openMenu(mDownPosition);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the caller's item view, followed by its menu buttons while the menu is open. */
    private class MenuRow extends LinearLayout {
        final FrameLayout content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        boolean menuCreated;
        int adapterPosition;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            content = new FrameLayout(context);
            addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            menu = new SwipeMenu(context);
        }

        View getItemView() {
            return content.getChildCount() > 0 ? content.getChildAt(0) : null;
        }

        void setItemView(View view) {
            if (getItemView() != view) {
                content.removeAllViews();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                content.addView(view);
            }
        }

        /** Builds the buttons from the menu's items and shows them; false if the menu is empty. */
        boolean open() {
            // The creator runs once per row view, when that row first opens, whereas the library
            // calls it when the row view is made.
            if (!menuCreated && mMenuCreator != null) {
                mMenuCreator.create(menu);
                menuCreated = true;
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            if (items.isEmpty()) {
                return false;
            }
            menuView.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(button(items.get(i), i));
            }
            menuView.setVisibility(VISIBLE);
            return true;
        }

        void close() {
            menuView.setVisibility(GONE);
        }

        private View button(SwipeMenuItem item, final int index) {
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setLayoutParams(new LayoutParams(item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.addView(title);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning true closes the menu here, the reverse of the library, where false
                    // closes it and true keeps it open; a null listener also closes it.
                    if (mOnMenuItemClickListener == null
                            || mOnMenuItemClickListener.onMenuItemClick(adapterPosition, menu, index)) {
                        closeMenu();
                    }
                }
            });
            return button;
        }
    }

    /** Wraps the caller's adapter so each of its item views sits in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setItemView(adapter.getView(position, row.getItemView(), parent));
            row.adapterPosition = position;
            row.menu.setViewType(adapter.getItemViewType(position));
            if (position + getHeaderViewsCount() != mOpenPosition) {
                row.close();
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}

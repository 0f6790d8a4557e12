/*
 * Supplies one PageFragment per entry of a list of binder entities to a ViewPager, with
 * FragmentStatePagerAdapter saving and restoring fragment state. reload swaps the whole list and
 * asks the pager to rebuild, and getItemPosition then keeps only fragments whose page still sits
 * at the index they were made for. setPrimaryItem tracks the visible fragment, moves the
 * visibility hint and primary flag to it, shows the action panel for web and location pages, and
 * tells a listener. The page control must be set before the pager asks for fragments or a web or
 * location page becomes primary.
 */
package com.belrazo.binder.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager adapter, which provides the pages to the view pager widget.
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {

    private static final String logTag = CorePagerAdapter.class.getSimpleName();
    /**
     * The fragment last passed to setPrimaryItem, compared by identity to detect a change.
     */
    private Fragment primaryFragment;

    public static interface OnPrimaryItemChangedListener {
        public void onPrimaryItemChanged();
    }

    /**
     * The pages to present in the pager.
     */
    protected List<EntityBase> mPagesList = new ArrayList<EntityBase>();

    /**
     * Handed to each fragment when it is created, and again when it becomes primary.
     */
    protected IPageControl mPageControl;

    private OnPrimaryItemChangedListener primaryItemListener;

    public CorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public OnPrimaryItemChangedListener getOnPrimaryItemChangedListener() {
        return primaryItemListener;
    }

    public void setOnPrimaryItemChangedListener(
            OnPrimaryItemChangedListener onPrimaryItemChangedListener) {
        this.primaryItemListener = onPrimaryItemChangedListener;
    }
    /**
     * reload the all pages.
     *
     * @param pages all pages
     */
    public void reload(List<EntityBase> pages) {
        Log.d(logTag, "reload allPages=" + pages);
        // A null list is logged and ignored, leaving the current pages shown.
        if (pages == null) {
            Log.e(logTag, "reload(), no pages");
        } else {
            mPagesList.clear();
            mPagesList.addAll(pages);
            super.notifyDataSetChanged();
        }
    }

    /**
     * get the all pages.
     *
     * @return pages
     */
    public List<EntityBase> getPages() {
        // Returns the adapter's own list, so changes made through it alter what the adapter
        // reports without a notifyDataSetChanged call.
        return mPagesList;
    }

    /**
     * get the page by position.
     *
     * @param position
     * @return the page by the position
     */
    public EntityBase getPage(int position) {
        // Any index outside 0 to size minus 1 gives null rather than an exception.
        if (mPagesList != null && mPagesList.size() > position && position >= 0)
            return mPagesList.get(position);
        return null;
    }

    /**
     * get the position by the page.
     *
     * @return if it does not exist in adapter, return -1, otherwise return the
     * page's position.
     */
    public int getPagePosition(EntityBase page) {
        Log.d(logTag, "getPagePosition page=" + page);
        if (page == null) {
            return -1;
        }

        // Equality decides the match and the first equal entry wins, so a duplicate page reports
        // its earliest index.
        synchronized (mPagesList) {
            if (mPagesList != null) {
                for (int i = 0; i < mPagesList.size(); i++) {
                    EntityBase item = mPagesList.get(i);
                    if (item != null && item.equals(page)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * get the page's number, it's a sequential number within its file.
     *
     * @param page the page
     * @return -1 if the page is null, otherwise the page's number (at least 1)
     */
    public int getPageNumber(EntityBase page) {
        if (page == null) {
            return -1;
        }

        // Example: with [A1, B1, B2, B3] and page B3, B's first page is at index 1 and the loop
        // counts B1, B2 and B3 for a number of 3. A page that is not a BinderPage, has no file, or
        // whose file's first page is not in the list gets 1. If the page never appears after the
        // front page, the count runs to the end of the list.
        int number = 0;
        if (page instanceof BinderPage) {
            BinderFile binderFile = ((BinderPage) page).getFile();
            if (binderFile != null) {
                // the file's first page
                BinderPage frontPage = binderFile.getFirstPage();
                synchronized (mPagesList) {
                    // getPagePosition locks the same list; Java locks are reentrant, so nesting
                    // the lock here does not block.
                    int frontIndex = getPagePosition(frontPage);
                    if (frontIndex != -1) {
                        for (int i = frontIndex; i < mPagesList.size(); i++) {
                            number++;
                            EntityBase item = mPagesList.get(i);
                            if (item != null && item.equals(page)) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return Math.max(number, 1);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment item;
        EntityBase page = getPage(position);
        // A position without a page gets an empty placeholder Fragment, so the pager still has
        // something to show.
        if (page == null) {
            Log.e(logTag, "getItem(), no page at {}", position);
            item = new Fragment();
        } else {
            item = PageFragment.newInstance(page, position);
            ((PageFragment) item).setPageControl(mPageControl);
        }
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        if (mPagesList != null && object instanceof PageFragment) {
            PageFragment f = (PageFragment) object;
            EntityBase page = f.getPage();
            if (page != null) {
                int newPosition = mPagesList.indexOf(page);
                int oldPosition = f.getPagePosition();
                // Example: a fragment built for position 2 whose page now sits at index 1 gets
                // POSITION_NONE and is rebuilt. Placeholders, and fragments whose page left the
                // list, get POSITION_NONE as well.
                if (newPosition != -1 && oldPosition == newPosition) {
                    return POSITION_UNCHANGED;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPagesList == null ? 0 : mPagesList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this repeatedly, and the identity check limits the work to real changes.
        if(object != null) {
            Fragment newFragment = (Fragment)object;
            if(newFragment != primaryFragment) {
                if(primaryFragment != null) {
                    // The old primary fragment loses its visibility hint and primary flag before
                    // the new one gains them, so only one fragment is primary at a time.
                    primaryFragment.setUserVisibleHint(false);
                    if (primaryFragment instanceof PageFragment) {
                        ((PageFragment) primaryFragment).setPrimary(false);
                    }
                }

                if(newFragment != null) {
                    newFragment.setUserVisibleHint(true);
                }

                primaryFragment = newFragment;
                if(primaryFragment instanceof PageFragment) {
                    PageFragment page = (PageFragment)primaryFragment;
                    page.setPageControl(mPageControl);
                    // mPageControl must be set before a web or location page becomes primary,
                    // since it is called here without a null check.
                    if (page.isWebPage() || page.isLocationPage()) {
                        mPageControl.showActionPanel();
                    }

                    ((PageFragment) primaryFragment).setPrimary(true);
                }

                if (null != primaryItemListener) {
                    primaryItemListener.onPrimaryItemChanged();
                }
            }
        }


    }

    public Fragment getPrimaryItem() {
        return primaryFragment;
    }

    public void setPageControl(IPageControl pageControl) {
        mPageControl = pageControl;
    }
}

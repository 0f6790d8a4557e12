/*
 * Reads the binder, the opened page or file and the folder from the fragment's arguments in
 * onCreate. In onCreateView it inflates the subclass's layout and builds a pager adapter, then
 * wires both together, so onCreate must run first because the pager's tag carries those values.
 * Subclasses hook in through onDataSetChanged, showActionPanel, getRetainedChildFragmentManager
 * and the empty listener methods. runWhenShown and onPageSelected share whenShown: an action waits
 * there until the pager has a current page, then is posted once and cleared. Editing mode stops
 * swiping between pages.
 */
package com.belrazo.binder.ui.pageview;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.OnCorePagerListener;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;

import org.parceler.Parcels;

/**
 * The base of the page viewer: it reads the binder and the opened page or file from its
 * arguments, and holds the pager of the binder's pages and its adapter. The layout of the
 * subclass holds the pager (id pager).
 */
public abstract class AbsPagerFragment extends MXFragment implements OnCorePagerListener,
        BinderPager.OnPageContainerListener, ViewPager.OnPageChangeListener {

    /** Arguments: the binder (a BinderObjectVO), the page or file (a BinderPageVO or BinderFileVO), the folder. */
    public static final String ARG_BINDER = "BinderObjectVO";
    /**
     * Holds a wrapped BinderPageVO or BinderFileVO; any other value, or none, leaves mOpenedPage
     * null.
     */
    public static final String ARG_ENTITY = "entity";
    public static final String ARG_FOLDER = "BinderFolderVO";

    /**
     * Stays null when the binder argument is missing or empty, and hasWritePermission then returns
     * false.
     */
    protected BinderObject mBinder;
    /**
     * A BinderPage, a BinderFile, or the signature file built when the file's sign flag is set.
     */
    protected EntityBase mOpenedPage;
    protected BinderFolder mOpenedFolder;
    /**
     * The pager and adapter exist only after onCreateView, so the public getters below check them
     * for null first.
     */
    protected BinderPager mPager;
    protected CorePagerAdapter mPagerAdapter;

    /**
     * The last value given to onEditMode, kept even when there was no pager to update.
     */
    private boolean editingMode;
    /**
     * At most one pending action; a new call to runWhenShown replaces it, and onPageSelected
     * clears it when it posts it.
     */
    private Runnable whenShown;

    /**
     * The layout must contain a BinderPager with id pager, because onCreateView casts that view
     * and calls it at once.
     */
    protected abstract int getLayoutResId();

    /**
     * Called from the adapter's observer each time the adapter reports a change; empty here.
     */
    protected void onDataSetChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            BinderObjectVO binderVO = Parcels.unwrap(args.getParcelable(ARG_BINDER));
            if (binderVO != null) {
                mBinder = binderVO.toBinderObject();
            }
            Object entity = Parcels.unwrap(args.getParcelable(ARG_ENTITY));
            if (entity instanceof BinderPageVO) {
                mOpenedPage = ((BinderPageVO) entity).toBinderPage();
            } else if (entity instanceof BinderFileVO) {
                BinderFileVO fileVO = (BinderFileVO) entity;
                // The sign flag is set by PagerActivity.getStartIntent when the entity was a
                // SignatureFile, so the same subtype is rebuilt here.
                mOpenedPage = fileVO.isSignFile() ? fileVO.toSignatureFile() : fileVO.toBinderFile();
            }
            BinderFolderVO folderVO = Parcels.unwrap(args.getParcelable(ARG_FOLDER));
            if (folderVO != null) {
                mOpenedFolder = folderVO.toBinderFolder();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the field kept by MXFragment.
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        mPager = (BinderPager) mRootView.findViewById(R.id.pager);
        // Goes through the overridable hook, so a subclass can choose the manager that owns the
        // page fragments.
        mPagerAdapter = new CorePagerAdapter(getRetainedChildFragmentManager());
        // Pages call showActionPanel on this control, which forwards to this fragment's
        // overridable method.
        mPagerAdapter.setPageControl(new IPageControl() {
            @Override
            public void showActionPanel() {
                AbsPagerFragment.this.showActionPanel();
            }
        });
        mPagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataSetChanged();
            }
        });
        // The pager's presenter reads what to open from the tag when the pager is attached.
        mPager.setTag(new CorePagerVO(mBinder, mOpenedFolder, mOpenedPage));
        mPager.setOnCorePagerListener(this);
        mPager.setOnPageContainerListener(this);
        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(mPagerAdapter);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Unhooks this fragment so the destroyed view no longer calls back into it; mPager itself
        // stays set.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(this);
            mPager.setOnCorePagerListener(null);
            mPager.setOnPageContainerListener(null);
        }
        super.onDestroyView();
    }

    protected FragmentManager getRetainedChildFragmentManager() {
        return getChildFragmentManager();
    }

    public void showActionPanel() {
    }

    /**
     * Gives -1 while there is no pager, before onCreateView or without a layout.
     */
    public int getCurrentItem() {
        return mPager != null ? mPager.getCurrentItem() : -1;
    }

    public void setCurrentItem(int position) {
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }

    public EntityBase getCurrentPage() {
        // Asks the adapter for the entity at the pager's current position; null until the view is
        // built.
        return mPagerAdapter != null && mPager != null ? mPagerAdapter.getPage(mPager.getCurrentItem()) : null;
    }

    public PageFragment getPrimaryFragment() {
        // The adapter's primary item, or null when there is none or it is not a PageFragment.
        Fragment f = mPagerAdapter != null ? mPagerAdapter.getPrimaryItem() : null;
        return f instanceof PageFragment ? (PageFragment) f : null;
    }

    public int getPagePosition(EntityBase entity) {
        return mPagerAdapter != null ? mPagerAdapter.getPagePosition(entity) : -1;
    }

    public BinderFile getFile(EntityBase entity) {
        // For a page, gives the file that owns it; for a file, the file itself; for anything else,
        // including null, null.
        if (entity instanceof BinderPage) {
            return ((BinderPage) entity).getFile();
        }
        return entity instanceof BinderFile ? (BinderFile) entity : null;
    }

    public boolean hasWritePermission() {
        return mBinder != null && mBinder.canWrite();
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    /**
     * While the page is edited (annotated or signed) a swipe does not switch pages.
     */
    public void onEditMode(boolean editing) {
        editingMode = editing;
        if (mPager != null) {
            mPager.setPageSwitchEnabled(!editing);
        }
    }

    /**
     * Ends the selection of an element on the shown page, and with it the element's menu.
     */
    public void hideSelectContextMenu() {
        PageFragment page = getPrimaryFragment();
        if (page != null && page.isElementSelected()) {
            page.doneSelectedElement();
        }
    }

    @Override
    public void notifyPageSelected(int position) {
        // Routed through onPageSelected so that a pending whenShown action also runs when a page
        // is reported this way.
        onPageSelected(position);
    }

    /**
     * Runs the action once a page shows (after the page's own selection work), at once if one does.
     */
    public void runWhenShown(Runnable action) {
        // When called before the view exists, as PagerActivity does right after adding the
        // fragment, getCurrentPage is null and the action waits for a page selection.
        whenShown = action;
        if (getCurrentPage() != null) {
            onPageSelected(getCurrentItem());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The field is cleared before posting, so a second selection cannot run the same action
        // again. The post runs it only after the current selection callback has returned.
        final Runnable action = whenShown;
        if (action != null && mPager != null && getCurrentPage() != null) {
            whenShown = null;
            mPager.post(action);
        }
    }

    /**
     * These empty listener methods are defaults that subclasses override as needed.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent event) {
    }

    @Override
    public void onPlayVideo(String videoUrl, String fileName) {
    }

    @Override
    public void onPlayAudio(String audioUrl) {
    }
}

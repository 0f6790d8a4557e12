/*
 * Hosts a shared meet page. The object id and page id set on it become a BinderPage, and that
 * page's PageFragment replaces whatever sits in this fragment's own frame. The page is shown when
 * the view is created, and again whenever the page id changes while attached. The listener hears
 * of each page shown and of the view's creation and destruction, and annotation edits are ended
 * only when the presenter flag is set.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageFragment;

/**
 * Shows the page shared in a meet: the page's own fragment inside, the presenter's right to edit
 * it, and the sharing events for its listener.
 */
public class SharingPageFragment extends Fragment {
    /**
     * Id given to the programmatic frame, so the child fragment manager can place the page
     * fragment in it and find it there again.
     */
    private static final int CONTAINER_ID = 0x7f0f0f01;

    private String objectId;
    private String sharingPageId;
    private boolean fileShare;
    private boolean presenter;
    private OnSharingViewEventListener listener;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSharingPageId(String pageId) {
        this.sharingPageId = pageId;
        // While attached, the page is shown at once; before that it waits for onViewCreated. Set
        // the object id first, since that setter never redraws.
        if (isAdded()) {
            showPage();
        }
    }

    public void setIsFileShare(boolean fileShare) {
        this.fileShare = fileShare;
    }

    public void setPresenter(boolean presenter) {
        this.presenter = presenter;
    }

    public void setOnSharingUIEventListener(OnSharingViewEventListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout resource: a bare frame with the fixed id serves as the page's container.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(CONTAINER_ID);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showPage();
        if (listener != null) {
            listener.onSharingFragmentCreated(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onSharingFragmentDestroyed(this);
        }
        super.onDestroyView();
    }

    private void showPage() {
        // Both ids are needed; until then nothing is shown and the listener isn't told.
        if (sharingPageId == null || objectId == null) {
            return;
        }
        BinderPage page = new BinderPage();
        page.setObjectId(objectId);
        page.setId(sharingPageId);
        // replace keeps one page fragment in the container. Allowing state loss lets a page change
        // made after the state is saved still go through, though that change isn't kept if the
        // state is restored.
        getChildFragmentManager().beginTransaction()
                .replace(CONTAINER_ID, PageFragment.newInstance(page, 0))
                .commitAllowingStateLoss();
        if (listener != null) {
            listener.onPageSelected(page);
        }
    }

    public PageFragment getPrimaryFragment() {
        // Null when not attached; otherwise whatever fragment sits in the container, which only
        // showPage fills.
        return isAdded() ? (PageFragment) getChildFragmentManager().findFragmentById(CONTAINER_ID) : null;
    }

    /**
     * Ends the presenter's annotation on the page.
     */
    public void doneAnnotation() {
        PageFragment page = getPrimaryFragment();
        // Only the presenter may end an edit; for anyone else, and with no page shown, this does
        // nothing.
        if (page != null && presenter) {
            page.doneEdit(true);
        }
    }

    /**
     * The laser pointer is drawn by the page view; the page fragment here has none.
     */
    public void moveLaserPointerTo(BinderPage page, long x, long y) {
    }

    public void clearLaserPointer(BinderPage page) {
    }
}

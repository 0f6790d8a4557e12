/*
 * Connects DocumentFragment's view fields and two click handlers to views in the inflated layout,
 * and undoes all of it on unbind. The constructor looks each view up by id under source and
 * assigns it to the target. It fails with an exception naming the field if a required view is
 * absent or of the wrong type. Clicks on the search and back views are routed to target.doSearch
 * and target.simulateBack. Both clickable views are kept so that unbind can remove their
 * listeners.
 */
package com.alritro.nest.document.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.document.view.DocumentTabLayout;
import com.alritro.nest.document.view.SwipeDisabledViewPager;
import com.alritro.rmad.R;

public class DocumentFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind is detected.
   */
  private DocumentFragment target;

  private View searchClickView;

  private View backClickView;

  @UiThread
  public DocumentFragment_ViewBinding(final DocumentFragment target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", RelativeLayout.class);
    target.mSortViewPublic = Utils.findRequiredViewAsType(source, R.id.document_sort_public, "field 'mSortViewPublic'", ImageView.class);
    target.mSortViewPersonal = Utils.findRequiredViewAsType(source, R.id.document_sort_personal, "field 'mSortViewPersonal'", ImageView.class);
    View view;
    // Looked up once without a type check so the same view can both fill mSearchView and receive
    // the click listener.
    view = Utils.findRequiredView(source, R.id.document_search, "field 'mSearchView' and method 'doSearch'");
    target.mSearchView = Utils.castView(view, R.id.document_search, "field 'mSearchView'", ImageView.class);
    searchClickView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // previous one, so a double tap does not run doSearch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSearch();
      }
    });
    target.mMoreView = Utils.findRequiredViewAsType(source, R.id.document_more, "field 'mMoreView'", ImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.document_view_pager, "field 'mViewPager'", SwipeDisabledViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.document_tabs, "field 'mTabLayout'", DocumentTabLayout.class);
    target.mNoNetworkView = Utils.findRequiredViewAsType(source, R.id.setting_hint_view, "field 'mNoNetworkView'", TextView.class);
    target.mFolderInfo = Utils.findRequiredViewAsType(source, R.id.folder_info, "field 'mFolderInfo'", LinearLayout.class);
    target.mFolderName = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'mFolderName'", TextView.class);
    // The back button has no field on the target; only this reference is kept, so that its
    // listener can be removed later.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'simulateBack'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.simulateBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mSortViewPublic = null;
    target.mSortViewPersonal = null;
    target.mSearchView = null;
    target.mMoreView = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mNoNetworkView = null;
    target.mFolderInfo = null;
    target.mFolderName = null;

    // Listeners are removed so the views stop holding the anonymous listeners, which reference the
    // target fragment.
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}

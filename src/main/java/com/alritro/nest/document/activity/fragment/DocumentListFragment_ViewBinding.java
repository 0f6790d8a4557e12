/*
 * Assigns DocumentListFragment's breadcrumb, empty-state, list and pull-to-refresh view fields
 * from the inflated layout, and clears them again on unbind. Each lookup requires the view to
 * exist with the given type; otherwise an exception naming the field is thrown. No listeners are
 * attached here.
 */
package com.alritro.nest.document.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class DocumentListFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind.
   */
  private DocumentListFragment target;

  @UiThread
  public DocumentListFragment_ViewBinding(DocumentListFragment target, View source) {
    this.target = target;

    target.mBreadcrumbView = Utils.findRequiredViewAsType(source, R.id.breadcrumb_navigation, "field 'mBreadcrumbView'", LinearLayout.class);
    target.mBreadcrumbScrollbar = Utils.findRequiredViewAsType(source, R.id.breadcrumb_navigation_scrollbar, "field 'mBreadcrumbScrollbar'", HorizontalScrollView.class);
    target.mBreadcrumbSubfolder = Utils.findRequiredViewAsType(source, R.id.breadcrumb_navigation_subfolder, "field 'mBreadcrumbSubfolder'", LinearLayout.class);
    target.mEmptyDocument = Utils.findRequiredViewAsType(source, R.id.no_document, "field 'mEmptyDocument'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.document_list, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.document_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentListFragment target = this.target;
    // Calling unbind twice throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no views, and any later use of these fields sees null.
    target.mBreadcrumbView = null;
    target.mBreadcrumbScrollbar = null;
    target.mBreadcrumbSubfolder = null;
    target.mEmptyDocument = null;
    target.mListView = null;
    target.mRefreshLayout = null;
  }
}

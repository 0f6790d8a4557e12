/*
 * Wires the app detail screen's views into an AppDetailActivity's fields and sends clicks on the
 * download button to its handleStateButtonClick method. The constructor looks up each view by id
 * under the given root. unbind later nulls those fields and detaches the click listener. The
 * activity's layout must be set before a binding is built, and each binding may be unbound only
 * once.
 */
package com.alritro.nest.market.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.market.view.AppStoreTabLayout;
import com.alritro.nest.market.view.DownloadStateButton;
import com.alritro.rmad.R;

public class AppDetailActivity_ViewBinding implements Unbinder {
  private AppDetailActivity target;

  /**
   * Keeps the download button itself so that unbind can still remove its listener after target has
   * been cleared.
   */
  private View stateButtonView;

  @UiThread
  public AppDetailActivity_ViewBinding(AppDetailActivity target) {
    // Searches from the window's decor view, so every id must be in the activity's content and
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppDetailActivity_ViewBinding(final AppDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field when the id is absent or the view
    // is not of the expected class, so a layout mismatch fails here instead of leaving a null
    // field.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.app_detail_tabs, "field 'mTabLayout'", AppStoreTabLayout.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.detail_app_icon, "field 'mIcon'", ImageView.class);
    target.mAppName = Utils.findRequiredViewAsType(source, R.id.detail_app_name, "field 'mAppName'", TextView.class);
    target.mAppType = Utils.findRequiredViewAsType(source, R.id.detail_app_type, "field 'mAppType'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.detail_app_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.detail_rating_bar, "field 'mRatingBar'", RatingBar.class);
    target.mRatingScore = Utils.findRequiredViewAsType(source, R.id.detail_rating_score, "field 'mRatingScore'", TextView.class);
    // The button is found once as a plain View, then cast for the field and also kept for its
    // listener. The description names both the field and the method so either shows in error
    // messages.
    view = Utils.findRequiredView(source, R.id.detail_app_download_button, "field 'mStateButton' and method 'handleStateButtonClick'");
    target.mStateButton = Utils.castView(view, R.id.detail_app_download_button, "field 'mStateButton'", DownloadStateButton.class);
    stateButtonView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks before it calls the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleStateButtonClick();
      }
    });
    target.mDownloadSize = Utils.findRequiredViewAsType(source, R.id.detail_app_download_size, "field 'mDownloadSize'", TextView.class);
    target.mDetailView = Utils.findRequiredViewAsType(source, R.id.app_detail_view, "field 'mDetailView'", LinearLayout.class);
    target.mFailView = Utils.findRequiredViewAsType(source, R.id.detail_fail_view, "field 'mFailView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppDetailActivity target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
    target.mIcon = null;
    target.mAppName = null;
    target.mAppType = null;
    target.mProgressBar = null;
    target.mRatingBar = null;
    target.mRatingScore = null;
    target.mStateButton = null;
    target.mDownloadSize = null;
    target.mDetailView = null;
    target.mFailView = null;

    stateButtonView.setOnClickListener(null);
    stateButtonView = null;
  }
}

/*
 * Wires an AppStoreAdapter.AppBeanViewHolder to the views inside its row. The constructor looks up
 * each bound view in the given source view and stores it on the holder's fields. It also attaches
 * debounced click listeners to two of those views, which call the holder's handler methods. unbind
 * reverses this by nulling the holder's fields and detaching both listeners, and it may run only
 * once per binding.
 */
package com.alritro.nest.market.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.market.view.DownloadProgressStateButton;
import com.alritro.nest.view.ArrowTextView;
import com.alritro.rmad.R;

public class AppStoreAdapter$AppBeanViewHolder_ViewBinding implements Unbinder {
  private AppStoreAdapter.AppBeanViewHolder target;

  /**
   * Kept after construction only so unbind can remove the click listener from the info view; the
   * field below plays the same role for the download button.
   */
  private View view2131821075;

  private View view2131821073;

  @UiThread
  public AppStoreAdapter$AppBeanViewHolder_ViewBinding(final AppStoreAdapter.AppBeanViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view is of another type,
    // putting the quoted description in the message, so a layout without these ids fails as soon
    // as the holder is built.
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.versionAndSize = Utils.findRequiredViewAsType(source, R.id.version_and_size, "field 'versionAndSize'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.infoAll = Utils.findRequiredViewAsType(source, R.id.info_all, "field 'infoAll'", TextView.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.info, "field 'info' and method 'onInfoArrowClicked'");
    target.info = Utils.castView(view, com.alritro.rmad.R.id.info, "field 'info'", ArrowTextView.class);
    view2131821075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoArrowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_download_button, "field 'button' and method 'downloadButtonClicked'");
    target.button = Utils.castView(view, R.id.app_download_button, "field 'button'", DownloadProgressStateButton.class);
    view2131821073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadButtonClicked();
      }
    });
    target.infoLayout = Utils.findRequiredView(source, R.id.info_layout, "field 'infoLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AppStoreAdapter.AppBeanViewHolder target = this.target;
    // A second unbind call finds target already null and throws rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.name = null;
    target.versionAndSize = null;
    target.date = null;
    target.infoAll = null;
    target.info = null;
    target.button = null;
    target.infoLayout = null;

    view2131821075.setOnClickListener(null);
    view2131821075 = null;
    view2131821073.setOnClickListener(null);
    view2131821073 = null;
  }
}

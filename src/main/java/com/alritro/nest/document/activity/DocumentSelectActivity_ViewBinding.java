/*
 * Binds DocumentSelectActivity's annotated fields to views found by id in a source view, and sends
 * clicks on the count layout to displayDocumentSelectDialog. unbind clears those fields, removes
 * the click listener, and throws if called a second time.
 */
package com.alritro.nest.document.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.meap.R;
import com.alritro.nest.view.TitleView;

public class DocumentSelectActivity_ViewBinding implements Unbinder {
  private DocumentSelectActivity target;

  /**
   * Holds the count layout so unbind can remove the click listener it set.
   */
  private View view2131820829;

  @UiThread
  public DocumentSelectActivity_ViewBinding(DocumentSelectActivity target) {
    // With no source given, lookups start from the window's decor view, so setContentView must
    // have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocumentSelectActivity_ViewBinding(final DocumentSelectActivity target, View source) {
    this.target = target;

    View view;
    // The title id comes from com.alritro.meap.R, the others from com.alritro.rmad.R. Every lookup is
    // required and throws if the view is missing.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.document_count_layout, "field 'mCountLayout' and method 'displayDocumentSelectDialog'");
    target.mCountLayout = Utils.castView(view, com.alritro.rmad.R.id.document_count_layout, "field 'mCountLayout'", LinearLayout.class);
    view2131820829 = view;
    // The debouncing listener ignores taps that follow too quickly, so one fast double tap opens
    // only one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.displayDocumentSelectDialog();
      }
    });
    target.mCountView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.document_count_view, "field 'mCountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentSelectActivity target = this.target;
    // Clearing target first makes any later unbind call fail instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mCountLayout = null;
    target.mCountView = null;

    view2131820829.setOnClickListener(null);
    view2131820829 = null;
  }
}

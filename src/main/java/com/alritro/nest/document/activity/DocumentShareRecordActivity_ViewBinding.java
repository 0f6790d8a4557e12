/*
 * Fills DocumentShareRecordActivity's title, empty view and list fields by id from a source view.
 * unbind sets them back to null and throws if the bindings were already cleared.
 */
package com.alritro.nest.document.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class DocumentShareRecordActivity_ViewBinding implements Unbinder {
  private DocumentShareRecordActivity target;

  @UiThread
  public DocumentShareRecordActivity_ViewBinding(DocumentShareRecordActivity target) {
    // Uses the window's decor view as the source, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocumentShareRecordActivity_ViewBinding(DocumentShareRecordActivity target, View source) {
    this.target = target;

    // Each lookup is required and throws if the id is missing or the view has another type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.document_share_empty, "field 'mEmptyView'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.list_document_share_user, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentShareRecordActivity target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mListView = null;
  }
}

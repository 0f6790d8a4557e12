/*
 * Assigns ImageMessageDetailFragment's title and multi-column list from views under the given
 * root, and unbind nulls both fields, throwing on a second call.
 */
package com.alritro.nest.message.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.meap.widget.gallery.waterfall.MultiColumnListView;
import com.alritro.rmad.R;

public class ImageMessageDetailFragment_ViewBinding implements Unbinder {
  private ImageMessageDetailFragment target;

  @UiThread
  public ImageMessageDetailFragment_ViewBinding(ImageMessageDetailFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.image_msg_title, "field 'mTitle'", TextView.class);
    // The required lookups throw, naming the field, when an id is missing or its view has the
    // wrong type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", MultiColumnListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageMessageDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mListView = null;
  }
}

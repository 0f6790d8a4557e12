/*
 * Butter Knife view binding for TextMessageDetailFragment. The constructor looks up four required
 * views in the source view and assigns them to the fragment's fields. unbind later clears those
 * fields and the target reference.
 */
package com.alritro.nest.message.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class TextMessageDetailFragment_ViewBinding implements Unbinder {
  private TextMessageDetailFragment target;

  @UiThread
  public TextMessageDetailFragment_ViewBinding(TextMessageDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type, so
    // the layout must contain all four ids.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.msg_detail_icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.msg_detail_title, "field 'mTitle'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.msg_detail_time, "field 'mTime'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.msg_detail_content, "field 'mContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextMessageDetailFragment target = this.target;
    // The target is cleared on the first unbind, so a second call always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTitle = null;
    target.mTime = null;
    target.mContent = null;
  }
}

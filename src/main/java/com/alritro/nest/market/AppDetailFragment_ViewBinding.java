/*
 * Binds AppDetailFragment's annotated view fields to the inflated layout. Each view is looked up
 * by id and cast, and a missing or mistyped view throws during binding. unbind nulls every field
 * and throws if it is called again.
 */
package com.alritro.nest.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.nest.market.view.ExpandableView;
import com.alritro.rmad.R;

public class AppDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings have already
   * been released.
   */
  private AppDetailFragment target;

  @UiThread
  public AppDetailFragment_ViewBinding(AppDetailFragment target, View source) {
    this.target = target;

    // updateView writes to these fields without null checks, so it relies on them being bound.
    target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.detail_preview_view, "field 'mPreviewLayout'", LinearLayout.class);
    target.mUpdateInfo = Utils.findRequiredViewAsType(source, R.id.detail_update_info, "field 'mUpdateInfo'", LinearLayout.class);
    target.mExpandableView = Utils.findRequiredViewAsType(source, R.id.detail_expandable_view, "field 'mExpandableView'", ExpandableView.class);
    target.mAbstract = Utils.findRequiredViewAsType(source, R.id.detail_content_abstract, "field 'mAbstract'", LinearLayout.class);
    target.mAbstractContent = Utils.findRequiredViewAsType(source, R.id.detail_abstract_content, "field 'mAbstractContent'", TextView.class);
    target.mDeveloper = Utils.findRequiredViewAsType(source, R.id.detail_app_developer, "field 'mDeveloper'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.detail_app_type, "field 'mType'", TextView.class);
    target.mUpdateTime = Utils.findRequiredViewAsType(source, R.id.detail_app_update_time, "field 'mUpdateTime'", TextView.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.detail_app_version, "field 'mVersion'", TextView.class);
    target.mSize = Utils.findRequiredViewAsType(source, R.id.detail_app_size, "field 'mSize'", TextView.class);
    target.mCompatibility = Utils.findRequiredViewAsType(source, R.id.detail_app_compatibility, "field 'mCompatibility'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No listeners were set on these views, so clearing the fragment's references is all that
    // unbind has to undo.
    target.mPreviewLayout = null;
    target.mUpdateInfo = null;
    target.mExpandableView = null;
    target.mAbstract = null;
    target.mAbstractContent = null;
    target.mDeveloper = null;
    target.mType = null;
    target.mUpdateTime = null;
    target.mVersion = null;
    target.mSize = null;
    target.mCompatibility = null;
  }
}

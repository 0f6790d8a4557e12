/*
 * Connects a FileAdapterEx.ViewHolder to the views of one inflated row, and later detaches them.
 * The constructor looks up each widget in the source view by its resource id and stores it in the
 * matching holder field. unbind clears the stored target and nulls all sixteen of those fields.
 * Calls must come in that order, and unbind may run only once: a second call finds the target
 * already cleared and throws.
 */
package com.alritro.nest.document.activity.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.nest.view.SwipeActionView;
import com.alritro.nest.view.SwipeLayout;
import com.alritro.rmad.R;

public class FileAdapterEx$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is kept so unbind can reach the same fields, and unbind sets it to
   * null to mark the bindings as released.
   */
  private FileAdapterEx.ViewHolder target;

  /**
   * Each lookup uses ButterKnife's required-view helper, which throws when the id is absent from
   * source or the view is not of the requested class; the quoted field name goes into that error
   * message. So the row layout must contain all sixteen ids with these exact view types.
   */
  @UiThread
  public FileAdapterEx$ViewHolder_ViewBinding(FileAdapterEx.ViewHolder target, View source) {
    this.target = target;

    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.document_swipe_layout, "field 'mSwipeLayout'", SwipeLayout.class);
    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'mItemLayout'", LinearLayout.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.item_document_checkbox, "field 'mCheckbox'", CheckBox.class);
    target.mIconType = Utils.findRequiredViewAsType(source, R.id.item_document_image, "field 'mIconType'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.item_document_name, "field 'mName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.item_document_modified_time, "field 'mTime'", TextView.class);
    target.mFrom = Utils.findRequiredViewAsType(source, R.id.item_document_from, "field 'mFrom'", TextView.class);
    target.mSize = Utils.findRequiredViewAsType(source, R.id.item_document_size, "field 'mSize'", TextView.class);
    target.mChildrenCount = Utils.findRequiredViewAsType(source, R.id.item_document_children_count, "field 'mChildrenCount'", TextView.class);
    target.mClearView = Utils.findRequiredViewAsType(source, R.id.item_document_clear, "field 'mClearView'", ImageView.class);
    target.mActionLayout = Utils.findRequiredViewAsType(source, R.id.document_actions, "field 'mActionLayout'", LinearLayout.class);
    target.mActionSaveTo = Utils.findRequiredViewAsType(source, R.id.document_action_saveto, "field 'mActionSaveTo'", SwipeActionView.class);
    target.mActionShare = Utils.findRequiredViewAsType(source, R.id.document_action_share, "field 'mActionShare'", SwipeActionView.class);
    target.mActionMove = Utils.findRequiredViewAsType(source, R.id.document_action_move, "field 'mActionMove'", SwipeActionView.class);
    target.mActionRename = Utils.findRequiredViewAsType(source, R.id.document_action_rename, "field 'mActionRename'", SwipeActionView.class);
    target.mActionDelete = Utils.findRequiredViewAsType(source, R.id.document_action_delete, "field 'mActionDelete'", SwipeActionView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileAdapterEx.ViewHolder target = this.target;
    // Guards against a second unbind: the first call nulls this.target, so any later call ends
    // here with an exception instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mItemLayout = null;
    target.mCheckbox = null;
    target.mIconType = null;
    target.mName = null;
    target.mTime = null;
    target.mFrom = null;
    target.mSize = null;
    target.mChildrenCount = null;
    target.mClearView = null;
    target.mActionLayout = null;
    target.mActionSaveTo = null;
    target.mActionShare = null;
    target.mActionMove = null;
    target.mActionRename = null;
    target.mActionDelete = null;
  }
}

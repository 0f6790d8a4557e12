/*
 * Binds the new-comment screen's title bar, rating bar, text field and counter into a
 * NewCommentActivity's fields, and unbind clears them again. No listeners are attached here; the
 * activity adds its own text watcher and title-bar handlers to these views.
 */
package com.alritro.nest.market.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class NewCommentActivity_ViewBinding implements Unbinder {
  private NewCommentActivity target;

  @UiThread
  public NewCommentActivity_ViewBinding(NewCommentActivity target) {
    // The root is the window's decor view, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewCommentActivity_ViewBinding(NewCommentActivity target, View source) {
    this.target = target;

    // All ids come from the rmad R class, whose title is the meap R class's title id. Each
    // lookup throws if the id is missing or the view has the wrong type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.new_comment_rating, "field 'mRatingBar'", RatingBar.class);
    target.mContent = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.new_comment_content, "field 'mContent'", EditText.class);
    target.mCount = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.new_comment_text_count, "field 'mCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewCommentActivity target = this.target;
    // A second call throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the four bound fields are reset, and the activity's other state is left as it is.
    target.mTitleView = null;
    target.mRatingBar = null;
    target.mContent = null;
    target.mCount = null;
  }
}

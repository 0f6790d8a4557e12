/*
 * Connects AppCommentFragment's annotated fields and click methods to the inflated layout. The
 * constructor looks up each required view by id and casts it into the matching field. For the two
 * score tabs and the write button it also installs a debouncing click listener that calls the
 * fragment's handler, and it keeps those three views here. unbind nulls every field on the
 * fragment and removes the three click listeners. A second call to unbind throws.
 */
package com.alritro.nest.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.market.view.AppCommentsListView;
import com.alritro.nest.view.AppGradeView;
import com.alritro.rmad.R;

public class AppCommentFragment_ViewBinding implements Unbinder {
  private AppCommentFragment target;

  /**
   * The three clickable views are held so that unbind can detach their listeners.
   */
  private View view2131821044;

  private View view2131821045;

  private View view2131821050;

  @UiThread
  public AppCommentFragment_ViewBinding(final AppCommentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.current_version_score, "field 'mCurrentVersionScore' and method 'handleCurrentVersionClick'");
    target.mCurrentVersionScore = Utils.castView(view, R.id.current_version_score, "field 'mCurrentVersionScore'", CheckedTextView.class);
    view2131821044 = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has handled
    // the current one, so a double tap does not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCurrentVersionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_version_score, "field 'mAllVersionScore' and method 'handleAllVersionClick'");
    target.mAllVersionScore = Utils.castView(view, R.id.all_version_score, "field 'mAllVersionScore'", CheckedTextView.class);
    view2131821045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAllVersionClick();
      }
    });
    // findRequiredViewAsType both looks up the view and checks its type, throwing on a missing or
    // mistyped view.
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.detail_comment_rating, "field 'mRatingBar'", RatingBar.class);
    target.mCommentsNum = Utils.findRequiredViewAsType(source, R.id.detail_comments_num, "field 'mCommentsNum'", TextView.class);
    target.mGrade = Utils.findRequiredViewAsType(source, R.id.comment_grade, "field 'mGrade'", AppGradeView.class);
    view = Utils.findRequiredView(source, R.id.btn_write_comment, "field 'mWriteComment' and method 'handleWriteComment'");
    target.mWriteComment = Utils.castView(view, R.id.btn_write_comment, "field 'mWriteComment'", TextView.class);
    view2131821050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleWriteComment();
      }
    });
    target.mCommentsList = Utils.findRequiredViewAsType(source, R.id.app_comments_list, "field 'mCommentsList'", AppCommentsListView.class);
    target.mCommentsView = Utils.findRequiredViewAsType(source, R.id.app_comments_view, "field 'mCommentsView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppCommentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a second unbind throw.
    this.target = null;

    target.mCurrentVersionScore = null;
    target.mAllVersionScore = null;
    target.mRatingBar = null;
    target.mCommentsNum = null;
    target.mGrade = null;
    target.mWriteComment = null;
    target.mCommentsList = null;
    target.mCommentsView = null;

    // Removing the listeners drops their references to the fragment held through the views.
    view2131821044.setOnClickListener(null);
    view2131821044 = null;
    view2131821045.setOnClickListener(null);
    view2131821045 = null;
    view2131821050.setOnClickListener(null);
    view2131821050 = null;
  }
}

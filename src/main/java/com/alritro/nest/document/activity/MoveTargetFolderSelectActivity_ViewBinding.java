/*
 * Binds MoveTargetFolderSelectActivity's title and move views into its fields and routes clicks on
 * the create-folder and move views to its onClick. The constructor looks up every view at once and
 * throws if a required one is missing. unbind clears the fields and click listeners and may run
 * only once.
 */
package com.alritro.nest.document.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import com.alritro.nest.view.TitleView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/** The view bindings of MoveTargetFolderSelectActivity (the @BindView, @OnClick and @OnPageChange members). */
public class MoveTargetFolderSelectActivity_ViewBinding implements Unbinder {
  private MoveTargetFolderSelectActivity target;
  private View viewCreateFolder;
  private View viewMove;

  @UiThread
  public MoveTargetFolderSelectActivity_ViewBinding(MoveTargetFolderSelectActivity target) {
    // With no root view given, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoveTargetFolderSelectActivity_ViewBinding(final MoveTargetFolderSelectActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mMove = Utils.findRequiredViewAsType(source, R.id.move, "field 'mMove'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_folder, "method 'onClick'");
    viewCreateFolder = view;
    // DebouncingOnClickListener drops clicks that follow one just handled, so a quick double tap
    // does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // R.id.move is both bound to mMove and given a click listener, so that view is looked up
    // twice.
    view = Utils.findRequiredView(source, R.id.move, "method 'onClick'");
    viewMove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoveTargetFolderSelectActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMove = null;

    // Listeners are removed so the views stop holding the activity through the anonymous click
    // classes.
    viewCreateFolder.setOnClickListener(null);
    viewCreateFolder = null;
    viewMove.setOnClickListener(null);
    viewMove = null;
  }
}

/*
 * Assigns the five rating progress bars of an AppGradeView to its fields by resource id, and
 * clears them again on unbind.
 */
package com.alritro.nest.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

/**
 * 评分控件的视图绑定
 *
 */
public class AppGradeView_ViewBinding implements Unbinder {
    private AppGradeView target;

    @UiThread
    public AppGradeView_ViewBinding(AppGradeView target) {
        // With one argument, the view itself is the root that the ids are searched in.
        this(target, target);
    }

    @UiThread
    public AppGradeView_ViewBinding(AppGradeView target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType finds the id under source and casts it; the quoted
        // field name is used in the exception thrown if the view is missing or of the wrong type.
        target.mProgressFive = Utils.findRequiredViewAsType(source, R.id.grade_progress_five, "field 'mProgressFive'",
                ProgressBar.class);
        target.mProgressFour = Utils.findRequiredViewAsType(source, R.id.grade_progress_four, "field 'mProgressFour'",
                ProgressBar.class);
        target.mProgressThree = Utils.findRequiredViewAsType(source, R.id.grade_progress_three,
                "field 'mProgressThree'", ProgressBar.class);
        target.mProgressTwo = Utils.findRequiredViewAsType(source, R.id.grade_progress_two, "field 'mProgressTwo'",
                ProgressBar.class);
        target.mProgressOne = Utils.findRequiredViewAsType(source, R.id.grade_progress_one, "field 'mProgressOne'",
                ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind works once: target is nulled here, so a second call throws.
        AppGradeView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressFive = null;
        target.mProgressFour = null;
        target.mProgressThree = null;
        target.mProgressTwo = null;
        target.mProgressOne = null;
    }
}

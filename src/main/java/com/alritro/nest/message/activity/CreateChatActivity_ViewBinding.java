/*
 * Connects the views of a CreateChatActivity layout to the activity's fields and forwards their
 * events to activity methods: editor actions and text changes on the subject field, clicks on the
 * clear icon and touches on the member grid. The constructor finds each view under the given root,
 * assigns it to the target and attaches a listener. unbind later sets those fields to null and
 * detaches the same listener objects. unbind may run once per binding; a second call throws
 * IllegalStateException.
 */
package com.alritro.nest.message.activity;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class CreateChatActivity_ViewBinding implements Unbinder {
  private CreateChatActivity target;

  /**
   * These views and the text watcher are kept so unbind can detach exactly the listeners attached
   * here; removeTextChangedListener needs the same watcher instance that was added.
   */
  private View subjectView;
  private TextWatcher subjectTextWatcher;
  private View subjectClearView;
  private View gridView;

  @UiThread
  public CreateChatActivity_ViewBinding(CreateChatActivity target) {
    // Uses the window's decor view as the root, so the ids are looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public CreateChatActivity_ViewBinding(final CreateChatActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    // The description string goes into the error raised when the view is absent from the layout.
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.create_chat_subject, "field 'mChatSubject', method 'onSubjectEditorAction', and method 'onSubjectTextChanged'");
    target.mChatSubject = Utils.castView(view, com.alritro.rmad.R.id.create_chat_subject, "field 'mChatSubject'", EditText.class);
    subjectView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the view and the action id are forwarded; the KeyEvent is dropped. The returned
        // value tells the TextView whether the action was handled.
        return target.onSubjectEditorAction(p0, p1);
      }
    });
    subjectTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged reaches the activity; the other two callbacks do nothing.
        target.onSubjectTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(subjectTextWatcher);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.create_chat_subject_clear, "field 'mSubjectClear' and method 'onSubjectClear'");
    target.mSubjectClear = Utils.castView(view, com.alritro.rmad.R.id.create_chat_subject_clear, "field 'mSubjectClear'", ImageView.class);
    subjectClearView = view;
    // The debouncing listener drops rapid repeat clicks before onSubjectClear is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubjectClear();
      }
    });
    target.mMemberCount = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.create_chat_count, "field 'mMemberCount'", TextView.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.create_chat_gridview, "field 'mGridView' and method 'onUserGridChange'");
    target.mGridView = Utils.castView(view, com.alritro.rmad.R.id.create_chat_gridview, "field 'mGridView'", GridView.class);
    gridView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
          // A true result consumes the touch, so the grid's own touch handling never sees that
          // event.
          return target.onUserGridChange(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind fails the check above and throws.
    this.target = null;

    target.mTitleView = null;
    target.mChatSubject = null;
    target.mSubjectClear = null;
    target.mMemberCount = null;
    target.mGridView = null;

    ((TextView) subjectView).setOnEditorActionListener(null);
    ((TextView) subjectView).removeTextChangedListener(subjectTextWatcher);
    subjectTextWatcher = null;
    subjectView = null;
    subjectClearView.setOnClickListener(null);
    subjectClearView = null;
    gridView.setOnTouchListener(null);
    gridView = null;
  }
}

/*
 * Connects the join-meeting screen's views to the activity's fields and forwards user input from
 * those views to the activity's handlers. The constructor looks up each required view under a root
 * view and stores it on the target. It attaches a text watcher to the meeting-number field and a
 * debounced click listener to its clear icon. It keeps references to both so that unbind can
 * detach them and null every field. The binding can be cleared only once.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class JoinMeetActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here marks the binding as already
   * cleared.
   */
  private JoinMeetActivity target;

  /**
   * The number field and its watcher are kept because unbind needs the same watcher instance to
   * remove it from the same view.
   */
  private View numberEditView;
  private TextWatcher numberEditTextWatcher;
  private View numberEditClearView;

  @UiThread
  public JoinMeetActivity_ViewBinding(JoinMeetActivity target) {
    // With no explicit root, views are looked up under the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JoinMeetActivity_ViewBinding(final JoinMeetActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception if the id is missing or the view has the wrong type; the
    // quoted text names the field in that error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mMeetTopic = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.meet_topic_tv, "field 'mMeetTopic'", TextView.class);
    target.mNumberEditLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.edit_meet_number_layout, "field 'mNumberEditLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.edit_meet_number, "field 'mNumberEdit' and method 'onTextChanged'");
    target.mNumberEdit = Utils.castView(view, com.alritro.rmad.R.id.edit_meet_number, "field 'mNumberEdit'", EditText.class);
    numberEditView = view;
    // Only onTextChanged is forwarded, so the activity is called on every edit, with no text or
    // range passed; the other two callbacks do nothing.
    numberEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(numberEditTextWatcher);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.edit_meet_number_clear, "field 'mNumberEditClear' and method 'onMeetNumberClear'");
    target.mNumberEditClear = Utils.castView(view, com.alritro.rmad.R.id.edit_meet_number_clear, "field 'mNumberEditClear'", ImageView.class);
    numberEditClearView = view;
    // The debounced listener drops extra clicks that come in quick succession, so a fast double
    // tap clears the number once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeetNumberClear();
      }
    });
    target.mVideoSwitch = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.meet_video_switch, "field 'mVideoSwitch'", SwitchCompat.class);
    target.mVoiceSwitch = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.meet_voice_switch, "field 'mVoiceSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinMeetActivity target = this.target;
    // A second call to unbind throws here instead of touching fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so a later call fails the null check above.
    this.target = null;

    target.mTitleView = null;
    target.mMeetTopic = null;
    target.mNumberEditLayout = null;
    target.mNumberEdit = null;
    target.mNumberEditClear = null;
    target.mVideoSwitch = null;
    target.mVoiceSwitch = null;

    ((TextView) numberEditView).removeTextChangedListener(numberEditTextWatcher);
    numberEditTextWatcher = null;
    numberEditView = null;
    // The clear icon's listener is removed before the reference is dropped, so the view no longer
    // calls back into the activity.
    numberEditClearView.setOnClickListener(null);
    numberEditClearView = null;
  }
}

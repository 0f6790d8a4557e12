/*
 * Connects BaseSelectContactActivity's annotated fields to views in its layout and wires events to
 * its handlers. The constructor looks up each required view and forwards search-field focus and
 * text changes, plus clear-icon clicks, to the activity. It keeps the views that carry listeners
 * so that unbind can detach them. unbind nulls the activity's view fields and may run only once.
 */
package com.alritro.nest.message.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class BaseSelectContactActivity_ViewBinding implements Unbinder {
  private BaseSelectContactActivity target;

  /**
   * The search EditText, kept so unbind can remove its focus listener and text watcher.
   */
  private View view2131822962;

  /**
   * The watcher is kept because removeTextChangedListener needs the same instance that was added.
   */
  private TextWatcher view2131822962TextWatcher;

  /**
   * The clear icon, kept so unbind can drop its click listener.
   */
  private View view2131822963;

  @UiThread
  public BaseSelectContactActivity_ViewBinding(BaseSelectContactActivity target) {
    // Convenience form that looks up the views across the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseSelectContactActivity_ViewBinding(final BaseSelectContactActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TitleView.class);
    target.mSearchLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.contact_search, "field 'mSearchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.search, "field 'mSearchEditText', method 'onSearchFocusChange', and method 'onSearchTextChanged'");
    target.mSearchEditText = Utils.castView(view, com.alritro.rmad.R.id.search, "field 'mSearchEditText'", EditText.class);
    view2131822962 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onSearchFocusChange(p1);
      }
    });
    // Only onTextChanged forwards to the activity; the before and after callbacks do nothing.
    view2131822962TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131822962TextWatcher);
    view = Utils.findRequiredView(source, com.alritro.rmad.R.id.search_text_clear, "field 'mSearchTextClear' and method 'onSearchClear'");
    target.mSearchTextClear = Utils.castView(view, com.alritro.rmad.R.id.search_text_clear, "field 'mSearchTextClear'", ImageView.class);
    view2131822963 = view;
    // The debouncing listener ignores a click that arrives immediately after another one, so a
    // rapid double tap calls onSearchClear once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClear();
      }
    });
    target.mSelectContactLayout = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.select_contact_layout, "field 'mSelectContactLayout'", LinearLayout.class);
    target.mSelectContactExpandCollapse = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.select_contact_expand_collapse, "field 'mSelectContactExpandCollapse'", ImageView.class);
    target.mSelectContactGridView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.select_contact_gridview, "field 'mSelectContactGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSelectContactActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSearchLayout = null;
    target.mSearchEditText = null;
    target.mSearchTextClear = null;
    target.mSelectContactLayout = null;
    target.mSelectContactExpandCollapse = null;
    target.mSelectContactGridView = null;

    view2131822962.setOnFocusChangeListener(null);
    ((TextView) view2131822962).removeTextChangedListener(view2131822962TextWatcher);
    view2131822962TextWatcher = null;
    view2131822962 = null;
    view2131822963.setOnClickListener(null);
    view2131822963 = null;
  }
}

/*
 * Wires a SearchActivity's views and handlers: the constructor looks up each view by resource id,
 * stores it in the activity's fields, and attaches click listeners and a text watcher that forward
 * to activity methods. Views carrying listeners are also kept in this object's fields so unbind
 * can detach exactly those listeners and clear every reference. Call unbind once, when the
 * activity's views go away; a second call throws.
 */
package com.alritro.nest.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.nest.market.view.FilterFlowLayout;
import com.alritro.rmad.R;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeated call.
   */
  private SearchActivity target;

  private View view7f0a00dd;

  private View view7f0a00d9;

  /**
   * Held so unbind can remove this same watcher instance; removing any other instance would leave
   * this one attached.
   */
  private TextWatcher view7f0a00d9TextWatcher;

  private View view7f0a00b0;

  private View view7f0a00b9;

  private View view7f0a00e0;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the lookup root, so ids are searched across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method, if the id is absent from the layout,
    // so binding stops before a handler is set on a missing view.
    view = Utils.findRequiredView(source, R.id.search_back, "field 'mSearchBack' and method 'doBack'");
    target.mSearchBack = Utils.castView(view, R.id.search_back, "field 'mSearchBack'", ImageView.class);
    view7f0a00dd = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap calls doBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.query_text, "field 'mQueryText' and method 'handleQueryTextChanged'");
    target.mQueryText = Utils.castView(view, R.id.query_text, "field 'mQueryText'", EditText.class);
    view7f0a00d9 = view;
    view7f0a00d9TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged forwards; the other two callbacks are empty, so
        // handleQueryTextChanged runs once per edit.
        target.handleQueryTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a00d9TextWatcher);
    view = Utils.findRequiredView(source, R.id.clear_search_text, "field 'mClearSearchText' and method 'clearSearchText'");
    target.mClearSearchText = Utils.castView(view, R.id.clear_search_text, "field 'mClearSearchText'", Button.class);
    view7f0a00b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearchText();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_search_cancel, "field 'mCancelSearch' and method 'cancelSearch'");
    target.mCancelSearch = Utils.castView(view, R.id.button_search_cancel, "field 'mCancelSearch'", TextView.class);
    view7f0a00b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSearch();
      }
    });
    // These views only fill activity fields and get no listeners, so unbind just nulls them.
    target.mSearching = Utils.findRequiredViewAsType(source, R.id.searching, "field 'mSearching'", LinearLayout.class);
    target.mSearchNoResult = Utils.findRequiredViewAsType(source, R.id.search_no_result, "field 'mSearchNoResult'", LinearLayout.class);
    target.mFlowView = Utils.findRequiredViewAsType(source, R.id.search_history_flow_view, "field 'mFlowView'", FilterFlowLayout.class);
    target.mSearchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.layout_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    target.mSearchHistoryTitle = Utils.findRequiredViewAsType(source, R.id.search_history_title, "field 'mSearchHistoryTitle'", LinearLayout.class);
    target.mSearchResultLayout = Utils.findRequiredViewAsType(source, R.id.layout_search_result, "field 'mSearchResultLayout'", LinearLayout.class);
    target.mFragmentView1 = Utils.findRequiredViewAsType(source, R.id.search_fragment_1, "field 'mFragmentView1'", FrameLayout.class);
    target.mFragmentView2 = Utils.findRequiredViewAsType(source, R.id.search_fragment_2, "field 'mFragmentView2'", FrameLayout.class);
    target.mFragmentView3 = Utils.findRequiredViewAsType(source, R.id.search_fragment_3, "field 'mFragmentView3'", FrameLayout.class);
    target.mFragmentView4 = Utils.findRequiredViewAsType(source, R.id.search_fragment_4, "field 'mFragmentView4'", FrameLayout.class);
    // This view has no field in the activity; it is bound only for its click handler and
    // remembered in view7f0a00e0 for unbinding.
    view = Utils.findRequiredView(source, R.id.clear_search_history, "method 'clearSearchHistory'");
    view7f0a00e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearchHistory();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // Copying target to a local first lets the field be cleared early while the activity's view
    // fields are still reachable for nulling.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchBack = null;
    target.mQueryText = null;
    target.mClearSearchText = null;
    target.mCancelSearch = null;
    target.mSearching = null;
    target.mSearchNoResult = null;
    target.mFlowView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHistoryTitle = null;
    target.mSearchResultLayout = null;
    target.mFragmentView1 = null;
    target.mFragmentView2 = null;
    target.mFragmentView3 = null;
    target.mFragmentView4 = null;

    // Listeners are removed before the references are dropped, because the views may outlive this
    // binding and would otherwise keep calling into the activity.
    view7f0a00dd.setOnClickListener(null);
    view7f0a00dd = null;
    ((TextView) view7f0a00d9).removeTextChangedListener(view7f0a00d9TextWatcher);
    view7f0a00d9TextWatcher = null;
    view7f0a00d9 = null;
    view7f0a00b0.setOnClickListener(null);
    view7f0a00b0 = null;
    view7f0a00b9.setOnClickListener(null);
    view7f0a00b9 = null;
    view7f0a00e0.setOnClickListener(null);
    view7f0a00e0 = null;
  }
}

/*
 * Connects PersonalDocumentActivity's title bar, edit and upload buttons, expand and empty-state
 * layouts, and document list to their fields by view id, then nulls them again on unbind. The
 * one-argument constructor searches the activity's whole decor view, while the two-argument one
 * searches any root it is given.
 */
package com.alritro.nest.document.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalbezo.cj.view.view.CJLoadMoreRecyclerView;
import com.alritro.rmad.R;
import com.alritro.nest.view.TitleView;

public class PersonalDocumentActivity_ViewBinding implements Unbinder {
  private PersonalDocumentActivity target;

  @UiThread
  public PersonalDocumentActivity_ViewBinding(PersonalDocumentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalDocumentActivity_ViewBinding(PersonalDocumentActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under the source or the view has another type,
    // naming the field in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TitleView.class);
    target.mButtonDocumentEdit = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.button_document_edit, "field 'mButtonDocumentEdit'", TextView.class);
    target.mButtonUploadFile = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.button_upload_file, "field 'mButtonUploadFile'", TextView.class);
    target.mLayoutExpand = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.layout_expand, "field 'mLayoutExpand'", LinearLayout.class);
    target.mLayoutNoDocument = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.layout_no_document, "field 'mLayoutNoDocument'", LinearLayout.class);
    target.mDocumentRecyclerView = Utils.findRequiredViewAsType(source, com.alritro.rmad.R.id.list_document_personal, "field 'mDocumentRecyclerView'", CJLoadMoreRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalDocumentActivity target = this.target;
    // Unbind works only once: target is cleared first, so a second call throws instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released even while the activity object is still
    // referenced.
    target.mTitle = null;
    target.mButtonDocumentEdit = null;
    target.mButtonUploadFile = null;
    target.mLayoutExpand = null;
    target.mLayoutNoDocument = null;
    target.mDocumentRecyclerView = null;
  }
}

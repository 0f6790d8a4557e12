/*
 * Assigns FileListMessageFragment's title text and file list from views found under the given
 * root, and unbind nulls both fields again, throwing if the bindings were already cleared.
 */
package com.alritro.nest.message.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class FileListMessageFragment_ViewBinding implements Unbinder {
  private FileListMessageFragment target;

  @UiThread
  public FileListMessageFragment_ViewBinding(FileListMessageFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has the wrong type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.content, "field 'mTitle'", TextView.class);
    target.mFileList = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mFileList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileListMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mFileList = null;
  }
}

/*
 * Holds only the callback contract for page previews: selection changes and plain clicks, each
 * with its page.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
public class MultiPagesAdapter {

    public interface OnPreviewClickListener {
        void onPreviewSelected(BinderPage preview, boolean selected);
        void onPreviewClick(BinderPage preview);
    }
}

/*
 * Connects DocumentsSelectDialog's annotated fields and click handler to the views in its content
 * layout, and undoes that on unbind. The one-argument constructor searches the dialog's decor
 * view, and the other searches the given root view. unbind works only once, because a second call
 * finds target already null and throws IllegalStateException.
 */
package com.alritro.nest.document.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alritro.rmad.R;

public class DocumentsSelectDialog_ViewBinding implements Unbinder {
    private DocumentsSelectDialog target;

    /**
     * Kept so that unbind can remove the click listener it set on the count layout.
     */
    private View view2131821271;

    @UiThread
    public DocumentsSelectDialog_ViewBinding(DocumentsSelectDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DocumentsSelectDialog_ViewBinding(final DocumentsSelectDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or has another type, and the quoted
        // text names the field in that error.
        target.mCountView = Utils.findRequiredViewAsType(source, R.id.document_select_count_view, "field 'mCountView'", TextView.class);
        target.mDocumentsList = Utils.findRequiredViewAsType(source, R.id.document_select_dialog_list, "field 'mDocumentsList'", ListView.class);
        view = Utils.findRequiredView(source, R.id.document_select_count_layout, "method 'dismissDocumentDialog'");
        view2131821271 = view;
        // The debouncing listener drops rapid repeat clicks before it forwards a click to
        // dismissDocumentDialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dismissDocumentDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DocumentsSelectDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first so that a repeated call hits the check above.
        this.target = null;

        target.mCountView = null;
        target.mDocumentsList = null;

        view2131821271.setOnClickListener(null);
        view2131821271 = null;
    }
}

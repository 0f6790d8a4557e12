/*
 * Builds a vertical layout in code with a title, the address text and a copy button. The address
 * is read once from the arguments when the view is created. With no arguments, or no
 * "binder_email" entry, it is null and the address text shows nothing. The copy button shows a
 * long toast after handing the address to ClipboardUtil.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * The binder's e-mail address (what is mailed there goes into the binder), as its callers pass it
 * ("binder_email"), with a button that copies it.
 */
public class BinderEmailFragment extends com.belrazo.binder.ui.base.MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the click listener can capture it; later changes to the arguments are not seen.
        final String email = getArguments() == null ? null : getArguments().getString("binder_email");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(R.string.Email_Address_of_Binder);
        TextView address = new TextView(getActivity());
        address.setText(email);
        Button copy = new Button(getActivity());
        copy.setText(R.string.Copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at click time, while the fragment is attached.
                ClipboardUtil.copyToClipboard(getActivity(), email);
                UIDevice.showLongToast(getActivity(), R.string.Copy_Done);
            }
        });
        root.addView(title);
        root.addView(address);
        root.addView(copy);
        mRootView = root;
        return root;
    }
}

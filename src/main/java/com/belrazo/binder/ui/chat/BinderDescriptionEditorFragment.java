/*
 * Shows an alert dialog with a text box filled with a binder description. When Done is pressed, it
 * passes the edited text to a ChatPresenter. newInstance stores the old text in the fragment
 * arguments, and onCreateDialog reads it back when it builds the dialog. The presenter is kept in
 * a plain field set through setChatPresenter and checked for null before use. Both buttons hide
 * the soft keyboard.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

public class BinderDescriptionEditorFragment extends DialogFragment {

    public static final String ARG_DESCRIPTION = "description";
    private ChatPresenter chatPresenter;

    public static BinderDescriptionEditorFragment newInstance(String oldText) {
        BinderDescriptionEditorFragment frag = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        // Keeping the text in the arguments lets onCreateDialog read it when the dialog is built
        // later.
        args.putString(ARG_DESCRIPTION, oldText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MXAlertDialog);
        builder.setTitle(R.string.Edit);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View contentView = inflater.inflate(R.layout.dialog_with_edit,null);
        final EditText editView = (EditText) contentView.findViewById(R.id.editText);
        // Six minimum lines give the description a taller box than a single-line edit.
        editView.setMinLines(6);

        // The "" default applies when the argument is missing or was stored as null, so setText
        // never gets null.
        String content = super.getArguments().getString(ARG_DESCRIPTION, "");
        editView.setText(content);
        // This puts the cursor after the last character, so typing appends to the text. For "abc"
        // the selection is 3.
        if (!TextUtils.isEmpty(content)) {
            editView.setSelection(content.length());
        }

        builder.setView(contentView);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If no presenter was set, Done discards the edit and only hides the keyboard.
                if (chatPresenter!=null) {
                    chatPresenter.updateDescription(editView.getText().toString());
                }
                UIDevice.hideSoftKeyboard(getActivity(),editView);
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel changes nothing. It only hides the keyboard so it does not stay open
                // after the dialog closes.
                UIDevice.hideSoftKeyboard(getActivity(),editView);
            }
        });

        return builder.create();
    }

    /**
     * Call this after newInstance so that Done can deliver the new description.
     */
    public void setChatPresenter(ChatPresenter chatPresenter) {
        this.chatPresenter = chatPresenter;
    }
}

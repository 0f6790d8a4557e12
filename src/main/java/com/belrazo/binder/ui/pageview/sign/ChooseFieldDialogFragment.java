package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.page.sign.SignUtils;

/**
 * The field picker of a document to sign: a tap on a page outside any field, while fields are
 * assigned or signed at once, offers the kinds of field; the one picked goes to the listener.
 */
public class ChooseFieldDialogFragment extends DialogFragment {

    public interface ChooseFieldListener {
        void addSignField(int fieldType);
    }

    private static final int[] FIELD_TYPES = {SignUtils.TYPE_SIGNATURE, SignUtils.TYPE_INITIALS,
            SignUtils.TYPE_DATE, SignUtils.TYPE_TEXT, SignUtils.TYPE_CHECKBOX};

    private ChooseFieldListener chooseFieldListener;

    public void setChooseFieldListener(ChooseFieldListener listener) {
        chooseFieldListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = {getString(R.string.Signature), getString(R.string.Initials), getString(R.string.Date),
                getString(R.string.Text), getString(R.string.Checkbox)};
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.Add_Field)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chooseFieldListener != null) {
                            chooseFieldListener.addSignField(FIELD_TYPES[which]);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}

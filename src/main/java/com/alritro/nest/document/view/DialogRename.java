/*
 * Dialog for editing a single name: it shows the given text in an edit field, caps typed input at
 * 20 characters, shows or hides a clear button with the field's content, and reports the confirmed
 * text to a listener that decides whether the dialog closes. The constructor builds the whole view
 * at once, so the dialog is usable as soon as it is created.
 */
package com.alritro.nest.document.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alritro.rmad.R;

public class DialogRename extends Dialog implements View.OnClickListener {

    private OnFinishListener mListener;
    private String mInputText;
    private EditText mFolderName;
    private Context mContext;

    private Button button_clear;

    private int TEXT_MAX = 20;
    private TextWatcher watcher = new TextWatcher() {

        private int editStart = 0;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The watcher detaches itself before deleting from s and reattaches afterwards, so the
        // truncation does not re-enter this method. Because editStart stays 0, countLength is the
        // trimmed length: text made only of spaces hides the clear button and is not truncated,
        // while 25 typed letters are cut back to the first 20.
        @Override
        public void afterTextChanged(Editable s) {
            editEnd = mFolderName.getText().toString().trim().length();
            mFolderName.removeTextChangedListener(watcher);
            int countLength = editEnd - editStart;
            if (countLength > 0) {
                button_clear.setVisibility(View.VISIBLE);
                if (s.length() > TEXT_MAX) {
                    s.delete(TEXT_MAX, s.length());
                }
            } else {
                button_clear.setVisibility(View.GONE);
            }
            mFolderName.addTextChangedListener(watcher);
        }
    };

    public DialogRename(Context context, String input, OnFinishListener listener) {
        super(context, R.style.DialogRename);
        mListener = listener;
        mInputText = input;
        mContext = context;
        initView();
    }

    private void initView() {
        View mView = getLayoutInflater().inflate(R.layout.dialog_document_rename, null);
        setContentView(mView);
        mFolderName = (EditText) mView.findViewById(com.cjj.R.id.text);
        // The initial text is set before the watcher is attached, so it is neither truncated nor
        // used to set the clear button; the isEmpty check at the end of initView decides that
        // button's visibility instead.
        mFolderName.setText(mInputText);
        mFolderName.addTextChangedListener(watcher);
        button_clear = (Button) mView.findViewById(R.id.button_clear);
        button_clear.setOnClickListener(this);

        mView.findViewById(R.id.confirm).setOnClickListener(this);
        mView.findViewById(R.id.cancel).setOnClickListener(this);

        if (!TextUtils.isEmpty(mInputText)) {
            button_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_clear:
            mFolderName.setText("");
            button_clear.setVisibility(View.GONE);
            break;
        case R.id.confirm:
            mInputText = mFolderName.getText().toString();
            // The dialog closes only when the listener returns true, so the caller can reject a
            // name and keep the dialog open with the entered text.
            if (mListener.onFinish(mInputText)) {
                dismiss();
            }
            break;
        case R.id.cancel:
            dismiss();
            break;
        }
    }

    public interface OnFinishListener {
        boolean onFinish(String result);
    }

}

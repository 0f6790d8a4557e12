/*
 * Titled text-entry dialog: it shows a title and an initial value in an edit field, limits input
 * through a text watcher, shows a clear button while there is text, and hands the confirmed text
 * to a listener whose return value decides whether the dialog closes. Cancel closes it without
 * calling the listener, and every view and click handler is wired in the constructor through
 * initView.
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
import android.widget.TextView;

import com.alritro.rmad.R;

public class TextInputDialog extends Dialog {

    private OnFinishListener mListener;
    private String mInputText;
    private EditText mFolderName;
    private Context mContext;
    private View mView;

    private TextView title, confirm, cancel;
    private Button button_clear;

    private int TEXT_MAX = 20;
    private String mConfirm;
    private String mCancel;
    private String mTitle;
    private String mMsg;

    private TextWatcher watcher = new TextWatcher() {

        private int editStart = 0;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Truncation here is driven by the trimmed length, not the raw length: 18 letters followed
        // by 5 spaces have a trimmed length of 18, so all 23 characters stay, while 21 letters are
        // cut to 20. The listener is removed around the edit so that s.delete does not call this
        // method again.
        @Override
        public void afterTextChanged(Editable s) {
            editEnd = mFolderName.getText().toString().trim().length();
            mFolderName.removeTextChangedListener(watcher);
            int countLength = editEnd - editStart;
            if (countLength > 0) {
                button_clear.setVisibility(View.VISIBLE);
                if (countLength > TEXT_MAX) {
                    s.delete(TEXT_MAX, s.length());
                }
            } else {
                button_clear.setVisibility(View.GONE);
            }
            mFolderName.addTextChangedListener(watcher);
        }
    };

    public TextInputDialog(Context context, String title, String msg, String input,
            OnFinishListener listener) {
        super(context, R.style.dialog);
        mTitle = title;
        mMsg = msg;
        mListener = listener;
        mInputText = input;
        mContext = context;
        initView();
    }

    private void initView() {
        mView = getLayoutInflater().inflate(R.layout.dialog_text_input, null);
        setContentView(mView);
        title = (TextView) mView.findViewById(com.cjj.R.id.title);
        title.setText(mTitle);
        mFolderName = (EditText) mView.findViewById(com.cjj.R.id.text);
        // Setting the text before adding the watcher leaves the initial value untruncated; the
        // clear button's visibility for it comes from the isEmpty check at the end of initView.
        mFolderName.setText(mInputText);
        mFolderName.addTextChangedListener(watcher);
        button_clear = (Button) mView.findViewById(R.id.button_clear);
        button_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFolderName.setText("");
                button_clear.setVisibility(View.GONE);
            }
        });
        confirm = (TextView) mView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputText = mFolderName.getText().toString();
                // Returning false from onFinish keeps the dialog open with the entered text, so
                // the caller can validate it and let the user retry.
                if (mListener.onFinish(mInputText)) {
                    dismiss();
                }
            }
        });
        cancel = (TextView) mView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (!TextUtils.isEmpty(mInputText)) {
            button_clear.setVisibility(View.VISIBLE);
        }
    }

    public interface OnFinishListener {
        boolean onFinish(String result);
    }

}

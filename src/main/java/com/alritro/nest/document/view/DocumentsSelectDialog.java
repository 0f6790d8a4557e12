/*
 * Shows the selected documents in a bottom-anchored list with a count line and lets the user
 * remove entries. The constructor copies the given files into its own list, binds the views,
 * builds the adapter and sizes the window. A delete action from the adapter removes that file,
 * refreshes the list and the count, closes the dialog once the list is empty, and reports the
 * removed file to the deselect listener. Tapping the count area also closes the dialog.
 */
package com.alritro.nest.document.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alritro.nest.document.activity.adapter.FileAdapterEx;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentsSelectDialog extends Dialog {


    @BindView(R.id.document_select_count_view)
    TextView mCountView;

    @BindView(R.id.document_select_dialog_list)
    ListView mDocumentsList;

    /**
     * This is the dialog's own ArrayList, filled with addAll in the constructor, so removals here
     * do not change the caller's list object.
     */
    private ArrayList<FileBean> mFiles = new ArrayList<>();

    private OnDocumentItemDeselectListener mDeselectListener;

    private FileAdapterEx mAdapter;

    private int mMaxCount;

    public void setOnDocumentItemDeselectListener(OnDocumentItemDeselectListener listener) {
        mDeselectListener = listener;
    }

    public DocumentsSelectDialog(@NonNull Context context, List<FileBean> files, int maxCount) {
        this(context, R.style.dialog_style, files, maxCount);
    }

    public DocumentsSelectDialog(@NonNull Context context, @StyleRes int themeResId, List<FileBean> files, int maxCount) {
        super(context, themeResId);
        setCancelable(true);
        setContentView(R.layout.dialog_document_select_layout);
        // Binding must come after setContentView and before initView, because initView uses
        // mCountView and mDocumentsList.
        ButterKnife.bind(this);
        // Must be set before initView, since setCountTextValue reads it.
        mMaxCount = maxCount;
        mFiles.addAll(files);
        initView();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Converts 370 dp to pixels for this screen; for example, at density 3.0 this gives 1110
        // px.
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 370, context.getResources().getDisplayMetrics());
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.dialog_bottom_enterandout;
        window.setAttributes(lp);
    }

    private void initView() {
        mAdapter = new FileAdapterEx(mFiles, true, 3);
        // Only the delete action is handled; the other actions are left empty.
        mAdapter.setDocumentActionListener(new FileAdapterEx.DocumentActionListener() {
            @Override
            public void onMove(int position) {
            }

            @Override
            public void onRename(int position) {
            }

            @Override
            public void onDelete(int position) {
                // Looks up the item through the adapter, then removes it from the dialog's list by
                // equality.
                Object selectObject = mAdapter.getItem(position);
                if (selectObject instanceof FileBean) {
                    FileBean fileBean = (FileBean) selectObject;
                    mFiles.remove(fileBean);
                    mAdapter.notifyDataSetChanged();
                    setCountTextValue();
                    if (mFiles.isEmpty()) {
                        // Dismissal happens before the listener call, so the listener still
                        // receives the last removed file after the dialog has closed.
                        dismissDocumentDialog();
                    }
                    if (mDeselectListener != null) {
                        mDeselectListener.onDocumentItemDeselect(fileBean);
                    }
                }
            }

            @Override
            public void onShare(int position) {

            }

            @Override
            public void onSaveTo(int position) {

            }
        });
        mDocumentsList.setAdapter(mAdapter);
        setCountTextValue();
    }

    private void setCountTextValue() {
        // A maxCount of 0 selects the string without a maximum and formats only the current size.
        // Any other value formats both numbers; for example, 2 files with a maximum of 9 formats 2
        // and 9.
        if (mMaxCount == 0) {
            mCountView.setText(getContext().getString(R.string.document_count_text_without_max, mFiles.size()));
        } else {
            mCountView.setText(getContext().getString(R.string.document_count_text, mFiles.size(), mMaxCount));
        }
    }

    /**
     * Bound as the click handler for the count layout, and also called directly when the last file
     * is removed.
     */
    @OnClick(R.id.document_select_count_layout)
    public void dismissDocumentDialog() {
        dismiss();
    }


    /**
     * Called once for each removed file, after that file has left the dialog's list.
     */
    public interface OnDocumentItemDeselectListener {
        void onDocumentItemDeselect(FileBean fileBean);
    }
}

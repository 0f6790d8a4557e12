/*
 * Shows the public and shared document list. It fetches pages of ten items for the current folder,
 * opens items in the detail screen, and copies single items into the personal folder. The copy is
 * done by a DocumentOperation created in onActivityCreated, which reports success to an optional
 * SaveToPersonalListener and is terminated in onDestroyView. The sort icon lives in the activity
 * layout, so it is looked up through the activity and wired to popupSort.
 */
package com.alritro.nest.document.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.alritro.nest.document.activity.DocumentDetailActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.utils.DocumentOperation;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class PublicDocumentListFragment extends DocumentListFragment {

    private SaveToPersonalListener mSaveToPersonalListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog opens before the first request; BaseDocumentFragment closes it in
        // handleFailure and in onDestroyView.
        showDialogLoading();
        mDocumentOperation = new DocumentOperation(this, new DocumentOperation.DocumentOperationCallback() {
            @Override
            public void onSaveToPersonalSuccess() {
                // The listener is optional; without one, a successful save has no further effect
                // here.
                if (mSaveToPersonalListener != null) {
                    mSaveToPersonalListener.onSaveToPersonalSuccess();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onActivityCreated having run first, since that is where mDocumentOperation is
        // created.
        mDocumentOperation.terminate();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null when the hosting activity's layout has no public sort icon, in which case sorting
        // stays unwired.
        mSortView = (ImageView) getActivity().findViewById(R.id.document_sort_public);
        if (mSortView != null) {
            mSortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupSort();
                }
            });
        }
    }

    @Override
    protected String getBreadcrumbRootText() {
        return getString(R.string.radio_button_document_public);
    }

    @Override
    public void onDocumentItemClick(View v, int position) {
        super.onDocumentItemClick(v, position);
        Object object = mAdapter.getItem(position);
        if (object instanceof FileBean) {
            FileBean fileBean = (FileBean) object;
            // Opening a new item clears its new flag and resets the row background at once,
            // without waiting for the adapter to redraw.
            if (fileBean.isNew()) {
                fileBean.setNew(false);
                View view = v.findViewById(R.id.item_layout);
                view.setBackgroundColor(getResources().getColor(R.color.document_item_normal_background_color));
            }
        }
    }

    @Override
    public void sendRequest(Handler handler, int msgWhatSuccess, int msgWhatFailure) {
        // Page size is fixed at 10; mPage and mFilerId are taken from DocumentListFragment.
        DocumentRequest.getPublicAndSharedObjects(mContext, handler, mFilerId, mPage, 10, msgWhatSuccess, msgWhatFailure);
    }

    @Override
    public void viewDocument(FileBean object) {
        DocumentDetailActivity.startActivity(getActivity(), object, mFilerId, getString(R.string.radio_button_document_public));
    }

    @Override
    public void onSaveTo(int position) {

        // Only FileBean rows can be saved; any other item is ignored.
        Object object = mAdapter.getItem(position);
        if (object instanceof FileBean) {
            List<FileBean> fileBeanList = new ArrayList<>();
            fileBeanList.add((FileBean) object);
            mDocumentOperation.saveToPersonalFolder(fileBeanList);
            // The list is redrawn right after the save is started.
            mAdapter.notifyDataSetChanged();
        }

    }

    public void setSaveToPersonalListener(SaveToPersonalListener listener) {
        mSaveToPersonalListener = listener;
    }

    public interface SaveToPersonalListener {
        void onSaveToPersonalSuccess();
    }
}

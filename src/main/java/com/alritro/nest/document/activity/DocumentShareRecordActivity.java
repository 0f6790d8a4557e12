/*
 * Shows the users a document has been shared with. The FileBean read from the launching intent is
 * passed to a DocumentOperation request. The success callback adds the returned users to the list
 * that the adapter holds, then refreshes it. An empty view stands in while that list has no
 * entries.
 */
package com.alritro.nest.document.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.alritro.nest.BasicActivity;
import com.alritro.nest.document.activity.adapter.DocumentShareRecordAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.bean.SharedUserBean;
import com.alritro.nest.document.utils.DocumentOperation;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/*************************
 * 查看文档的分享记录
 *************************/
public class DocumentShareRecordActivity extends BasicActivity {
	@BindView(com.alritro.rmad.R.id.title) TitleView mTitleView;
	@BindView(R.id.document_share_empty) TextView mEmptyView;
	@BindView(R.id.list_document_share_user) ListView mListView;

	private DocumentShareRecordAdapter mAdapter;
	private List<SharedUserBean> mUserList = new ArrayList<SharedUserBean>();
	private FileBean mFileBean;
	private DocumentOperation mDocumentOperation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_share_record);

        Intent intent = getIntent();
        if (intent != null) {
        	// mFileBean stays null when there is no intent or no "fileBean" extra, and that null
        	// is still passed to the request.
        	mFileBean = (FileBean) intent.getSerializableExtra("fileBean");
		}

		mTitleView.setTitleText(R.string.document_share_record);
		mTitleView.setLeftIconAsBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setEmptyView(mEmptyView);
		// The adapter is given mUserList itself, so adding to that list and calling
		// notifyDataSetChanged is enough to show new users.
		mAdapter = new DocumentShareRecordAdapter(this, mUserList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mDocumentOperation = new DocumentOperation(this, new DocumentOperation.DocumentOperationCallback() {
			@Override
			public void onGetSharedUsersByFileBeanSuccess(long totalCount, List<SharedUserBean> userBeans) {
				// An empty result adds nothing and skips the refresh, so the empty view stays
				// visible.
				if (userBeans.size() > 0) {
					mUserList.addAll(userBeans);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		sendRequest();
	}

	/**
	 * 发送获取已共享人员列表的请求
	 */
	private void sendRequest() {
		// Sends one request with the arguments 0 and 255 and the file; results arrive only through
		// the callback set up in onCreate.
		mDocumentOperation.getSharedUsersByFileBean(this, 0, 255, mFileBean);
	}
}

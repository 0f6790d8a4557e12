/*
 * Lets the user pick documents from a personal document list and returns them to the caller. The
 * fragment reports each change to the selection. This updates a count bar and enables the confirm
 * button only while something is selected. Tapping the count bar opens a dialog of the selected
 * documents. A deselection there is passed back to the fragment and the count is redrawn. Confirm
 * returns the selection under "file_list" with RESULT_OK, and cancel returns RESULT_CANCELED. Both
 * close the screen through AppManager.
 */
package com.alritro.nest.document.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.document.activity.fragment.DocumentListFragment;
import com.alritro.nest.document.activity.fragment.PersonalDocumentListFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.view.DocumentsSelectDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentSelectActivity extends BasicActivity implements
        DocumentListFragment.OnDocumentSelectListener,
        DocumentsSelectDialog.OnDocumentItemDeselectListener {

    public static final String EXTRA_MAX_COUNT = "max_count";

    @BindView(com.alritro.meap.R.id.title)
    TitleView mTitleView;
    @BindView(R.id.document_count_layout)
    LinearLayout mCountLayout;
    @BindView(R.id.document_count_view)
    TextView mCountView;

    private PersonalDocumentListFragment mDocumentFragment;
    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_select);

        Intent intent = getIntent();
        // A missing extra gives 0, which updateCountView treats as no limit.
        mMaxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 0);

        initTitleView();

        // The listener is set before the fragment is added so the first selection change is not
        // missed.
        mDocumentFragment = PersonalDocumentListFragment.newInstance(2, mMaxCount);
        mDocumentFragment.setOnDocumentSelectListener(this);
        getSupportFragmentManager().beginTransaction()
                .setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.document_select_container, mDocumentFragment)
                .commit();
    }

    private void initTitleView() {
        mTitleView.setTitle(R.string.title_select_document);
        mTitleView.setRightText(R.string.confirm);
        // Confirm starts disabled and is only enabled by updateCountView once at least one
        // document is selected.
        mTitleView.setRightTextEnable(false);
        mTitleView.setRightTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The cast only works if getSelectedFileBeans returns an ArrayList at runtime; any
                // other List type throws ClassCastException here.
                intent.putExtra("file_list",
                        (ArrayList<FileBean>) mDocumentFragment
                                .getSelectedFileBeans());
                setResult(Activity.RESULT_OK, intent); // 返回带上参数
                AppManager.getAppManager().finishActivity();
            }
        });
        mTitleView.setRightText2(R.string.cancel);
        mTitleView.setRightText2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    @Override
    public void onDocumentSelect(List<FileBean> documents) {
        updateCountView(documents);
    }

    @OnClick(R.id.document_count_layout)
    public void displayDocumentSelectDialog() {
        DocumentsSelectDialog dialog = new DocumentsSelectDialog(this,
                mDocumentFragment.getSelectedFileBeans(), mMaxCount);
        dialog.setOnDocumentItemDeselectListener(this);
        dialog.show();
    }

    @Override
    public void onDocumentItemDeselect(FileBean fileBean) {
        // The fragment is updated first, then its selection is read again, so the count shows the
        // list after the removal.
        mDocumentFragment.deselectDocumentItem(fileBean);
        updateCountView(mDocumentFragment.getSelectedFileBeans());
    }

    private void updateCountView(List<FileBean> documents) {
        // An empty selection hides the count bar and disables confirm again.
        if (documents.isEmpty()) {
            mCountLayout.setVisibility(View.GONE);
            mTitleView.setRightTextEnable(false);
        } else {
            mCountLayout.setVisibility(View.VISIBLE);
            mTitleView.setRightTextEnable(true);
            // With no limit only the count is shown. With mMaxCount 9 and 3 documents chosen,
            // document_count_text is filled with 3 and 9.
            if (mMaxCount == 0) {
                mCountView.setText(getString(R.string.document_count_text_without_max, documents.size()));
            } else {
                mCountView.setText(getString(R.string.document_count_text, documents.size(), mMaxCount));
            }
        }
    }
}

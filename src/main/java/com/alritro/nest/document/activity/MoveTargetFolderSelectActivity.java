/*
 * Lets the user pick a destination folder for a move: it reads the moved ids and their current
 * parent folder from the launching intent, hosts a personal document list fragment for browsing,
 * and hands the chosen folder id back to the caller. The fragment reports each folder change
 * through a listener, which keeps the move button disabled while the user is still in the original
 * parent folder. The create-folder button delegates to the same fragment, and the move button ends
 * the screen with RESULT_OK.
 */
package com.alritro.nest.document.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.document.activity.fragment.DocumentListFragment;
import com.alritro.nest.document.activity.fragment.PersonalDocumentListFragment;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;

public class MoveTargetFolderSelectActivity extends BasicActivity {
    /**
     * Extra key for the items' current parent folder id, which is compared against each folder the
     * user browses into.
     */
    public static final String ARG_MOVE_PARENT_FOLDER_ID = "moveParentFolderId";
    public static final String ARG_MOVE_FOLDER_IDS = "moveFolderIds";
    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitleView;
    @BindView(R.id.move)
    TextView mMove;
    private PersonalDocumentListFragment mFragment;
    private String mMoveParentFolderId;
    private ArrayList<String> mMoveFolderIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_move_folder_select);
        Intent intent = getIntent();
        if (intent != null) {
            mMoveParentFolderId = intent.getStringExtra(ARG_MOVE_PARENT_FOLDER_ID);
            // Both fields stay null when there is no intent, and the cast is unchecked, so the
            // caller must store this extra as an ArrayList.
            mMoveFolderIds = (ArrayList<String>) intent.getSerializableExtra(ARG_MOVE_FOLDER_IDS);
        }
        // Must run after the extras are read, since the fragment is built from mMoveFolderIds.
        initView();
    }

    private void initView() {
        mTitleView.setTitle(R.string.title_document_select_move_target_folder);
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity(MoveTargetFolderSelectActivity.this);
            }
        });
        mTitleView.setRightIcon(R.drawable.icon_close_white);
        mTitleView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(MoveTargetFolderSelectActivity.this);
            }
        });

        mFragment = PersonalDocumentListFragment.newInstance(1, mMoveFolderIds);
        // The listener is set before the fragment is added, so no folder change can be reported
        // without it.
        mFragment.setFolderChangedListener(new DocumentListFragment.FolderChangedListener() {
            @Override
            public void onFolderChanged(String currentFolderId, String folderName) {
                // The match ignores case: with parent "abc", browsing into "ABC" disables the
                // button and any other folder enables it.
                mMove.setEnabled(!mMoveParentFolderId.equalsIgnoreCase(currentFolderId));
            }
        });
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fragment_container, mFragment, "PersonalDocumentListFragment")
                .commit();
    }

    @OnClick({R.id.create_folder, R.id.move})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_folder:
                mFragment.createFolder();
                break;
            case R.id.move:
                String filerId = mFragment.getCurrentFilerId();
                Intent intent = getIntent();
                // Returns the launching intent itself, so the caller gets its own extras back plus
                // the chosen target id.
                intent.putExtra("moveTargetFilerId", filerId);
                setResult(Activity.RESULT_OK, intent);
                AppManager.getAppManager().finishActivity(this);
                break;
            default:
                break;
        }
    }
}

/*
 * Hosts the transfer list screen, switching one fragment container between a download list and an
 * upload list. A radio group drives the switch: its listener records the chosen tab in isChecked
 * and calls commitFragment. commitFragment hides the shown fragment and shows or adds the chosen
 * one, and each fragment is created the first time its tab is picked. The "transfer" intent extra
 * picks the starting tab, and the same key carries isChecked to the edit screen opened from the
 * title bar's right icon. The listener must be registered before initRadioButtons checks a button,
 * because that check is what puts the first fragment on screen.
 */
package com.alritro.nest.document.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.activity.fragment.TransferDownloadListDocumentFragment;
import com.alritro.nest.document.activity.fragment.TransferUploadListDocumentFragment;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

public class TransferListActivity extends DocumentBaseActivity {
    private TitleView mTitleView;
    private RadioGroup radiogroup;
    private RadioButton radioButtonDownload;
    private RadioButton radioButtonUpload;
    private Activity context;
    /**
     * Fragment now visible; null until the first tab is checked, which tells commitFragment to do
     * a plain add.
     */
    private DocumentFragment mCurrentFragment;
    private TransferDownloadListDocumentFragment downloadListDocumentFragment;
    private TransferUploadListDocumentFragment uploadListDocumentFragment;
    /**
     * Tab codes shared with the "transfer" extra read here and sent to EditTransferListActivity.
     */
    public static int TRANSFER_DOWNLOAD = 1;
    public static int TRANSFER_UPLOAD = 2;
    private int isChecked = TRANSFER_DOWNLOAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_transfer_list);

        context = TransferListActivity.this;

        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);

        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleView.setRightIcon(R.mipmap.icon_document_title_right_edit);
        mTitleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditTransferListActivity.class);
                // Tells the edit screen which list to edit, 1 for download or 2 for upload.
                intent.putExtra("transfer", isChecked);
                AppManager.getAppManager().startActivity(context, intent, "");
            }
        });

        // 初始化RadioButton
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.setVisibility(View.VISIBLE);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.market_id:
                        isChecked = TRANSFER_DOWNLOAD;
                        if (downloadListDocumentFragment == null) {
                            downloadListDocumentFragment = new TransferDownloadListDocumentFragment();
                        }
                        commitFragment(mCurrentFragment, downloadListDocumentFragment, null);
                        break;
                    case R.id.myapp_id:
                        isChecked = TRANSFER_UPLOAD;
                        if (uploadListDocumentFragment == null) {

                            uploadListDocumentFragment = new TransferUploadListDocumentFragment();
                            // Only a newly created upload fragment receives the activity's extras
                            // as arguments, before it is ever added; later switches pass null so
                            // the arguments are set once.
                            Bundle bundle = TransferListActivity.this.getIntent().getExtras();
                            commitFragment(mCurrentFragment, uploadListDocumentFragment, bundle);
                        } else {
                            commitFragment(mCurrentFragment, uploadListDocumentFragment, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        initRadioButtons();
    }

    private void initRadioButtons() {
        radioButtonDownload = (RadioButton) LayoutInflater.from(context).inflate(R.layout.view_store_radio, null);
        // Ids are set before the buttons join the group, so checkedId in the listener matches
        // market_id or myapp_id.
        radioButtonDownload.setId(R.id.market_id);
        radioButtonDownload.setText(R.string.title_document_transfer_list_download);
        radioButtonUpload = (RadioButton) LayoutInflater.from(context).inflate(R.layout.view_store_radio, null);
        radioButtonUpload.setId(R.id.myapp_id);
        radioButtonUpload.setText(R.string.title_document_transfer_list_upload);

        radiogroup.addView(radioButtonDownload);
        radiogroup.addView(radioButtonUpload);

        // 下面是调整每个RadioButton的大小
        LinearLayout.LayoutParams rdParams1 = new LinearLayout.LayoutParams(
                Tools.dip2px(context, 100f),
                Tools.dip2px(context, 30f), 1f);
        // Both buttons start at 100x30 dp with weight 1, so spare room along the group is split
        // evenly between them.
        radioButtonDownload.setLayoutParams(rdParams1);
        LinearLayout.LayoutParams rdParams2 = new LinearLayout.LayoutParams(
                Tools.dip2px(context, 100f),
                Tools.dip2px(context, 30f), 1f);
        radioButtonUpload.setLayoutParams(rdParams2);
        // getInt returns 0 when the key is missing, which falls to the last branch; e.g. extra 2
        // checks upload, while extra 0 or 5 checks download.
        if (getIntent().getExtras().getInt("transfer") == TRANSFER_DOWNLOAD) {
            radioButtonDownload.setChecked(true);
        } else if (getIntent().getExtras().getInt("transfer") == TRANSFER_UPLOAD) {
            radioButtonUpload.setChecked(true);
        } else {
            radioButtonDownload.setChecked(true);
        }
    }

    /**
     * Makes fragmentTo the visible fragment without removing fragmentFrom, which is only hidden,
     * so each list keeps its state while the other is shown. mCurrentFragment is updated first so
     * the next switch hides the right one.
     */
    private void commitFragment(DocumentFragment fragmentFrom,
                                DocumentFragment fragmentTo, Bundle bundle) {
        mCurrentFragment = fragmentTo;

        if (bundle != null) {
            fragmentTo.setArguments(bundle);
        }

        // First call: nothing to hide, so the target is just added to the container.
        if (fragmentFrom == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_document_container, fragmentTo).commit();
        } else {
            // A fragment added on an earlier switch is shown again rather than added a second
            // time.
            if (fragmentTo.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(fragmentFrom).show(fragmentTo).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragmentFrom).add(R.id.fragment_document_container, fragmentTo).commit();
            }
        }

    }
}

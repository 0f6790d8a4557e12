/*
 * Edit screen for the transfer lists, in which a two-button radio group switches one container
 * between a download fragment and an upload fragment. The title bar's right check box applies
 * select-all or deselect-all to the current tab's fragment through onEdit. isChecked holds the
 * current tab; it starts from the intent's transfer extra and is updated by the radio listener.
 * The listener must be registered before initRadioButtons checks the starting button, because that
 * check fires it and commits the first fragment. commitFragment then hides the previous fragment
 * and shows or adds the next one.
 */
package com.alritro.nest.document.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.activity.fragment.EditTransferDownloadListFragment;
import com.alritro.nest.document.activity.fragment.EditTransferUploadListFragment;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 编辑传输列表
 * 
 */
public class EditTransferListActivity extends DocumentBaseActivity {
    // 当前Fragment
    private DocumentFragment mCurrentFragment;
    /**
     * Public and static, so this title view can be reached without a reference to the activity; it
     * is reassigned each time onCreate runs.
     */
    public static TitleView mTitleView;
    // 当前选中的传输类型(下载或上传)
    private int isChecked = TransferListActivity.TRANSFER_DOWNLOAD;
    private RadioGroup radiogroup;
    private RadioButton radioButtonDownload;
    private RadioButton radioButtonUpload;
    private EditTransferDownloadListFragment downloadListDocumentFragment;
    private EditTransferUploadListFragment uploadListDocumentFragment;
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_transfer_list);

        // 初始化变量
        context = this;
        // 获取初始选中的选项卡
        isChecked = getIntent().getExtras().getInt("transfer");

        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        // 左部编辑按钮文字改变
        mTitleView.setLeftText(R.string.title_document_edit_left_cancel);
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 初始化右部全选
        mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);

        // Creates either fragment field if it is still null, then routes by tab. The download tab,
        // or any transfer value other than download or upload, drives the download fragment, and
        // the upload tab drives the upload fragment. The box's new checked state decides both the
        // label (select-all or deselect-all) and the value passed to onEdit; setChecked only
        // restates the state the click already set.
        mTitleView.setRightCheckBoxListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (downloadListDocumentFragment == null) {
                    downloadListDocumentFragment = new EditTransferDownloadListFragment();
                }
                if (uploadListDocumentFragment == null) {
                    uploadListDocumentFragment = new EditTransferUploadListFragment();
                }
                if (isChecked == TransferListActivity.TRANSFER_DOWNLOAD) {
                    if (((CheckBox) view).isChecked()) {
                        // 全选
                        mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
                        ((CheckBox) view).setChecked(true);
                        downloadListDocumentFragment.onEdit(true);
                                                                  
                    }else{
                        // 取消全选
                        mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
                        ((CheckBox) view).setChecked(false);
                        downloadListDocumentFragment.onEdit(false);
                    }
                } else if (isChecked == TransferListActivity.TRANSFER_UPLOAD) {
                    mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
                    if (((CheckBox) view).isChecked()) {
                        // 全选
                        mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
                        ((CheckBox) view).setChecked(true);
                        uploadListDocumentFragment.onEdit(true);
                        
                    }else{
                        // 取消全选
                        mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
                        ((CheckBox) view).setChecked(false);
                        uploadListDocumentFragment.onEdit(false);
                    }
                }else{
                    mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
                    if (((CheckBox) view).isChecked()) {
                        // 全选
                        mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
                        ((CheckBox) view).setChecked(true);
                        downloadListDocumentFragment.onEdit(true);
                        
                    }else{
                        // 取消全选
                        mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
                        ((CheckBox) view).setChecked(false);
                        downloadListDocumentFragment.onEdit(false);
                    }
                }
            }
        });
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.setVisibility(View.VISIBLE);
        // Switching tabs resets the select-all box to unchecked with its select-all label, so a
        // selection state does not carry over between tabs.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.market_id:
                    isChecked = TransferListActivity.TRANSFER_DOWNLOAD;
                    mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
                    mTitleView.setRightCheckBoxCheck(false);
                    // 下载列表界面
                    if (downloadListDocumentFragment == null) {
                        downloadListDocumentFragment = new EditTransferDownloadListFragment();
                    }
                    commitFragment(mCurrentFragment,
                            downloadListDocumentFragment, null);
                    

                    break;
                case R.id.myapp_id:
                    isChecked =  TransferListActivity.TRANSFER_UPLOAD;
                    mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
                    mTitleView.setRightCheckBoxCheck(false);
                    // 上传列表界面
                    if (uploadListDocumentFragment == null) {
                        uploadListDocumentFragment = new EditTransferUploadListFragment();
                        Bundle bundle = getIntent().getExtras();
                        commitFragment(mCurrentFragment,
                                uploadListDocumentFragment, bundle);
                    } else {
                        commitFragment(mCurrentFragment,
                                uploadListDocumentFragment, null);
                    }

                    break;
                default:
                    break;
                }
            }
        });

        // This runs after the listener is set, so checking the starting button triggers
        // onCheckedChanged and shows the first fragment.
        initRadioButtons();

    }

    // 动态添加点击图标
    private void initRadioButtons() {
        
        // Each button is inflated from the same layout and given its fixed id before it is added,
        // so onCheckedChanged can match market_id for download and myapp_id for upload.
        radioButtonDownload = (RadioButton) LayoutInflater.from(context)
                .inflate(R.layout.view_store_radio, null);
        radioButtonDownload.setId(R.id.market_id);
        radioButtonDownload.setText(R.string.title_document_transfer_list_download);
        radioButtonUpload = (RadioButton) LayoutInflater.from(context)
                .inflate(R.layout.view_store_radio, null);
        radioButtonUpload.setId(R.id.myapp_id);
        radioButtonUpload.setText(R.string.title_document_transfer_list_upload);
        radiogroup.addView(radioButtonDownload);
        // The layout params set below give each button 100dp by 30dp with weight 1, so the two
        // split the group's spare width equally.
        radiogroup.addView(radioButtonUpload);

        // 下载
        radioButtonDownload.setLayoutParams(new LinearLayout.LayoutParams(Tools
                .dip2px(context, 100), Tools.dip2px(context, 30), 1));
        // 上传
        radioButtonUpload.setLayoutParams(new LinearLayout.LayoutParams(Tools
                .dip2px(context, 100), Tools.dip2px(context, 30), 1));
        // 设置选中
        if (isChecked == TransferListActivity.TRANSFER_DOWNLOAD) {
            // 下载
            radioButtonDownload.setChecked(true);
        } else if (isChecked == TransferListActivity.TRANSFER_UPLOAD) {
            // 上传
            radioButtonUpload.setChecked(true);
        } else {
            // 其余默认下载
            radioButtonDownload.setChecked(true);
        }

    }

    // 显示隐藏fragment
    private void commitFragment(DocumentFragment fragmentFrom,
            DocumentFragment fragmentTo, Bundle bundle) {

        // mCurrentFragment is updated first, and the outgoing fragment comes only from the
        // fragmentFrom argument. The first call, with no current fragment, just adds the target.
        // Later calls hide the old fragment and then either show the target, if it is already
        // added, or add it, so fragments stay alive instead of being replaced.
        mCurrentFragment = fragmentTo;
        if (bundle != null) {
            fragmentTo.setArguments(bundle);
        }
        if (fragmentFrom == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_document_container, fragmentTo).commit();
        } else {
            if (fragmentTo.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragmentFrom).show(fragmentTo).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragmentFrom)
                        .add(R.id.fragment_document_container, fragmentTo)
                        .commit();
            }
        }

    }

}

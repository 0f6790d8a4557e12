/*
 * Collects files picked in the two tabs, drops zero-byte ones, asks the server about name clashes
 * in the target folder, and hands the upload list back to the calling screen. Each tab is a
 * DocumentFragment created once and then hidden or shown, so its state survives switching.
 * Selections arrive through the static mapFileBean, which the title bar's upload button reads and
 * goUpload clears. Replies to the name check come back through handler: an empty name string
 * uploads at once, a non-empty one first asks through an overwrite dialog. Both paths end in
 * goUpload, which sets the activity result with the list and the target folder id and then closes
 * the screen.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.activity.fragment.SdcardExtraDocumentFragment;
import com.alritro.nest.document.activity.fragment.SdcardLocalDocumentFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文档-上传-本地文档
 */
public class LocalUploadDocumentActivity extends DocumentBaseActivity {
    /** 上下文 */
    private Context context;

    /** 目标文件夹id */
    private String filerId = "";
    /** 待上传的文件信息 */
    private List<FileBean> fileBeanList = new ArrayList<FileBean>();

    private RadioGroup mGroup;
    /** 本地文档 */
    private Button button_document_local;
    /** sdcard文档 */
    private Button button_document_sdcard;

    private RadioButton mDefaultButton;
    /**
     * Created lazily on the first visit to its tab and kept afterwards, so commitFragment can show
     * it again instead of adding a new instance.
     */
    private DocumentFragment mLocalDocumentFragment;
    private DocumentFragment mSdcardDocumentFragment;
    /* @description:当前fragment */
    private DocumentFragment mCurrentFragment;

    /* @description:传递fragment中待上传的文件列表 */
    public static Map<String, List<FileBean>> mapFileBean = new HashMap<String, List<FileBean>>();

    /**
     * The filerId extra is copied only when present, so an absent value leaves the empty-string
     * default that goUpload returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_upload_local);
        context = this;
        if (((LocalUploadDocumentActivity) context).getIntent().getExtras()
                .getString("filerId") != null) {
            filerId = ((LocalUploadDocumentActivity) context).getIntent()
                    .getExtras().getString("filerId");
        }
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document_upload);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        mTitleView.setRightText(R.string.title_document_right_upload);
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                List<FileBean> llUnKongFabea = new ArrayList<FileBean>();// 非空文件
                List<FileBean> llKongFabea = new ArrayList<FileBean>();// 空文件

                // Entries from every tab are merged, so files picked in both the local and the
                // sdcard tab are checked and uploaded together.
                for (Map.Entry<String, List<FileBean>> entry : mapFileBean.entrySet()) {
                    String lsFileBean = entry.getKey();
                    List<FileBean> lsFileBeann = mapFileBean.get(lsFileBean);
                    // 按文件大小是否为0分类选中的fileBean
                    if (lsFileBeann != null && lsFileBeann.size() > 0) {
                        for (FileBean fileBean : lsFileBeann) {
                            // A file with size 0 is kept out of the request. For example, three
                            // picked files with one of size 0 give one "empty" toast, and the
                            // other two are still sent to the name check.
                            if (fileBean.getSize() == 0) {
                                llKongFabea.add(fileBean);
                            } else {
                                llUnKongFabea.add(fileBean);
                            }
                        }
                    }
                }
                if (llKongFabea.size() > 0) {
                    NSMeapToast.showToast(context, "此文件为空，无法上传");
                }
                // The check is sent only when a non-empty file was selected. The "nothing
                // selected" toast appears only when no file was picked.
                if (llUnKongFabea.size() > 0) {
                    // fileBeanList is refilled here because the handler callbacks and the
                    // overwrite dialog upload this field, not the local list.
                    fileBeanList.clear();
                    fileBeanList.addAll(llUnKongFabea);
                    DocumentRequest.checkFilerRelationByNames(context, handler,
                            "", fileBeanList);
                } else if (llKongFabea.size() == 0) {
                    NSMeapToast.showToast(context, "未选中任何文件");
                }
            }
        });
        mGroup = (RadioGroup) findViewById(R.id.radio_group_document);

        button_document_local = (Button) findViewById(R.id.button_document_local);
        button_document_local.setOnClickListener(this);
        button_document_local.setSelected(true);

        button_document_sdcard = (Button) findViewById(R.id.button_document_sdcard);
        button_document_sdcard.setOnClickListener(this);

        if (mLocalDocumentFragment == null) {
            mLocalDocumentFragment = new SdcardLocalDocumentFragment();
        }
        commitFragment(mCurrentFragment, mLocalDocumentFragment, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With no previous fragment the target is simply added to the container. Otherwise the
     * previous one is hidden, and the target is shown if it was added before or added now, so tab
     * state is kept instead of rebuilt. The target is stored both as the current fragment and in
     * the inherited fragment field.
     */
    private void commitFragment(Fragment from, Fragment to, Bundle bundle) {
        // 从哪进入
        Fragment mFromFragment = from;
        mCurrentFragment = (DocumentFragment) to;
        fragment = (DocumentFragment) to;// 父类变量
        if (bundle != null) {
            to.setArguments(bundle);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (mFromFragment == null) {
            fragmentTransaction
                    .add(R.id.fragment_document, to)
                    .commit();

        } else {
            if (to.isAdded()) {
                fragmentTransaction.hide(mFromFragment).show(to).commit();
            } else {
                fragmentTransaction.hide(mFromFragment)
                        .add(R.id.fragment_document, to)
                        .commit();

            }
        }
    }

    /** handler处理 */
    private Handler handler = new Handler(new Handler.Callback() {
        // Reply 33 goes to the name-check parser, and 34 goes to the inherited failure handler.
        // Returning false lets the Handler's own handleMessage run as well.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    handleCheckFiles(msg);
                    break;
                case 34:
                    handleFailure(context, msg);
                    break;
            }
            return false;
        }
    });

    /** handleCheckFiles */
    private void handleCheckFiles(Message msg) {
        // Any exception while reading the reply is only printed, so the screen stays open without
        // uploading.
        try {
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                    DataBean bean = response.getBody().getResponseBean();
                    if (bean != null) {// 200
                        // The parser turns the response bean into a name string. An empty string
                        // means nothing needs confirming, and any other string is shown inside the
                        // overwrite question.
                        String nsNames = DocumentListJson.checkFilerRelationByNames(
                                context, bean);
                        if (!nsNames.equals("")) {
                            showCoverFilesDialog(context, nsNames);
                        } else {
                            goUpload(fileBeanList);
                        }
                    } else {
                        DataBean errorBean = response.getBody().getErrorBean();
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 覆盖dialog */
    private void showCoverFilesDialog(Context context, final String names) {
        // The confirm button uploads the whole fileBeanList, including the clashing files. Cancel
        // only closes the dialog, which keeps the selection so the user can press upload again.
        final ConfirmDialog dialog = new ConfirmDialog(context,
                context.getString(R.string.dialog_cover_file_title),
                context.getString(R.string.dialog_cover_file_message, names));
        dialog.setConfirmText(
                context.getString(R.string.dialog_cover_file_button_continue),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                        goUpload(fileBeanList);
                    }
                });
        dialog.setCancleText(
                context.getString(R.string.dialog_cover_file_button_cancel),
                new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doOperate() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 将待上传的文件列表作为结果返回并关闭当前页面
     *
     * @param uploadList 待上传至服务器的fileBeanList
     */
    private void goUpload(List<FileBean> uploadList) {
        Intent myintent = new Intent();
        // The extras are read by whichever activity started this one for a result. The "transfer"
        // value tells it that this list is an upload.
        myintent.setClass(context, PersonalDocumentActivity.class);
        myintent.putExtra("filerId", filerId);
        myintent.putExtra("FileBeanListUpload", (Serializable) uploadList);
        myintent.putExtra("transfer", TransferListActivity.TRANSFER_UPLOAD);
        setResult(RESULT_OK, myintent);
        // mapFileBean is static and outlives this activity, so it is emptied once the list has
        // been handed over. Otherwise the next upload screen would start with these selections.
        AppManager.getAppManager().finishActivity(this);
        mapFileBean.clear();
    }

    /**
     * Both tab buttons mark themselves selected and the other unselected, then lazily build their
     * fragment and switch to it through commitFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_document_local:
                button_document_local.setSelected(true);
                button_document_sdcard.setSelected(false);

                if (mLocalDocumentFragment == null) {
                    mLocalDocumentFragment = new SdcardLocalDocumentFragment();
                }

                commitFragment(mCurrentFragment, mLocalDocumentFragment, null);

                break;
            case R.id.button_document_sdcard:
                button_document_local.setSelected(false);
                button_document_sdcard.setSelected(true);

                if (mSdcardDocumentFragment == null) {
                    mSdcardDocumentFragment = new SdcardExtraDocumentFragment();
                }
                commitFragment(mCurrentFragment, mSdcardDocumentFragment, null);

                break;
            default:
                break;
        }

    }
}

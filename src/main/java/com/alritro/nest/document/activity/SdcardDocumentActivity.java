/*
 * Lets the user pick local files to upload, switching between SdcardLocalDocumentFragment and
 * SdcardExtraDocumentFragment with a radio group. Selections are held in the public static
 * mapFileBean, a map of FileBean lists. The confirm button walks every list in the map and splits
 * the files by size. If anything was selected, it returns the non-empty files to the caller
 * through setResult, together with filerId and a transfer marker. It then closes the screen and
 * clears the map.
 */
package com.alritro.nest.document.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.fragment.DocumentFragment;
import com.alritro.nest.document.activity.fragment.SdcardExtraDocumentFragment;
import com.alritro.nest.document.activity.fragment.SdcardLocalDocumentFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SdcardDocumentActivity extends DocumentBaseActivity {

    private Context context;
    // --------------------- 自定义控件 ------------------------
    private RadioGroup mGroup;
    private RadioButton mDefaultButton;
    /**
     * Destination folder taken from the intent and passed back unchanged in the result; it stays
     * empty when the extra is absent.
     */
    private String filerId = "";

    // --------------------- Fragment切换控制 ------------------------
    private DocumentFragment mCurrentFragment,
            mLocalDocumentFragment, mSdcardDocumentFragment;
    /**
     * Static, so it outlives this activity instance. In this class it is cleared only after a
     * confirm that sets a result, not when the user leaves with back.
     */
    public static Map<String,List<FileBean>> mapFileBean	= new HashMap<String,List<FileBean>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_upload_local);
        context = SdcardDocumentActivity.this;
        // getExtras() is used directly, so the starting intent must carry an extras bundle.
        if (((SdcardDocumentActivity) context).getIntent().getExtras()
                .getString("filerId") != null) {
            filerId = ((SdcardDocumentActivity) context).getIntent().getExtras()
                    .getString("filerId");
        }

        // --------------------- 自定义标题栏 --------------------
        TitleView mTitleView  = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document_upload);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(R.string.button_back);
        mTitleView.setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView.setRightText(R.string.title_document_right_upload);
        mTitleView.setRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<FileBean> filelist_kong = new ArrayList<FileBean>();
                List<FileBean> filelist_upload = new ArrayList<FileBean>();
                for (Entry<String, List<FileBean>> entry : mapFileBean
                        .entrySet()) {
                    List<FileBean> map = mapFileBean
                            .get(entry.getKey());
                    if (map != null && map.size() > 0) {
                        for (FileBean m : map) {
                            // Files of size 0 are kept out of the upload list; they only trigger
                            // the warning toast below.
                            if (m.getSize()==0) {
                                filelist_kong.add(m);
                            } else {
                                filelist_upload.add(m);
                            }
                        }
                    }
                }
                if (filelist_kong != null && filelist_kong.size() > 0) {
                    NSMeapToast.showToast(context, "此文件为空，无法上传");
                }
                // A result is returned when anything was selected, even if every selected file was
                // empty. In that case the upload list sent back is empty.
                if ((filelist_kong != null && filelist_kong.size() > 0)
                        || (filelist_upload != null && filelist_upload.size() > 0)) {
                    Intent intent = new Intent();
                    intent.setClass(context, PersonalDocumentActivity.class);
                    intent.putExtra("filerId", filerId);
                    // The cast lets the ArrayList, which is Serializable, travel as an intent
                    // extra.
                    intent.putExtra("FileBeanListUpload", (Serializable) filelist_upload);
                    intent.putExtra("transfer", TransferListActivity.TRANSFER_UPLOAD);
                    setResult(RESULT_OK, intent);
                    // setResult is called before the activity is finished, so the caller receives
                    // RESULT_OK together with this intent.
                    AppManager.getAppManager()
                            .finishActivity(SdcardDocumentActivity.this);
                    mapFileBean.clear();
                } else {
                    NSMeapToast.showToast(context, "未选中任何文件");
                }
            }
        });

        // --------------------- 设置RadioGroup及其点击事件 ------------------------
        mGroup = (RadioGroup) findViewById(R.id.radio_group_document);
        mGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.button_document_local:
                        // Each fragment is created the first time its button is selected and
                        // reused afterwards. Because switching only hides and shows fragments,
                        // each tab keeps its state.
                        if (null == mLocalDocumentFragment) {
                            mLocalDocumentFragment = new SdcardLocalDocumentFragment();
                        }
                        commitFragment(mCurrentFragment,
                                mLocalDocumentFragment, null);
                        break;
                    case R.id.button_document_sdcard:
                        if (null == mSdcardDocumentFragment) {
                            mSdcardDocumentFragment = new SdcardExtraDocumentFragment();
                        }
                        commitFragment(mCurrentFragment,
                                mSdcardDocumentFragment, null);
                        break;
                }
            }
        });
        mDefaultButton = (RadioButton) findViewById(R.id.button_document_local);
        // When the button is not already checked, this fires the listener set above, which creates
        // and adds the local fragment; so the listener has to be registered first.
        mDefaultButton.setChecked(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 切换Fragment
     */
    private void commitFragment(Fragment fragmentFrom, Fragment fragmentTo,
                                Bundle bundle) {
        // Both mCurrentFragment and the inherited fragment field are pointed at the fragment being
        // shown, so the next switch knows which one to hide.
        mCurrentFragment = (DocumentFragment) fragmentTo;
        fragment = (DocumentFragment) fragmentTo;
        if (null != bundle) {
            fragmentTo.setArguments(bundle);
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // On the first switch nothing is shown yet, so the target is only added. Later switches
        // hide the previous fragment and then either show the target or add it if it is not yet
        // attached, so fragments are never replaced or removed.
        if (null == fragmentFrom) {
            ft.add(R.id.fragment_document, (DocumentFragment) fragmentTo)
                    .commit();
        } else {
            if (fragmentTo.isAdded()) {
                ft.hide(fragmentFrom).show(fragmentTo).commit();
            } else {
                ft.hide(fragmentFrom)
                        .add(R.id.fragment_document, (DocumentFragment) fragmentTo)
                        .commit();
            }
        }
    }
}

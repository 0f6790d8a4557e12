/*
 * Shows the upload list in edit mode, with selection and delete only. It loads every upload record
 * from the upload helper's table, classifies it with FileBeanStatusClassifier and shows it in a
 * DocumentUploadAdapter. Row taps and onEdit record the selection in a map keyed by file ID. The
 * delete button collects the checked IDs, asks for confirmation, removes those records, clears the
 * selection and reloads the list.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.document.activity.EditTransferListActivity;
import com.alritro.nest.document.activity.adapter.DocumentUploadAdapter;
import com.alritro.nest.document.utils.FileBeanStatusClassifier;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTransferUploadListFragment extends DocumentFragment {

    private Context context;

    /**
     * Despite its name, this holds the upload list view bound from R.id.list_document_upload.
     */
    private ListView list_document_download;

    private TextView button_delete;

    private DocumentUploadAdapter adapter;

    /**
     * 缓存表的管理类
     */
    private NSMeapUploadHelper uploadHelper;

    /**
     * 数据表的集合
     */
    private List<NSMeapUploadBean> uploadBeanList = new ArrayList<>();

    /**
     * Selection state keyed by upload file ID, where true means checked. False entries stay in the
     * map until a confirmed delete clears it.
     */
    private Map<String, Boolean> mapFileBean = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The helper is bound to the database path from UcManager and does every lookup, listing
        // and delete in this class.
        uploadHelper = NSMeapUploadHelper.getInstance(context, UcManager.getInstance(context).getDatabasePath());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_upload_list_edit, container, false);
        list_document_download = (ListView) view.findViewById(R.id.list_document_upload);
        // 删除
        button_delete = (TextView) view.findViewById(R.id.button_delete);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        button_delete.setOnClickListener(this);
        // The raw records are replaced by the classifier's output before they reach the adapter.
        uploadBeanList = uploadHelper.getAllUploadBean();
        uploadBeanList = FileBeanStatusClassifier.getClassifiedUploadList(context, uploadBeanList);
        adapter = new DocumentUploadAdapter(context, uploadBeanList);
        list_document_download.setAdapter(adapter);
        list_document_download.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static flag on TransferUploadListDocumentFragment when this editor is
        // destroyed.
        TransferUploadListDocumentFragment.isCurrentFragment = false;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NSMeapUploadBean uploadBean = adapter.getItem(position);
        // Unlike the download editor, every row can be toggled; the checkbox state is stored under
        // the record's file ID.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_download_checkbox);
        checkBox.setChecked(!checkBox.isChecked());
        mapFileBean.put(uploadBean.getFileID(), checkBox.isChecked());
        List<NSMeapUploadBean> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : mapFileBean.entrySet()) {
            NSMeapLogger.i("key= " + entry.getKey() + " , value= " + String.valueOf(entry.getValue()));
            // Each checked ID is looked up again by file ID, so the list counts all true entries,
            // including any whose record is gone (null).
            if (mapFileBean.get(entry.getKey())) {
                NSMeapUploadBean uploadBean1 = uploadHelper.getUploadBeanByFileID(entry.getKey());
                list.add(uploadBean1);
            }
        }
        NSMeapLogger.i("list.size() :: " + list.size());
        // The title shows "select all" unless the checked count equals the number of displayed
        // rows. For example, 4 rows with all 4 checked switch it to the deselect text, and 3 of 4
        // keep "select all".
        if (list.size() != uploadBeanList.size()) {
            EditTransferListActivity.mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all);
        }else{
            EditTransferListActivity.mTitleView.setRightIconCheckBoxText(R.string.title_document_edit_right_select_all_no);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_delete:
            List<NSMeapUploadBean> list = new ArrayList<NSMeapUploadBean>();
            for (Map.Entry<String, Boolean> entry : mapFileBean.entrySet()) {
                NSMeapLogger.i("key= " + entry.getKey() + " , value= " + String.valueOf(entry.getValue()));
                // Entries set to false are skipped, so only checked IDs are offered for deletion.
                if (mapFileBean.get(entry.getKey())) {
                    NSMeapUploadBean uploadBean = uploadHelper.getUploadBeanByFileID(entry.getKey());
                    list.add(uploadBean);
                }
            }
            // An empty selection only shows a toast and opens no dialog.
            if (list.size() > 0) {
                showDialogDelete(context, list);
            } else {
                NSMeapToast.showToast(context, R.string.toast_document_select_delete);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 删除文件弹出框显示的方法
     * @param context 上下文
     * @param list        文件的集合
     */
    private void showDialogDelete(Context context, final List<NSMeapUploadBean> list) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_delete_title)
                .setMessage(R.string.dialog_delete_message)
                .setPositiveButton(R.string.dialog_delete_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each non-null record is deleted by its file ID through the helper; null
                        // lookups are skipped.
                        for (NSMeapUploadBean bean : list) {
                            if (bean != null) {
                                // 删除缓存
                                uploadHelper.deleteUploadByfileID(bean.getFileID());
                            }
                        }
                        // The selection is cleared before the reload, so no removed ID stays
                        // checked.
                        mapFileBean.clear();
                        // Reloads, classifies and sets a new adapter so the list matches the table
                        // after the deletes.
                        uploadBeanList = uploadHelper.getAllUploadBean();
                        uploadBeanList = FileBeanStatusClassifier.getClassifiedUploadList(context, uploadBeanList);
                        adapter = new DocumentUploadAdapter(context, uploadBeanList);
                        list_document_download.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_delete_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }


    /**
     * Sets the edit flag on every record in the table to isAll and writes the same value into
     * mapFileBean for each file ID. The classified list of those beans then gets a fresh adapter.
     * Both branches differ only in the flag value.
     */
    public void onEdit(boolean isAll) {
        if(isAll){
            uploadBeanList = uploadHelper.getAllUploadBean();
            for (NSMeapUploadBean uploadBean : uploadBeanList) {
                uploadBean.setEdit(true);
                mapFileBean.put(uploadBean.getFileID(),uploadBean.isEdit());
            }
            uploadBeanList = FileBeanStatusClassifier.getClassifiedUploadList(context, uploadBeanList);
            adapter = new DocumentUploadAdapter(context, uploadBeanList);
            list_document_download.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            NSMeapLogger.i("全选");
        }else{
            uploadBeanList = uploadHelper.getAllUploadBean();
            for (NSMeapUploadBean uploadBean : uploadBeanList) {
                uploadBean.setEdit(false);
                mapFileBean.put(uploadBean.getFileID(),uploadBean.isEdit());
            }
            uploadBeanList = FileBeanStatusClassifier.getClassifiedUploadList(context, uploadBeanList);
            adapter = new DocumentUploadAdapter(context, uploadBeanList);
            list_document_download.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            NSMeapLogger.i("全不选");
        }
    }
}

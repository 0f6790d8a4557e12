/*
 * Splits upload or download beans into an in-progress group and a finished group and returns one
 * flat list for display, with a synthetic header bean before each non-empty group. Both static
 * methods follow the same steps: return a new empty list for null or empty input, partition by
 * state in one pass while keeping input order, then append the in-progress header and its beans,
 * followed by the finished header and its beans. Each header bean carries a localized label with
 * its group's size in parentheses.
 */
package com.alritro.nest.document.utils;

import android.content.Context;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

public class FileBeanStatusClassifier {

    /**
     * Upload header rows are marked by a file ID of "-1". Example: five beans with two finished
     * give the uploading label plus "(3)", those three beans, the success label plus "(2)", then
     * the two finished beans, seven entries in all.
     */
    public static List<NSMeapUploadBean> getClassifiedUploadList(Context context, List<NSMeapUploadBean> list) {
        List<NSMeapUploadBean> returnList = new ArrayList<NSMeapUploadBean>();
        if (list == null || list.size() == 0) {
            return returnList;
        }

        List<NSMeapUploadBean> uploadList = new ArrayList<NSMeapUploadBean>();
        List<NSMeapUploadBean> uploadedList = new ArrayList<NSMeapUploadBean>();
        for (NSMeapUploadBean bean : list) {
            // state 4: transfer finished
            if (4 == bean.getState()) {
                uploadedList.add(bean);
            } else {
                uploadList.add(bean);
            }
        }
        // A group with no beans gets no header, so an input where every bean is finished starts
        // directly with the finished header.
        if (uploadList.size() > 0) {
            NSMeapUploadBean titleBean = new NSMeapUploadBean();
            titleBean.setFileID(String.valueOf(-1));
            titleBean.setFileName(context.getString(R.string.text_uploading) + "(" + uploadList.size() + ")");
            returnList.add(titleBean);
            returnList.addAll(uploadList);
        }
        if (uploadedList.size() > 0) {
            NSMeapUploadBean titleBean = new NSMeapUploadBean();
            titleBean.setFileID(String.valueOf(-1));
            titleBean.setFileName(context.getString(R.string.text_document_upload_success) + "(" + uploadedList.size() + ")");
            returnList.add(titleBean);
            returnList.addAll(uploadedList);
        }
        return returnList;
    }
    
    /**
     * Download header rows are marked by an all-size of -1 instead of a file ID; otherwise the
     * grouping and ordering match the upload method.
     */
    public static List<NSMeapDownloadBean> getClassifiedDownloadList(Context context, List<NSMeapDownloadBean> list) {
        List<NSMeapDownloadBean> returnList = new ArrayList<NSMeapDownloadBean>();
        if (list == null || list.size() == 0) {
            return returnList;
        }

        List<NSMeapDownloadBean> downloadList = new ArrayList<NSMeapDownloadBean>();
        List<NSMeapDownloadBean> downloadedList = new ArrayList<NSMeapDownloadBean>();
        for (NSMeapDownloadBean bean : list) {
            // state 4: transfer finished
            if (4 == bean.getState()) {
                downloadedList.add(bean);
            } else {
                downloadList.add(bean);
            }
        }
        if (downloadList.size() > 0) {
            NSMeapDownloadBean titleBean = new NSMeapDownloadBean();
            titleBean.setAllSize(-1);
            titleBean.setFileName(context.getString(R.string.button_downloading) + "(" + downloadList.size() + ")");
            returnList.add(titleBean);
            returnList.addAll(downloadList);
        }
        if (downloadedList.size() > 0) {
            NSMeapDownloadBean titleBean = new NSMeapDownloadBean();
            titleBean.setAllSize(-1);
            titleBean.setFileName(context.getString(R.string.text_document_download_success) + "(" + downloadedList.size() + ")");
            returnList.add(titleBean);
            returnList.addAll(downloadedList);
        }
        return returnList;
    }

}

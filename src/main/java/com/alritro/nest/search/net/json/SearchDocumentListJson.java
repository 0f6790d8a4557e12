/*
 * Maps a document-search response into FileBean entries, one per node under
 * fileRelationList.FilerRelation, in the order received. Each missing string field falls back to
 * an empty string, and the size is parsed into a long with 0 as the fallback. The creation Date is
 * kept and also turned into display text by DocumentUtils. Every entry is marked as a file, not a
 * folder, and dataBean must be non-null here since it is read directly.
 */
package com.alritro.nest.search.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索返回文档json封装类
 * 
 */
public class SearchDocumentListJson {
    
    public static List<FileBean> getList(Context context, DataBean dataBean) {
        List<FileBean> list = new ArrayList<FileBean>();
        List<DataBean> dataBeanList2 = dataBean.getListDataBean("fileRelationList.FilerRelation");
        NSMeapLogger.i("dataBeanList2.size() :: " + dataBeanList2.size());
        for (int i = 0; i < dataBeanList2.size(); i++) {
            DataBean dataBean2 = dataBeanList2.get(i);
            // These defaults are used when a key is absent, so the setters below receive "" rather
            // than null for these strings.
            String id = "";
            String name = "";
            String size = "";
            String fileType = "";
            String parentId = "";
            String description = "";
            String fileToken = "";
            String time = "";
            String pdfToken = "";

            FileBean fileBean = new FileBean();
            if (dataBean2.getEndpointValue("id") != null) {
                id = (String) dataBean2.getEndpointValue("id");
            }
            if (dataBean2.getEndpointValue("name") != null) {
                name = (String) dataBean2.getEndpointValue("name");
                // The icon is chosen from the file name, so a nameless entry keeps whatever icon
                // FileBean starts with.
                fileBean.setIcon(DocumentUtils.getFileIcon(context, name));
            }
            if (dataBean2.getEndpointValue("size") != null) {
                size = (String) dataBean2.getEndpointValue("size");
            }
            if (dataBean2.getEndpointValue("fileType") != null) {
                fileType = (String) dataBean2.getEndpointValue("fileType");
            }
            if (dataBean2.getEndpointValue("parentId") != null) {
                parentId = (String) dataBean2.getEndpointValue("parentId");
            }
            if (dataBean2.getEndpointValue("description") != null) {
                description = (String) dataBean2.getEndpointValue("description");
            }
            if (dataBean2.getEndpointValue("fileToken") != null) {
                fileToken = (String) dataBean2.getEndpointValue("fileToken");
            }
            
            if (dataBean2.getEndpointValue("pdfToken") != null) {
                pdfToken = (String) dataBean2.getEndpointValue("pdfToken");
            }

            if (dataBean2.getEndpointValue("createTime") != null) {
                // createTime is expected as a Date object, not text; the relative time label is
                // computed from the value just stored with setTime2.
                Date createTimeDate = (Date) dataBean2.getEndpointValue("createTime");
                fileBean.setTime2(createTimeDate);
                time = DocumentUtils.getDuringTime2(context, fileBean.getTime2());
            }

            fileBean.setId(id);
            fileBean.setName(name);
            // Any parse failure, such as an empty size "" or "12KB", stores 0; a size of "2048"
            // stores 2048.
            try {
                fileBean.setSize(Long.parseLong(size));
            } catch (Exception e) {
                fileBean.setSize(0L);
            }
            fileBean.setFileType(fileType);
            fileBean.setParentId(parentId);
            fileBean.setDescription(description);
            fileBean.setFileToken(fileToken);
            fileBean.setTime(time);
            fileBean.setPdfToken(pdfToken);
            // Search hits from this list are always treated as files.
            fileBean.setIsFolder(false);
            list.add(fileBean);
        }
        return list;
    }


}

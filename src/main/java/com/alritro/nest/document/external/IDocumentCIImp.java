/*
 * Implements IDocumentCI by passing each data call straight to the matching static DocumentRequest
 * method with the same context, handler and arguments, so replies are delivered to the caller's
 * handler. The two navigation methods build intents and start activities through AppManager. They
 * cast the given context to Activity, so it must be one.
 */
package com.alritro.nest.document.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.qrcode.IERCodeManager;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 文件库模块对外接口实现类
 * 
 */

public class IDocumentCIImp implements IDocumentCI {

	@Override
	public void findFilerRelation(Context cxt, Handler handlerDocumentObject,
			int staNum, int endNum, String parentId) {
		// The DocumentRequest call takes one more argument than the interface exposes; an empty
		// string is always supplied for it.
		DocumentRequest.findFilerRelation(cxt, handlerDocumentObject,
				staNum, endNum, parentId,"");
	}

	@Override
	public void createNewFolder(Context cxt, Handler handlerDocumentObject,
			String folderName, String parentId) {
		DocumentRequest.createNewFolder(cxt, handlerDocumentObject, folderName,
				parentId);

	}

	@Override
	public void saveFilerRelation(Context cxt, Handler handlerDocumentObject,
			String path, String name, String fileSize, String parentId) {
		DocumentRequest.saveFilerRelation(cxt, handlerDocumentObject, path,
				name, fileSize, parentId);
	}

	@Override
	public void renameFiler(Context cxt, Handler handlerDocumentObject,
			String filerId, String filerName) {
		DocumentRequest.renameFiler(cxt, handlerDocumentObject, filerId,
				filerName);
	}

	/**
	 * This parameter is named fileId, while the interface calls it recordId; the value is
	 * forwarded unchanged as the file to rename.
	 */
	@Override
	public void renameFilerRelation(Context cxt,
			Handler handlerDocumentObject, String fileId, String filerName) {
		DocumentRequest.renameFilerRelation(cxt, handlerDocumentObject, fileId,
				filerName);
		
	}

	@Override
	public void moveFilerRelation(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList, String filerId) {
		DocumentRequest.moveFilerRelation(cxt, handlerDocumentObject, fileList,
				filerId);
	}

	@Override
	public void delFilerRelation(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList) {
		DocumentRequest.delFilerRelation(cxt, handlerDocumentObject, fileList);

	}

	/**
	 * sortType and fileType are passed in this same order to
	 * DocumentRequest.getFileRelationBySort.
	 */
	@Override
	public void getFileRelationBySort(Context cxt,
			Handler handlerDocumentObject, int startNumber, int pageSize,
			String sortType, String fileType) {
		DocumentRequest.getFileRelationBySort(cxt, handlerDocumentObject,
				startNumber, pageSize, sortType, fileType);
	}

	@Override	
	public void saveMyFiler(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList, String filerId) {
		DocumentRequest.saveMyFiler(cxt, handlerDocumentObject, fileList,
				filerId);	
	}

	@Override
	public void createShareFiler(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList, List<User> userList) {
		DocumentRequest.createShareFiler(cxt, handlerDocumentObject, fileList,
				userList);	
	}

	@Override
	public void getShareFilerRelation(Context cxt,
			Handler handlerDocumentObject, int startNumber, int pageSize) {
		DocumentRequest.getShareFilerRelation(cxt, handlerDocumentObject,
				startNumber, pageSize);
	}

	@Override
	public void getFilerAndRelationByFilerId(Context cxt,
			Handler handlerDocumentObject, String filerId,int startNumber,int pageSize){
		DocumentRequest.getFilerAndRelationByFilerId(cxt,
				handlerDocumentObject, filerId,startNumber,pageSize);
	}
	
	@Override
	public void getPubFilerRelation(Context cxt,
			Handler handlerDocumentObject, String filerId, int staNum, int endNum) {
		DocumentRequest.getPubFilerRelation(cxt,
				handlerDocumentObject, filerId, staNum, endNum);
	}
	@Override
	public void getFilerRelationById(Context cxt,
			Handler handlerDocumentObject, String filerId) {
		DocumentRequest.getFilerRelationById(cxt,
				handlerDocumentObject, filerId);
		
	}
	
	/**
	 * There are three outcomes. A non-null tenantId that differs from the current company id opens
	 * the error page, even when an id is given; for example, tenantId "A" against current "B".
	 * Otherwise a non-empty id opens DownloadSingleDocumentActivity with that id as the "id"
	 * extra. An empty or null id shows a "document not exist" toast and falls back to
	 * DocumentActivity. A null tenantId skips the company check entirely.
	 */
	@Override
	public void startDocumentDownloadSingleActivity(Context cxt, String tenantId,
			String id, String session) {
		String tenantIdCurrent = NSIMService.getInstance(cxt).getCompanyId();
		if (tenantId != null && !tenantId.equals(tenantIdCurrent)) {
			IERCodeManager.getIntance().getIERCodeCI().startErrorActivity(cxt);
		} else if(!TextUtils.isEmpty(id)){
			Intent intent = new Intent(cxt, DownloadSingleDocumentActivity.class);
			intent.putExtra("id", id);
			AppManager.getAppManager().startActivity((Activity) cxt, intent, session);
		} else{
			NSMeapToast.showToast(cxt, R.string.toast_document_not_exist);
			Intent intent = new Intent(cxt, DocumentActivity.class);
			AppManager.getAppManager().startActivity((Activity) cxt, intent, session);
		}
	}

	/**
	 * No tenant or id check applies here: PersonalDocumentActivity is always opened, and tag and
	 * session go unchanged to AppManager.startActivityForResult.
	 */
	@Override
	public void openDocumentActivity(Context cxt, int tag, String session) {
		Intent intent = new Intent(cxt, PersonalDocumentActivity.class);
		AppManager.getAppManager().startActivityForResult((Activity) cxt, intent, tag,session);
	}
}

package com.alritro.meap.core.net.http.bigio.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传常用方法
 */
public class NSMeapUploadUtil {

	/**
	 * 删除持久化上传信息
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            文件名
	 * @param dBinder
	 *            上传服务Binder
	 */
	public static void deleteUploadInfoByUrl(Context context, String fileName,
			NSMeapUploadService.UploadBinder dBinder) {
		// 终止进程
		dBinder.stopUpload(fileName);
		// The binder stops by path, but the record is deleted by name, so fileName must equal the
		// path used to start the upload.
		NSMeapUploadHelper.getInstance(context).deleteUploadByfilename(fileName, null);

	}

	/**
	 * @Title: findAllUploadingUploadBean
	 * @Description: 	获取所有上传中的任务
	 * @param context	上下文
	 * @return 			上传任务集合
	 */
	public static List<NSMeapUploadBean> findAllUploadingUploadBean(Context context) {
		List<NSMeapUploadBean> list = NSMeapUploadHelper.getInstance(context).getAllUploadBean();
		List<NSMeapUploadBean> upLoadList = new ArrayList<NSMeapUploadBean>();
		if (list != null) {
			for (NSMeapUploadBean mUploadBean : list) {
				// Rows in the uploading state are rewritten as paused in the database, so this
				// lookup changes stored state.
				if (mUploadBean.getState() == NSMeapUploadCommon.UPLOAD_STATE_UPLOADING) {
					// 客户端主动终止，修改状态为::暂停
					mUploadBean.setState(NSMeapUploadCommon.UPLOAD_STATE_PAUSE);
					NSMeapUploadHelper.getInstance(context).updataUploadBean(mUploadBean);
					upLoadList.add(mUploadBean);
				}
			}
		}
		return upLoadList;
	}

	/**
	 * @Title: findUploadBean
	 * @Description: 获取当前上传情况
	 * @param uploadBean	指定上传任务
	 * @param context			上下文
	 * @return NSMeapUploadBean	最新的上传任务
	 */
	public static NSMeapUploadBean findUploadBean(NSMeapUploadBean uploadBean, Context context) {

		// Null when no row has this bean's file ID.
		NSMeapUploadBean mInfo = NSMeapUploadHelper.getInstance(context).getByPk(uploadBean);
		return mInfo;
	}

	/**
	 * @Title: findFristUploadBean
	 * @Description: 获取当前的上传进度，并修改状态为暂停
	 * @param uploadBean	指定上传任务
	 * @param context		上下文
	 * @return 			数据库中的上传任务
	 */
	public static NSMeapUploadBean findFristUploadBean(NSMeapUploadBean uploadBean, Context context) {

		NSMeapUploadBean mInfo = NSMeapUploadHelper.getInstance(context).getByPk(uploadBean);
		if (mInfo != null) {
			// Only progress is copied into the caller's bean. The returned bean is the stored one,
			// now marked paused.
			uploadBean.setProgress(mInfo.getProgress());
			// 客户端主动终止，修改状态为::暂停
			mInfo.setState(NSMeapUploadCommon.UPLOAD_STATE_PAUSE);
			NSMeapUploadHelper.getInstance(context).updataUploadBean(mInfo);

		}
		return mInfo;
	}

	/**
	 * @Title: findAllUploadBean
	 * @Description: 获取所有上传任务
	 * @param context		上下文
	 * @return 			上传任务集合
	 */
	public static List<NSMeapUploadBean> findAllUploadBean(Context context) {
		List<NSMeapUploadBean> list = NSMeapUploadHelper.getInstance(context).getAllUploadBean();
		return list;
	}

}

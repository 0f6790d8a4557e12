package com.alritro.nest.document.external;

import android.content.Context;
import android.os.Handler;

import com.alritro.model.User;
import com.alritro.nest.document.bean.FileBean;

import java.util.List;

/**
 * 文件库模块对外接口说明
 */

public interface IDocumentCI {
	
	/**
	 * 查找文件夹内容列表
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param staNum 开始位置
	 * @param endNum 偏移量
	 * @param parentId 文件夹id
	 */
	void findFilerRelation(Context cxt, Handler handlerDocumentObject,
			int staNum, int endNum, String parentId);

	/**
	 * 新建文件夹
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param folderName 文件夹名
	 * @param parentId 父文件夹id
	 */
	void createNewFolder(Context cxt, Handler handlerDocumentObject,
			String folderName, String parentId);

	/**
	 * 保存上传的文件项
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param path 文件的fileToken
	 * @param name 文件名
	 * @param fileSize 文件大小
	 * @param parentId 文件存储位置
	 */
	void saveFilerRelation(Context cxt, Handler handlerDocumentObject,
			String path, String name, String fileSize, String parentId);
	
	/**
	 * 重命名文件夹
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param filerId 文件夹id
	 * @param filerName 名称
	 */
	void renameFiler(Context cxt, Handler handlerDocumentObject, String filerId,
			String filerName);
	
	
	/**
	 * 重命名文件
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param recordId 文件id
	 * @param filerName 文件名
	 */
	void renameFilerRelation(Context cxt, Handler handlerDocumentObject, String recordId,
			String filerName);
	
	
	/**
	 * 移动文件到指定目录
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param fileList 指定文件list
	 * @param fileId 指定文件夹的id
	 */
	void moveFilerRelation(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList, String fileId);
	
	/**
	 * 删除文件或者文件夹
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param fileList 要删除的文件list
	 */
	void delFilerRelation(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList);
	
	/**
	 * 按文件类型和排序方式查询文件列表
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param startNumber 起始位置
	 * @param pageSize 偏移量
	 * @param sortType 文件类型
	 * @param fileType 排序方式
	 */
	void getFileRelationBySort(Context cxt, Handler handlerDocumentObject,
			int startNumber, int pageSize, String sortType, String fileType);
	
	
	/**
	 * 复制文件到个人文件区
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param fileList 指定文件list
	 * @param filerId 指定文件夹id
	 */
	void saveMyFiler(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList, String filerId);
	
	
	/**
	 * 创建分享
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param fileList 指定文件list
	 * @param userList 分享的用户list
	 */
	void createShareFiler(Context cxt, Handler handlerDocumentObject,
			List<FileBean> fileList, List<User> userList);
	
	/**
	 * 查看共享文件列表
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param startNumber 起始位置
	 * @param pageSize 偏移量
	 */
	void getShareFilerRelation(Context cxt, Handler handlerDocumentObject,
			int startNumber, int pageSize);
	
	
	/**
	 * 查找文件文件夹
	 * @param cxt 上下文
	 * @param handlerDocumentObject	区域列表消息hand柄
	 * @param filerId 文件夹id
	 * @param startNumber 起始位置
	 * @param pageSize 偏移量
	 */
	void getFilerAndRelationByFilerId(Context cxt, Handler handlerDocumentObject, String filerId,int startNumber,int pageSize);
	
	
	/**
	 * 查看公共文件列表
	 * 
	 * @param cxt
	 *            上下文
	 * @param handlerDocumentObject
	 *            区域列表消息hand柄
	 * @param filerId
	 *            文件夹id
	 * @param staNum
	 *            起始位置
	 * @param endNum
	 *            偏移量
	*/
	 void getPubFilerRelation(Context cxt, Handler
	 handlerDocumentObject,String filerId, int staNum, int endNum);
	 
	 /**
	  * 根据文件或者文件夹Id获取文件
	 * @param cxt 上下文
	 * @param handlerDocumentObject 区域列表消息hand柄
	 * @param filerId 文件文件夹id
	  */
	void getFilerRelationById(Context cxt, Handler handlerDocumentObject,
			String filerId);
	
	
	/**
	 * 下载中转
	 * @param cxt 上下文
	 * @param tenantId 下载文件所在企业的tenantId
	 * @param fileToken 文件id
	 * @param session 页面标题
	 */
	void startDocumentDownloadSingleActivity(Context cxt, String tenantId,
			String fileToken, String session);
	
	/**
	 * Opens the personal document screen and expects a result back. In IDocumentCIImp, tag is the
	 * request code that returns with that result, and session is handed to the app manager
	 * together with the intent. cxt is cast to Activity there, so it must be an activity context.
	 */
	void openDocumentActivity(Context cxt, int tag, String session);
}

/*
 * Holds string and int constants in nested classes. Two are fully qualified service interface
 * names. Method holds method-name strings, ExtraKey holds key strings, and RequestResultCode holds
 * one int request code.
 */
package com.alritro.nest.document.net;

public class ConstantDocument {

	/**
	 * Fully qualified name of the filer API service interface, held as a plain string rather than
	 * a class reference.
	 */
	public static final String INTERFACE_NAME="com.alritro.meap.api.filer.service.IFilerApiService";
	
	public static final String INTERFACE_NAME_USER_CENTRE="com.alritro.meap.api.user.service.IUserCenterAPIService";
	
	/**
	 * Method-name strings; the value of each constant is the text that callers receive, and it can
	 * differ from the constant's own name.
	 */
	public static class Method{
		//查询用户或群组（部门）下的文件
		public static final String METHOD_SEARCH_FILER_RELATION="serachFilerRelation";
		
		//查询文件信息的方法
		public static final String METHOD_GET_FILER_RELATION_BY_ID="getFilerRelationById";
		
		//重命名文件或文件夹
		public static final String METHOD_RENAME_FILER_RELATION="renameFilerRelation";
		
		//删除文件或文件夹的方法
		public static final String METHOD_DEL_FILER_RELATION="delFilerRelation";
		//创建文件或文件夹的方法
		public static final String METHOD_CREATE_FILER="createFiler";
		
		//返回应用下静态资源文件方法
		public static final String METHOD_GET_PUB_FILER_RELATION="getPubFilerRelation";
		
		public static final String METHOD_FIND_FILER_RELATION="findFilerRelation";
		
		//文件移动方法
		public static final String METHOD_MOVE_FILER_RELATION="moveFilerRelation";
		
		//文件分享方法
		public static final String METHOD_GET_SHARE_FILER_RELATION="getShareFilerRelation";
		//根据用户获取分享方法
		public static final String METHOD_GET_SHARE_FILER_RELATION_BY_USER_ID="getShareFilerRelationByUserId";
		
		public static final String METHOD_GET_FILE_RELATION_BY_SORT="getFileRelationBySort";
		
		/**
		 * The singular and plural name checks are separate method names with distinct string
		 * values.
		 */
		public static final String METHOD_CHECK_FILER_RELATION_BY_NAME="checkFilerRelationByName";
		
		public static final String METHOD_CHECK_FILER_RELATION_BY_NAMES="checkFilerRelationByNames";
		
		//添加文件
		public static final String METHOD_SAVE_FILER="saveMyFiler";
		
		/**
		 * The value is "getFilerAndRelationByFilerId", with no Share segment, so the constant name
		 * and the string it carries differ.
		 */
		public static final String METHOD_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID="getFilerAndRelationByFilerId";
		
		public static final String  METHOD_RENAME_FILER="renameFiler";
		
		public static final String  METHOD_FIND_USER_INFO_USER_ID="findUserInfoByUserId";
		
		public static final String  METHOD_SAVE_FILER_RELATION="saveFilerRelation";
		
		public static final String METHOD_CREATE_SHARE_FILER="createShareFiler";
		/** 文件的分享记录 */
		public static final String METHOD_GET_SHARED_USERS="getSharedUserList";
	}

	/**
	 * Key strings for passing values; their casing differs from key to key, so each value must be
	 * used exactly as written.
	 */
	public static class ExtraKey{
		
		public static final String KEY_DOCUMENT_TYPE="DOC_TYPE";
		
		public static final String KEY_DOCUMENT_FILE_TYPE="FILE_TYPE";

		public static final String KEY_DOCUMENT_TRANSFER="transfer";    //文件选择界面传递过来的参数

		public static final String KEY_DOCUMENT_TRANSFER_MAP_DOWNLOAD = "MapFileBeanDownload";  //文件传输界面待下载任务传递参数

		public static final String KEY_DOCUMENT_LIST_UPLOAD = "FileBeanListUpload";  //文件传输界面待上传任务传递参数
		
	}
	
	/**
	 * Integer request codes; the only one is CODE_UPLOAD_REQUEST with value 1, so a new code needs
	 * a different value to be told apart.
	 */
	public static class RequestResultCode{
		
		public static final int CODE_UPLOAD_REQUEST=1;
	}
}

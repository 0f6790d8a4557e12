/*
 * Shared constants for the upload module: Intent action strings for upload broadcasts, keys for
 * the values put in a broadcast's bundle, and the integer states stored in the m_state column by
 * NSMeapUploadHelper. NSMeapUploadUtil compares records against UPLOAD_STATE_UPLOADING and writes
 * UPLOAD_STATE_PAUSE back. The states run -1 (init), 0 (waiting), 1 (unknown), 2 (uploading), 4
 * (done) and 5 (paused); no constant uses 3. UPDATA_PROGRESSBAR_TIMES is the one field that is not
 * final, so other code can change it at runtime.
 */
package com.alritro.meap.core.net.http.bigio.upload;

/**
 * 上传常量定义
 */
public class NSMeapUploadCommon {
	/**
	 * 进度条更新频率
	 */
	public static int UPDATA_PROGRESSBAR_TIMES = 100;
	
	/**
	 * 暂停上传操作广播
	 */
	public static final String BROADCAST_ACTION_STOP_UPLOAD = "com.jp.upload.stop";
	/**
	 * 开始上传
	 */
	public static final String BROADCAST_ACTION_BEGIN_UPLOAD = "com.jp.upload.begin";
	/**
	 * 传输过程异常
	 */
	public static final String BROADCAST_ACTION_EXCEPTION = "com.jq.upload.exception";
	/**
	 * 上传完毕
	 */
	public static final String BROADCAST_ACTION_UPLOAD_OK = "com.jq.finish.upload.ok";
	
	public static final String BROADCAST_ACTION_OTHER_PROGRESS = "com.jq.progress.other";

	/**
	 * 上传传递文件名
	 */
	public static final String MESSAGE_FILENAME = "fileName";
	/**
	 * 上传传递进度
	 */
	public static final String MESSAGE_PROGRESS_NAME = "now_progress";
	/**
	 * 上传速度
	 */
	public static final String MESSAGE_RATE_NAME = "now_rate";
	/**
	 * 上传异常
	 */
	public static final String MESSAGE_UPLOAD_EXCEPTION = "upload_exception";
	/**
	 * 上传类型
	 */
	public static final String MESSAGE_UPLOAD_TYPE = "upload_type";
	/**
	 * 上传文件大小
	 */
	public static final String MESSAGE_UPLOAD_ALLSIZE = "all_upload_size";
	/**
	 * 传递值集合名
	 */
	public static final String MESSAGE_BUNDLE_NAME = "message_name";

	/**
	 * 初始化
	 */
	public static final int UPLOAD_STATE_INIT = -1;
	
	/**
	 * 等待上传，断开点上传
	 */
	public static final int UPLOAD_STATE_WAIT = 0;
	/**
	 * 未知
	 */
	public static final int UPLOAD_STATE_UNKNOWN = 1;
	/**
	 * 上传中
	 */
	public static final int UPLOAD_STATE_UPLOADING = 2;
	/**
	 * 上传完毕
	 */
	public static final int UPLOAD_STATE_OK = 4;
	/**
	 * 暂停
	 */
	public static final int UPLOAD_STATE_PAUSE = 5;
	
}

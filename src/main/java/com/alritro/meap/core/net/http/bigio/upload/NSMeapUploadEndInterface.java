package com.alritro.meap.core.net.http.bigio.upload;

/**
 * Package-private callback; the argument is the name of the file whose upload should stop.
 */
interface NSMeapUploadEndInterface {
	/**
	 * 停止上传
	 * @param fileName 文件名
	 */
	public void stopUpload(String fileName);

}

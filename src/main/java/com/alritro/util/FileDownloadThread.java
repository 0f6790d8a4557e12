/*
 * Runs one file download on its own thread by handing the URL, target path and listener to
 * HttpPostUtil.downloadFile.
 */
package com.alritro.util;

public class FileDownloadThread extends Thread {
	private String downloadUrl;
	private String targetFilePath;
	private HttpPostUtil.FileStatusListener listener;

	public FileDownloadThread(String downloadUrl, String tartgetFilePath,
			HttpPostUtil.FileStatusListener listener) {
		this.downloadUrl = downloadUrl;
		this.targetFilePath = tartgetFilePath;
		this.listener = listener;
	}

	@Override
	public void run() {
		super.run();
		HttpPostUtil.downloadFile(downloadUrl, targetFilePath, listener);

	}

	public void stopDownload() {
		// The flag is static on HttpPostUtil, so every FileDownloadThread shares it; onStop runs
		// here on the caller's thread.
		HttpPostUtil.downloadCancelled = true;
		if(listener != null){
		    listener.onStop(downloadUrl);
		}
		LogUtils.d("downloadCancelled:" + HttpPostUtil.downloadCancelled);
	}

}

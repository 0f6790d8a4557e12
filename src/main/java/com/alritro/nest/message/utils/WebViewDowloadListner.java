/*
 * Handles a WebView download request by handing the URL to the owning MessageDetailActivity's
 * download binder, which saves into the path returned by FilePathUtil.getDefaultCrashPath. The
 * transfer callbacks report through toasts: a notice on start and the error text on failure. On
 * success the saved file is opened, PDFs with a PDF viewer and anything else through a system app
 * chooser.
 */
package com.alritro.nest.message.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.utils.FileUtil;

import java.io.File;

public class WebViewDowloadListner implements DownloadListener {

	private MessageDetailActivity activity;

	public WebViewDowloadListner(MessageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Without a bound download binder the request is dropped with no message to the user.
		if (null != activity.downloadBinder) {
			final String targetFile = FilePathUtil.getDefaultCrashPath(activity);
			activity.downloadBinder.startDownLoadByUrl(url, targetFile , false,
					new DataTransferThread.NSMeapOnStateChangeListener() {

						@Override
						public void onStop(String url) {

						}

						@Override
						public void onStart(String url, String fileToken) {
							// Toasts go through runOnUiThread so they show whichever thread the
							// transfer callbacks run on.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "正在下载",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onWaiting(String url) {
						}

						@Override
						public void onSuccess(String url, final String filePath,
								String fileToken) {
							NSMeapLogger.e(filePath + "----------------");
							File file = new File(filePath);
							NSMeapLogger.e(file.exists() + "----------------");
							// If the reported path does not exist, nothing is shown or opened.
							if (file.exists()) {
								// The extension must be exactly "pdf" or "PDF"; a mixed-case one
								// such as "Pdf" takes the chooser branch.
								if (FileUtil.getExtension(filePath).equals("pdf")
										|| FileUtil.getExtension(filePath).equals(
												"PDF")) {
									PackageManager pm = activity
											.getPackageManager();
									// A PDF opens in the phone's app that views PDFs. If there is
									// none, the user is asked to retry.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setDataAndType(Uri
											.fromFile(file),
											"application/pdf");
									// resolveActivity returns null when no installed activity
									// accepts this data and type, the case in which startActivity
									// would throw ActivityNotFoundException.
									if (null != pm.resolveActivity(intent, 0)) {
										activity.startActivity(intent);
									} else {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(activity, "打不开请重试",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								} else {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setData(Uri.fromFile(file));
									// A chooser with a null title lets the user pick any app that
									// handles the file URI; no MIME type is set on this intent.
									Intent destIntent = Intent.createChooser(intent, null);
									activity.startActivity(destIntent);
								}

							}

						}

						@Override
						public void onLoading(String url, int total, int progress,
								int rate) {

						}

						@Override
						public void onFailure(String url, final String errorMsg) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, errorMsg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					},targetFile);

		}

	}
}

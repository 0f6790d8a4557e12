/*
 * Opens a caller-built intent in another app, or offers a download when no app can handle it.
 * openAvailableSoft asks the PackageManager which activities match the intent and shows the system
 * chooser if any do. Otherwise, PDF, Word and PowerPoint types get a yes/no dialog whose yes
 * button opens a download page in the browser, and any other type gets a short toast.
 */
package com.alritro.meap.core.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alritro.meap.core.util.NSMeapToast;

import java.util.List;

/**
 * <pre>
 * 特出软件打开
 * </pre>
 */
public class SoftwareUtil {
	private static final String TYPE_PDF = "application/pdf";// MIME类型
	private static final String TYPE_WORD = "application/msword";// MIME类型
	private static final String TYPE_EXCEL = "application/vnd.ms-excel";// MIME类型
	private static final String TYPE_PPT = "application/vnd.ms-powerpoint";// MIME类型
	 private static final String OFFICE_DOWNLOAD_URL =
	 "http://appdl.hicloud.com/dl/appdl/application/apk/cc/ccd187b4001d4b749c01a26897346347/cn.wps.moffice.1302210121.apk?sign=baidu@baidu&cno=4021001";
	 private static final String PDF_DOWNLOAD_URL =
	 "http://www.coolapk.com/dl?v=QVBLNmIzNzY4YWF3bw&h=b5897e7372c91fa283690acd87be6711&from=baidu";

	/**
	 * <pre>
	 * 直接打开第三方软件,如果没有就下载
	 * </pre>
	 * 
	 * @param context
	 *            上下文
	 * @param specified
	 *            附带的消息
	 */
	public static void openAvailableSoft(final Context context,
			final Intent specified) {
		PackageManager manager = context.getPackageManager();
		// 查询所有符合 intent 跳转目标应用类型的应用
		// 确定是否有可用的跳转应用
		List<ResolveInfo> localApp = manager.queryIntentActivities(specified, 0);
		// 如果不为空，表示有可用的应用打开
		if (localApp != null && !localApp.isEmpty()) {
			// A failure to start the chooser is rethrown as an unchecked exception carrying only
			// the message, so the original exception's type and stack are not attached.
			try {
				// 使用系统弹窗进行选择
				context.startActivity(Intent.createChooser(specified,
						"选择要打开的程序"));
			} catch (Exception ex) {
				throw new RuntimeException(ex.getMessage());
			}
		} else {
			// 判断是否支持没有的类型
			if (TYPE_PDF.equals(specified.getType())
					|| TYPE_WORD.equals(specified.getType())
					|| TYPE_PPT.equals(specified.getType())) {
				// Only these three MIME types reach this dialog. The click handler reads the
				// intent's type again, so PDF gets the PDF link while Word and PowerPoint share
				// the other link.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("下载提醒")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the positive button has a listener; the negative
										// button is given null, so it just dismisses the dialog.
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											Uri uri;
											if (TYPE_PDF.equals(specified.getType()))
												uri = Uri.parse(PDF_DOWNLOAD_URL);
											else
												uri = Uri
														.parse(OFFICE_DOWNLOAD_URL);
											// 直接跳转到浏览器进行下载
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											context.startActivity(intent);
											break;
										default:
											break;
										}
									}

								}).setNegativeButton("否", null)
						.setMessage("有可用的软件，是否要下载？");
				// Showing a dialog needs a context attached to a window, such as an Activity; an
				// application context cannot host it.
				builder.show();
			} else {
				NSMeapToast.showToast(context, "没有可用软件");
			}
		}
	}

}

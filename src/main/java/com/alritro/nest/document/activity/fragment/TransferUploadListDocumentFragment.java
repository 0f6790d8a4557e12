/*
 * Lists upload tasks. Files passed in through the hosting activity's intent become paused upload
 * beans. These are merged with the uploads already stored by NSMeapUploadHelper, grouped by
 * FileBeanStatusClassifier, and drawn as rows in ll_container. Tapping a row's progress bar stops
 * or starts that file through MainAppActivity.mUploadBinder. The listener given to startUpload
 * updates the bean's state and posts bar changes through handler. A finished upload rebuilds the
 * whole list and registers the file under filerId with DocumentRequest.saveFilerRelation.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.utils.FileBeanStatusClassifier;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.view.RoundProgressBarForUpload;
import com.alritro.rmad.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上传任务列表
 */

public class TransferUploadListDocumentFragment extends DocumentFragment {

	/* 上传任务状态 */
	private static final int UPLOAD_STATE_WAITING = 0;
	/**
	 * These values are compared with NSMeapUploadBean.getState(); only UPLOADING and PAUSE have
	 * tap actions, and SUCCESS hides the bar.
	 */
	private static final int UPLOAD_STATE_UPLOADING = 2;
	private static final int UPLOAD_STATE_SUCCESS = 4;
	private static final int UPLOAD_STATE_PAUSE = 5;

	/**
	 * Set to the activity in onCreate and used for inflating rows, reading the upload database
	 * path and building the upload URL.
	 */
	private Context context;

	/**
	 * Target folder id from the fragment arguments; it stays empty when the argument is absent and
	 * is sent with each successful upload's saveFilerRelation call.
	 */
	private String filerId = "";
	/* 展示数据 */
	private List<FileBean> filerList = new ArrayList<FileBean>();

	/**
	 * 是否当前的fragment
	 */
	public static boolean isCurrentFragment = true;

	/** 内容视图 */
	private LinearLayout ll_container;

	/**
	 * Bound to the looper of the thread that creates the fragment. Upload callbacks post bar
	 * updates through it, and it is also the reply target for saveFilerRelation. Its callback
	 * handles no message id and returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Requires the intent to carry extras and the fragment to have arguments, because getExtras()
	 * and getArguments() are dereferenced before any null check.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();

		if (getActivity().getIntent().getExtras()
				.getSerializable("FileBeanListUpload") != null) {
			List<FileBean> list = (List<FileBean>) getActivity().getIntent()
					.getExtras().getSerializable("FileBeanListUpload");
			if (list != null) {
				filerList.addAll(list);
			}
		}
		if (getArguments().getString("filerId") != null) {
			filerId = getArguments().getString("filerId");
		}
	}

	/**
	 * ll_container is assigned here, so addUploadView can only run after this method.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_download_list,
				container, false);
		ll_container = (LinearLayout) view
				.findViewById(R.id.ll_download_container);
		return view;
	}

	/**
	 * Each incoming FileBean becomes an upload bean stamped with the current time. It starts in
	 * PAUSE, so the bar's tap handler takes the startUpload branch when addUploadView calls
	 * performClick on it.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<NSMeapUploadBean> meapUploadBeans = new ArrayList<NSMeapUploadBean>();
		for (FileBean fileBean : filerList) {
			NSMeapUploadBean nsMeapUploadBean = new NSMeapUploadBean();
			nsMeapUploadBean.setFileName(fileBean.getName());
			nsMeapUploadBean.setFilePath(fileBean.getFile().getAbsolutePath());
			// The long size is narrowed to int here, because NSMeapUploadBean stores an int.
			nsMeapUploadBean.setFileSize((int) fileBean.getSize());
			nsMeapUploadBean.setState(UPLOAD_STATE_PAUSE);
			nsMeapUploadBean.setTime(new Date().getTime());
			meapUploadBeans.add(nsMeapUploadBean);
		}

		addUploadView(meapUploadBeans);
	}

	/**
	 * The list is rebuilt from stored uploads only when isCurrentFragment was cleared while this
	 * fragment was away; the flag is then set back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isCurrentFragment) {
			addUploadView(new ArrayList<NSMeapUploadBean>());
		}
		isCurrentFragment = true;
	}

	/**
	 * Clears the container, reads every stored upload bean (a null result counts as empty),
	 * appends the given beans, and lets getClassifiedUploadList order and group them. One view is
	 * added per result: a bean whose file ID is "-1" becomes a catalog header showing its name,
	 * and any other bean becomes a full upload row.
	 */
	private void addUploadView(List<NSMeapUploadBean> meapUploadBeans) {
		ll_container.removeAllViews();
		List<NSMeapUploadBean> beans = NSMeapUploadHelper.getInstance(context,
				UcManager.getInstance(context).getDatabasePath())
				.getAllUploadBean();
		if (beans == null) {
			beans = new ArrayList<NSMeapUploadBean>();
		}
		// New beans are appended after the stored ones so the classifier sees both sets together.
		beans.addAll(meapUploadBeans);
		beans = FileBeanStatusClassifier
				.getClassifiedUploadList(context, beans);
		if (beans.size() > 0) {
			NSMeapLogger.e("~~~~~~~bans.size :: " + beans.size());
			for (final NSMeapUploadBean bean : beans) {
				View view = null;
				if ("-1".equals(bean.getFileID())) {
					/* ======获取分类文件类型的itemview======== */
					view = View.inflate(context, R.layout.catalog_item, null);
					TextView textView = (TextView) view
							.findViewById(R.id.contactitem_catalog);
					textView.setText(bean.getFileName());
				} else {
					NSMeapLogger.i("~~~~~~~bean.getFileSize() :: "
							+ bean.getFileSize());

					// A zero-size bean gets no row at all; continue also skips the addView at the
					// end of the loop.
					if (bean.getFileSize() == 0) {
						continue;
					}
					// 获取上传任务itemview
					view = View.inflate(context,
							R.layout.item_document_upload, null);
					/* ============ 获取各个控件 =============== */
					ImageView imageView = (ImageView) view
							.findViewById(R.id.item_document_download_image);
					TextView name = (TextView) view
							.findViewById(R.id.item_document_download_name);
					TextView time = (TextView) view
							.findViewById(R.id.item_document_download_time);
					TextView size = (TextView) view
							.findViewById(R.id.item_document_download_size);
					TextView tv_had_been_deleted = (TextView) view
							.findViewById(R.id.item_document_download_had_been_deleted);
					final RoundProgressBarForUpload bar = (RoundProgressBarForUpload) view
							.findViewById(R.id.item_document_download_progress_bar);
					CheckBox box = (CheckBox) view
							.findViewById(R.id.item_document_download_checkbox);

					// Tapping the row opens the local file; openFile shows a toast when it cannot
					// be opened.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openFile(context, bean.getFilePath());
						}
					});

					/* >>> 获取不同格式文件的相应的图标 <<< */
					imageView.setBackgroundResource(DocumentUtils.getFileIcon(
							context, bean.getFileName()));
					name.setText(bean.getFileName());
					String timeTemp = DocumentUtils.getDuringTime2(context,
							new Date(bean.getTime()));
					time.setText(timeTemp);
					// If convertStorage throws, the size label falls back to "0".
					try {
						size.setText(DocumentUtils.convertStorage(bean
								.getFileSize()));
					} catch (Exception e) {
						size.setText("0");
					}
					/* >>> 点击进度条暂停或继续上传 <<< */
					bar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (MainAppActivity.mUploadBinder == null) {
								return;
							}
							if (UPLOAD_STATE_SUCCESS == bean
									.getState()) {
								return;
							}
							switch (bean.getState()) {
							case UPLOAD_STATE_UPLOADING:
								NSMeapLogger
										.w("clickDownloadBtn >>> UPLOAD_STATE_UPLOADING");
								// The upload is stopped by file path, and the bean is marked PAUSE
								// at once rather than waiting for onStop.
								MainAppActivity.mUploadBinder.stopUpload(bean
										.getFilePath());
								bean.setState(UPLOAD_STATE_PAUSE);
								break;
							case UPLOAD_STATE_PAUSE:
								NSMeapLogger
										.i("clickDownloadBtn >>> UPLOAD_STATE_PAUSE");

								DocumentBaseActivity activity = (DocumentBaseActivity) context;
								String url = DocumentBaseActivity.getFileUploadUrl(context);
								// The listener captures this row's bean and bar, so each callback
								// updates only this row. All bar changes go through handler.post
								// so they run on the handler's looper.
								MainAppActivity.mUploadBinder.startUpload(
										bean.getFilePath(),
										url,
										UcManager
												.getInstance(context)
												.getDatabasePath(),
										new DataTransferThread.NSMeapOnStateChangeListener() {

											@Override
											public void onWaiting(String filePath) {
												bean.setState(UPLOAD_STATE_WAITING);
											}

											@Override
											public void onSuccess(String url,
													String filePath,
													String fileToken) {
												NSMeapLogger.i("url :: " + url);
												NSMeapLogger.i("filePath :: "
														+ filePath);
												NSMeapLogger.i("fileToken :: "
														+ fileToken);
												// SUCCESS is set before the posted rebuild, so a tap
												// arriving in between is ignored.
												bean.setState(UPLOAD_STATE_SUCCESS);

												handler.post(new Runnable() {

													@Override
													public void run() {
														int total = bean
																.getFileSize();
														bar.setProgress(total);
														bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
														bar.setVisibility(View.INVISIBLE);
														// After filling and hiding the bar, the whole list
														// is rebuilt from storage with no extra beans.
														ll_container
																.removeAllViews();
														addUploadView(new ArrayList<NSMeapUploadBean>());
													}
												});
												// Sent right after posting, not after the rebuild.
												// The file token, name and size (as text) are filed
												// under filerId, and the reply goes to handler,
												// whose callback handles no message.
												DocumentRequest
														.saveFilerRelation(
																context,
																handler,
																fileToken,
																bean.getFileName(),
																String.valueOf(bean
																		.getFileSize()),
																filerId);
											}

											@Override
											public void onStop(String filePath) {
												NSMeapLogger
														.i("前端 onStop  filePath ="
																+ bean.getFilePath());
												// Back in PAUSE, a later tap restarts the upload;
												// the bar shows the continue status.
												bean.setState(UPLOAD_STATE_PAUSE);
												handler.post(new Runnable() {

													@Override
													public void run() {
														bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD_GO_ON);
													}
												});
											}

											@Override
											public void onStart(
													String filePath,
													String uri) {
												// Marks the bean uploading so the next tap stops it.
												bean.setState(UPLOAD_STATE_UPLOADING);
												handler.post(new Runnable() {

													@Override
													public void run() {
														bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOADING);
													}
												});
											}

											@Override
											public void onLoading(
													String filePath, int total,
													int progress, int rate) {
												NSMeapLogger.i("前端 onLoading total = "
														+ total
														+ ", progress = "
														+ progress
														+ ", rate = " + rate);
												// The size is replaced by the total the transfer
												// reports, and percent rounds progress*100/total to
												// one decimal half up. For example, progress 512 and
												// total 2048 give "25.0%". With total 0 the float
												// division yields NaN or Infinity, which new
												// BigDecimal(double) rejects with
												// NumberFormatException.
												bean.setFileSize(total);
												bean.setState(UPLOAD_STATE_UPLOADING);
												String percent = (new BigDecimal(
														progress * 100.0f
																/ total))
														.setScale(1,
																BigDecimal.ROUND_HALF_UP)
														+ "%";
												String progresstotl = DocumentUtils
														.convertStorage(progress)
														+ "/"
														+ DocumentUtils
																.convertStorage(total);

												handler.post(new Runnable() {

													@Override
													public void run() {
														// Max and progress come from the values captured for
														// this callback, so the bar reflects the latest
														// report.
														bar.setMax(total);
														bar.setProgress(progress);
														bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOADING);
													}
												});

											}

											@Override
											public void onFailure(
													String filePath, String info) {
												NSMeapLogger.e("filePath :: "
														+ bean.getFilePath());
												NSMeapLogger.e("url :: "
														+ filePath);
												NSMeapLogger.e("error :: "
														+ info);
												// A failed upload returns to PAUSE, so tapping the
												// bar tries again.
												bean.setState(UPLOAD_STATE_PAUSE);

												handler.post(new Runnable() {

													@Override
													public void run() {
														bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
													}
												});
											}
										});
								break;
							default:
								break;
							}
						}
					});

					// performClick runs the tap listener above, so the result depends on the
					// bean's current state there. Beans with no server host recorded are passed
					// through it, unless they are already uploading.
					if (UPLOAD_STATE_UPLOADING != bean
							.getState()
							&& (null == bean.getServerHost()	|| "".equals(bean.getServerHost()))) {
						bar.performClick();
					}
					// This check runs after the performClick above, so the state is read after any
					// tap handling.
					if (UPLOAD_STATE_SUCCESS == bean
							.getState()) {
						bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
						bar.setVisibility(View.INVISIBLE);
					}
					NSMeapLogger.e("~~~~~~~info :: " + "progress:"
							+ bean.getProgress() + "total:" + bean.getFileSize()
							+ "status:" + bean.getState());
					// Shows the progress stored in the bean; in this file the bar's maximum is set
					// only from onLoading.
					bar.setProgress(bean.getProgress());
				}
				// Header rows and upload rows are both added here, in the classifier's order.
				ll_container.addView(view);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	/**
	 * No view id has a case, so every click passed here does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
		}
	}

	/**
	 * NSMeapFileUtil.openFile returning false is the only case that shows the "special type file"
	 * toast.
	 */
	private void openFile(Context context, String filePath) {
		if (NSMeapFileUtil.openFile(context, filePath) == false) {
			NSMeapToast
					.showToast(context, R.string.toast_open_special_type_file);
		}
	}
}

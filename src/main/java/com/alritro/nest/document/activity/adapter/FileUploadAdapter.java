/*
 * Backs a list that mixes in-progress uploads with server folders and files, picking a layout for
 * each item by its runtime type. Upload rows bind the bean kept in live for that path when there
 * is one, and a qualifying row is started once, with started stopping later rebinds from starting
 * it again. startUpload gives the path to MainAppActivity.mUploadBinder with a listener that
 * updates the bean and posts a redraw to the main thread. On success the file is recorded in its
 * folder through DocumentRequest.saveFilerRelation, and the reply goes to the Callback when one is
 * set, otherwise to the caller's handler.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.activity.DocumentBaseActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.market.view.RoundProgressBarForUpload;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 个人文档列表适配器：列表中既有上传中的文件（NSMeapUploadBean），也有服务端的文件夹和文件（FileBean）。
 * 新加入的上传项自动开始上传，点击进度按钮暂停或继续；上传完成后把文件记入文件夹，
 * 并以 15（保存成功）/16（保存失败）通知调用方的 handler。
 */
public class FileUploadAdapter extends BaseAdapter {

	/* 上传任务状态 */
	private static final int UPLOAD_STATE_WAITING = 0;
	private static final int UPLOAD_STATE_UPLOADING = 2;
	private static final int UPLOAD_STATE_SUCCESS = 4;
	/**
	 * Also used as the result code for a stopped upload in notifyCallback, where it maps to
	 * onUploadCancel; -1 stands for failure.
	 */
	private static final int UPLOAD_STATE_PAUSE = 5;

	/**
	 * These values must stay below getViewTypeCount (2), because the ListView keeps its recycled
	 * views in separate pools indexed by type.
	 */
	private static final int TYPE_UPLOAD = 0;
	private static final int TYPE_FILE = 1;

	private Context context;
	private Handler handler;
	/**
	 * Holds NSMeapUploadBean and FileBean objects; getView casts every item that is not an upload
	 * to FileBean, so any other type throws ClassCastException.
	 */
	private List<Object> list;
	private LayoutInflater inflater;
	/**
	 * Every redraw and callback triggered by the upload listener is posted through this handler,
	 * so it runs on the main thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/** 已经自动开始过的上传（按本地路径） */
	private Set<String> started = new HashSet<String>();
	/** 本界面发起的上传，按本地路径记录，回调更新的就是这些对象（列表刷新后会换成新对象） */
	private Map<String, NSMeapUploadBean> live = new HashMap<String, NSMeapUploadBean>();

	/**
	 * 记入文件夹的结果转给调用方：7 -> 15，8 -> 16
	 */
	private Handler saveHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// In callback mode the handler is null, so the save result is left unhandled here.
			if (handler == null) {
				return false;
			}
			int what;
			if (msg.what == DocumentRequest.MSG_SAVE_FILER_RELATION_SUCCESS) {
				what = DocumentRequest.MSG_SAVE_MY_FILER_SUCCESS;
			} else if (msg.what == DocumentRequest.MSG_SAVE_FILER_RELATION_FAILURE) {
				what = DocumentRequest.MSG_SAVE_MY_FILER_FAILURE;
			} else {
				return false;
			}
			// Only what and obj are carried over; the Bundle that DocumentRequest.send may attach
			// is not copied.
			Message message = handler.obtainMessage(what, msg.obj);
			handler.sendMessage(message);
			return true;
		}
	});

	/**
	 * 新版文档列表的上传回调：上传数变化、成功、失败、取消，以及一个上传记入文件夹后
	 */
	public interface Callback {
		/**
		 * Called from setData with the new list size, which is 0 when setData receives null.
		 */
		void onUploadCountChanged(int uploadCount);

		void onUploadSuccess(NSMeapUploadBean uploadBean);

		void onUploadFail(NSMeapUploadBean uploadBean);

		void onUploadCancel(NSMeapUploadBean uploadBean);

		/**
		 * Receives the bean's raw filerId, which can be null for the root even though the folder
		 * save sends "" in that case.
		 */
		void onOneUploadDone(String filerId);
	}

	private Callback callback;

	/**
	 * 新版文档列表用：只列上传中的文件，进度与结果通过 callback 告知
	 */
	public FileUploadAdapter(Context context, Callback callback) {
		// Callback mode: no handler and a fresh empty list; callback is assigned only after the
		// other constructor returns.
		this(context, null, new ArrayList<Object>());
		this.callback = callback;
	}

	public FileUploadAdapter(Context context, Handler handler, List<Object> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Chooses between the two recycled layouts, so a convertView from an upload row is never
		// handed to getFileView.
		return getItem(position) instanceof NSMeapUploadBean ? TYPE_UPLOAD : TYPE_FILE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = getItem(position);
		if (object instanceof NSMeapUploadBean) {
			return getUploadView((NSMeapUploadBean) object, convertView, parent);
		}
		return getFileView((FileBean) object, convertView, parent);
	}

	/**
	 * 服务端文件夹或文件
	 */
	private View getFileView(FileBean bean, View convertView, ViewGroup parent) {
		// A recycled view still shows the previous row's values, so every view below is set again,
		// including visibility.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_document, parent, false);
		}
		ImageView imgTitle = (ImageView) convertView.findViewById(R.id.item_document_image);
		// An icon of 0 means none was assigned, so the generic "other" icon is drawn.
		if (bean.getIcon() != 0) {
			imgTitle.setBackgroundResource(bean.getIcon());
		} else {
			imgTitle.setBackgroundResource(R.mipmap.icon_document_type_other);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.item_document_name);
		tvTitle.setText(bean.getName());
		TextView tvTime = (TextView) convertView.findViewById(R.id.item_document_modified_time);
		tvTime.setText(bean.getTime());
		tvTime.setVisibility(bean.isFolder() ? View.GONE : View.VISIBLE);
		TextView tvSize = (TextView) convertView.findViewById(R.id.item_document_size);
		if (bean.isFolder()) {
			tvSize.setVisibility(View.GONE);
		} else {
			tvSize.setText(DocumentUtils.convertStorage(bean.getSize()));
			tvSize.setVisibility(View.VISIBLE);
		}
		ImageView imgRightArrow = (ImageView) convertView.findViewById(R.id.item_document_right_arrow);
		// The arrow appears only on folders outside edit mode; in edit mode the checkbox replaces
		// it on every row.
		imgRightArrow.setVisibility(bean.isFolder() && !bean.isEdit() ? View.VISIBLE : View.GONE);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_document_checkbox);
		checkBox.setVisibility(bean.isEdit() ? View.VISIBLE : View.GONE);
		checkBox.setChecked(bean.isSelected());
		return convertView;
	}

	/**
	 * 上传中的文件
	 */
	private View getUploadView(NSMeapUploadBean item, View convertView, ViewGroup parent) {
		// 同一文件再次上传时，已完成的那次不再代替新加入的上传项
		if (live.containsKey(item.getFilePath()) && live.get(item.getFilePath()) != item
				&& UPLOAD_STATE_SUCCESS == live.get(item.getFilePath()).getState()) {
			// Example: path P finished uploading and stays in live as SUCCESS; when P is added
			// again, setData supplies a different object, so the finished entry is dropped and P
			// is removed from started, letting the new row bind its own bean and start
			// automatically.
			live.remove(item.getFilePath());
			started.remove(item.getFilePath());
		}
		// When this screen started the upload, the object in live is the one the listener updates,
		// so it is bound instead of the list's object, which setData may have replaced.
		final NSMeapUploadBean bean = live.containsKey(item.getFilePath()) ? live.get(item.getFilePath()) : item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_document_upload, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_document_download_image);
		TextView name = (TextView) convertView.findViewById(R.id.item_document_download_name);
		TextView time = (TextView) convertView.findViewById(R.id.item_document_download_time);
		TextView size = (TextView) convertView.findViewById(R.id.item_document_download_size);
		RoundProgressBarForUpload bar = (RoundProgressBarForUpload) convertView
				.findViewById(R.id.item_document_download_progress_bar);
		CheckBox box = (CheckBox) convertView.findViewById(R.id.item_document_download_checkbox);

		imageView.setBackgroundResource(DocumentUtils.getFileIcon(context, bean.getFileName()));
		name.setText(bean.getFileName());
		// bean.getTime() is read as milliseconds since the epoch.
		time.setText(DocumentUtils.getDuringTime2(context, new Date(bean.getTime())));
		size.setText(DocumentUtils.convertStorage(bean.getFileSize()));
		box.setVisibility(View.GONE);

		// Max and progress both come from the bean, and onLoading overwrites both with the values
		// reported by the transfer.
		bar.setMax(bean.getFileSize());
		bar.setProgress(bean.getProgress());
		// SUCCESS hides the bar but keeps its space; WAITING and UPLOADING show it spinning; any
		// other state, including PAUSE, shows resume if some bytes were sent and start otherwise,
		// so a pause at 300 of 1000 bytes gives UPLOAD_GO_ON.
		switch (bean.getState()) {
		case UPLOAD_STATE_SUCCESS:
			bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOAD);
			bar.setVisibility(View.INVISIBLE);
			break;
		case UPLOAD_STATE_UPLOADING:
		case UPLOAD_STATE_WAITING:
			bar.setStatus(RoundProgressBarForUpload.ProgressStatus.UPLOADING);
			bar.setVisibility(View.VISIBLE);
			break;
		default:
			bar.setStatus(bean.getProgress() > 0 ? RoundProgressBarForUpload.ProgressStatus.UPLOAD_GO_ON
					: RoundProgressBarForUpload.ProgressStatus.UPLOAD);
			bar.setVisibility(View.VISIBLE);
			break;
		}
		// Set again on every bind so that a recycled view acts on the bean of the row it now
		// shows.
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleUpload(bean);
			}
		});

		// 新加入的上传和中断前正在上传的任务自动开始
		if (!started.contains(bean.getFilePath()) && MainAppActivity.mUploadBinder != null
				&& (UPLOAD_STATE_UPLOADING == bean.getState() || TextUtils.isEmpty(bean.getServerHost()))
				&& UPLOAD_STATE_SUCCESS != bean.getState()) {
			// A row starts when it is not yet in started, the binder exists, it is not SUCCESS,
			// and it is either UPLOADING or has no server host. The path goes into started first,
			// because startUpload causes redraws that call this method again and would otherwise
			// start the same upload repeatedly.
			started.add(bean.getFilePath());
			startUpload(bean);
		}
		return convertView;
	}

	/**
	 * 点击进度按钮：上传中则暂停，否则开始
	 */
	private void toggleUpload(NSMeapUploadBean bean) {
		// Taps do nothing while the binder is missing or once the upload has finished.
		if (MainAppActivity.mUploadBinder == null || UPLOAD_STATE_SUCCESS == bean.getState()) {
			return;
		}
		if (UPLOAD_STATE_UPLOADING == bean.getState() || UPLOAD_STATE_WAITING == bean.getState()) {
			// The row switches to PAUSE and redraws at once instead of waiting for onStop, which
			// sets PAUSE again and reports a cancel.
			MainAppActivity.mUploadBinder.stopUpload(bean.getFilePath());
			bean.setState(UPLOAD_STATE_PAUSE);
			notifyDataSetChanged();
		} else {
			// Resumes any state other than uploading or waiting, such as a pause or a failure.
			startUpload(bean);
		}
	}

	private void startUpload(final NSMeapUploadBean bean) {
		// Without the binder nothing changes: the state stays as it was and the bean is not put
		// into live.
		if (MainAppActivity.mUploadBinder == null) {
			NSMeapLogger.e("upload binder is null");
			return;
		}
		// The bean is put into live before the binder is called, so redraws triggered by the
		// listener already bind this object.
		bean.setState(UPLOAD_STATE_WAITING);
		live.put(bean.getFilePath(), bean);
		MainAppActivity.mUploadBinder.startUpload(bean.getFilePath(),
				DocumentBaseActivity.getFileUploadUrl(context),
				UcManager.getInstance(context).getDatabasePath(),
				new DataTransferThread.NSMeapOnStateChangeListener() {

					@Override
					public void onWaiting(String filePath) {
						bean.setState(UPLOAD_STATE_WAITING);
						refresh();
					}

					@Override
					public void onStart(String filePath, String uri) {
						bean.setState(UPLOAD_STATE_UPLOADING);
						refresh();
					}

					@Override
					public void onLoading(String filePath, int total, int progress, int rate) {
						// The reported total replaces the stored size, so the bar's maximum
						// follows the transfer.
						bean.setFileSize(total);
						bean.setProgress(progress);
						bean.setState(UPLOAD_STATE_UPLOADING);
						refresh();
					}

					@Override
					public void onStop(String filePath) {
						bean.setState(UPLOAD_STATE_PAUSE);
						refresh();
						// A stop reached through toggleUpload also ends up here, so pausing
						// reports onUploadCancel to the Callback.
						notifyCallback(bean, UPLOAD_STATE_PAUSE);
					}

					@Override
					public void onFailure(String filePath, String info) {
						NSMeapLogger.e("upload failure :: " + filePath + " " + info);
						// A failure is shown like a pause so the row offers resume or start, while
						// the Callback is told -1, which becomes onUploadFail.
						bean.setState(UPLOAD_STATE_PAUSE);
						refresh();
						notifyCallback(bean, -1);
					}

					@Override
					public void onSuccess(String url, String filePath, String fileToken) {
						bean.setState(UPLOAD_STATE_SUCCESS);
						// Progress is set to the full size so the stored bean shows a complete
						// transfer.
						bean.setProgress(bean.getFileSize());
						refresh();
						// 记入上传时所在的文件夹（未指定时为根目录）
						String filerId = bean.getFilerId() == null ? "" : bean.getFilerId();
						// saveHandlerFor is evaluated at success time, so once onDestroy has run
						// the reply goes to saveHandler and then to the caller's handler, if there
						// is one.
						DocumentRequest.saveFilerRelation(context, saveHandlerFor(bean), fileToken,
								bean.getFileName(), String.valueOf(bean.getFileSize()), filerId);
					}
				});
	}

	/** 列出这些上传 (null: 当前文件夹没有待上传的文件) */
	public void setData(ArrayList<NSMeapUploadBean> uploadBeans) {
		// All items are replaced, FileBean rows included; null leaves the list empty and reports a
		// count of 0.
		list.clear();
		if (uploadBeans != null) {
			list.addAll(uploadBeans);
		}
		notifyDataSetChanged();
		if (callback != null) {
			callback.onUploadCountChanged(list.size());
		}
	}

	/** 开始（或继续）一个已列出的上传 */
	public void startAnExistingUpload(NSMeapUploadBean uploadBean) {
		// Marking the path as started keeps getUploadView from starting it a second time when the
		// row is next bound.
		started.add(uploadBean.getFilePath());
		startUpload(uploadBean);
	}

	/** 该上传在列表中的位置，不在列表中时为 -1 */
	public int getUploadPosition(NSMeapUploadBean uploadBean) {
		// Matches on file path rather than identity, so a fresh object for the same file is found;
		// TextUtils.equals treats two null paths as equal.
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			if (item instanceof NSMeapUploadBean
					&& TextUtils.equals(((NSMeapUploadBean) item).getFilePath(), uploadBean.getFilePath())) {
				return i;
			}
		}
		return -1;
	}

	/** 界面销毁：不再回调 */
	public void onDestroy() {
		// Uploads already handed to the binder keep updating their beans and posting redraws, but
		// their Callback notices are dropped, and rows bind the list's own objects again.
		callback = null;
		live.clear();
	}

	/** 记入文件夹的结果：有 callback 时在保存完成后回调（成功或失败），否则转给调用方的 handler */
	private Handler saveHandlerFor(final NSMeapUploadBean bean) {
		// Decided per upload when it succeeds, not when the upload starts.
		if (callback == null) {
			return saveHandler;
		}
		return new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Any what other than 7 counts as a failed save and reaches onUploadFail.
				notifyCallback(bean, msg.what == DocumentRequest.MSG_SAVE_FILER_RELATION_SUCCESS ? UPLOAD_STATE_SUCCESS : -1);
				return true;
			}
		});
	}

	/** 在主线程回调 callback */
	private void notifyCallback(final NSMeapUploadBean bean, final int result) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked inside the posted task, so an onDestroy that runs between the post and
				// the run still suppresses the call.
				if (callback == null) {
					return;
				}
				// A success reports onUploadSuccess and then onOneUploadDone with the bean's
				// folder id.
				if (result == UPLOAD_STATE_SUCCESS) {
					callback.onUploadSuccess(bean);
					callback.onOneUploadDone(bean.getFilerId());
				} else if (result == UPLOAD_STATE_PAUSE) {
					callback.onUploadCancel(bean);
				} else {
					callback.onUploadFail(bean);
				}
			}
		});
	}

	/** 上传回调可能不在主线程，界面刷新切到主线程 */
	private void refresh() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}

/*
 * Browses the removable SD card in a list, letting the user open folders and tick files for
 * upload. getExtraPath asks SdCardUtil for the card path and lists it, or shows a no-card message
 * when that path is the primary external storage. Opening a folder relists it through setListView
 * and pushes a breadcrumb view onto navigateLinked, mirrored in layout_document_navigate2. Tapping
 * a crumb or pressing back pops that stack and relists. After each tap, the ticked files of the
 * shown list are stored in LocalUploadDocumentActivity.mapFileBean under their folder path.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.activity.LocalUploadDocumentActivity;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.utils.FileBeanListSorter;
import com.alritro.nest.document.utils.SdCardUtil;
import com.alritro.rmad.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class SdcardExtraDocumentFragment extends DocumentFragment {
	// data
	private Context context;
	/**
	 * List and crumb updates are posted through this handler, so they run after the click that
	 * triggered them returns.
	 */
	private Handler handler = new Handler();
	/**
	 * Breadcrumb views, one per opened folder, each tagged under R.id.menu with its folder path;
	 * the top is the most recently opened folder.
	 */
	private Stack<View> navigateLinked = new Stack<View>();
	private String mCurrentPath = "";
	private FileAdapter adapter;
	/**
	 * Shared with the adapter and only changed in place, so the adapter keeps seeing the same
	 * list.
	 */
	private List<FileBean> fileBeanList = new ArrayList<>();

	// view
	private LinearLayout layout_document_navigate3;
	private LinearLayout layout_document_navigate2;
	private TextView no_document;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// data
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.fragment_document_upload,
				viewGroup, false);

		// init
		view.findViewById(R.id.button_document_local).setOnClickListener(this);
		layout_document_navigate3 = (LinearLayout) view
				.findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout) view
				.findViewById(R.id.layout_document_navigate2);
		no_document = (TextView) view.findViewById(R.id.no_document);
		listView = (ListView) view.findViewById(R.id.list_document_upload);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// adapter
		adapter = new FileAdapter(context, fileBeanList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The adapter must exist before this call, since setListView notifies it.
		getExtraPath();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final FileBean bean = adapter.getItem(position);

		if (bean.isFolder()) {
			// folder, next
			setListView(bean.getFile().getPath());
			// The crumb is built in a posted runnable, so it is added only after this handler,
			// including the selection scan below, has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					layout_document_navigate3
							.setVisibility(View.VISIBLE);
					String parentId = bean.getFile().getPath();
					final TextView navigate = (TextView) LayoutInflater.from(context).inflate(
							R.layout.item_document_navigate, null);
					navigate.setText(bean.getName());
					navigate.setTag(R.id.menu, parentId);
					navigate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Pops crumbs from the top until the tapped one, counting pops in i.
							// For example, with crumbs A, B, C, tapping B pops C (i is 1), then
							// pops B (i is 2), pushes B back and reloads B's folder.
							String parentId = v.getTag(R.id.menu).toString();
							int i = 0;
							while (!navigateLinked.isEmpty()) {
								final View pushedView = navigateLinked.pop();
								i++;
								if (pushedView
										.getTag(R.id.menu)
										.equals(v.getTag(R.id.menu))) {
									// clicked entry reached: keep it
									if (i == 1) {
										// An i of 1 means the tapped crumb was already on top, so
										// its folder is already showing and no reload is needed.
										navigateLinked.add(pushedView);
									} else {
										navigateLinked.add(pushedView);
										setListView(parentId);
									}
									break;
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										// The layout removal is posted, so it happens after the
										// stack has already dropped the view.
										layout_document_navigate2.removeView(pushedView);
									}
								});
							}
						}
					});
					navigateLinked.add(navigate);
					layout_document_navigate2.addView(navigate);
				}
			});
		} else {
			// For a file, the tap toggles its checkbox and copies the new state into the bean.
			CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.item_document_checkbox);
			checkBox.setChecked(!checkBox.isChecked());
			bean.setIsSelected(checkBox.isChecked());
		}

		// When an opened folder has entries, its refill is still pending here, so this scan covers
		// the list that was tapped.
		List<FileBean> list = new ArrayList<>();
		for (FileBean fileBean : fileBeanList) {
			if (fileBean.isSelected()) {
				list.add(fileBean);
			}
		}
		NSMeapLogger.i("list.size() :: "+list.size());
		if (list.size() > 0) {
			for (FileBean fileBean : list) {
				// All beans in fileBeanList come from one directory, so every pass writes the same
				// key and the same list.
				String parentPath = fileBean.getFile().getParentFile().getPath();
				LocalUploadDocumentActivity.mapFileBean.put(parentPath, list);
			}
		} else if (!bean.isFolder()) {
			String filePath = bean.getFile().getParentFile().getPath();
			if (LocalUploadDocumentActivity.mapFileBean != null && LocalUploadDocumentActivity.mapFileBean.get(filePath) != null) {
				if (!LocalUploadDocumentActivity.mapFileBean.get(filePath).isEmpty()) {
					LocalUploadDocumentActivity.mapFileBean.remove(filePath);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_document_local:
			// Resets to the card root: all crumbs are dropped and the card path is fetched again.
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			getExtraPath();
			break;
		}
	}

	private boolean setListView(String path) {
		boolean isSuccess = true;
		final File[] listFiles;
		mCurrentPath = path;
		// The list is cleared and refilled on a posted runnable, where the adapter is notified.
		File file = new File(path);
		// A missing path or a non-directory clears the list at once and returns false. A null
		// listing changes nothing and still returns true.
		if (file.exists() && file.isDirectory()) {
			// file exists
			listFiles = file.listFiles();
			if (listFiles != null) {
				int length = listFiles.length;
				// A non-empty folder is rebuilt in the posted runnable and sorted by
				// FileBeanListSorter. An empty folder is cleared at once and shows the no-data
				// text.
				if (length > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							fileBeanList.clear();
							for (File f : listFiles) {
								fileBeanList.add(getFileBean(f));
							}
							// sort
							FileBeanListSorter comparator = new FileBeanListSorter();
							Collections.sort(fileBeanList, comparator);

							adapter.notifyDataSetChanged();
							showEmptyView(no_document, false);
							showEmptyView(listView, true);
						}
					});
				} else {
					fileBeanList.clear();
					adapter.notifyDataSetChanged();
					no_document.setText(R.string.text_document_no_data);
					showEmptyView(no_document, true);
					showEmptyView(listView, false);
				}
			}
		} else {
			// file is not exists
			fileBeanList.clear();
			adapter.notifyDataSetChanged();
			showEmptyView(no_document, true);
			showEmptyView(listView, false);
			isSuccess = false;
		}
		return isSuccess;
	}

	private void showEmptyView(View emptyView, final boolean isShow) {
		if (emptyView != null) {
			emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	private FileBean getFileBean(File file) {
		FileBean fileBean = new FileBean();
		fileBean.setFile(file);
		// The date is the year-month-day of lastModified in the default locale. Folders and other
		// non-files get size 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String datetime = sdf.format(new Date(file.lastModified()));
		fileBean.setTime(datetime);
		if (file.isFile()) {
			fileBean.setSize(file.length());
		} else {
			fileBean.setSize(0);
		}
		if (file.isDirectory()) {
			fileBean.setIsFolder(true);
			fileBean.setIcon(R.mipmap.icon_document_type_folder);
		} else {
			int icon = DocumentUtils
					.getFileIcon(context, fileBean.getName());
			fileBean.setIcon(icon);
			fileBean.setIsEdit(true);
		}
		fileBean.setName(file.getName());
		return fileBean;
	}

	@Override
	public boolean onBackPressed() {
		NSMeapLogger.e("onBackPressed"+navigateLinked.size());
		// When the fragment field is non-null, back goes to its onBackPressed, and the crumb stack
		// is left untouched.
		if (fragment != null) {
			return fragment.onBackPressed();
		}
		NSMeapLogger.e("onBackPressed"+navigateLinked.size());
		// With several crumbs, the top one is removed from the stack and the layout. The new top
		// is read by popping it and pushing it back, then its folder is listed. For example, A, B,
		// C becomes A, B and shows B's path.
		if (navigateLinked.size() > 1) {
			//navigate
			View pop = navigateLinked.pop();
			layout_document_navigate2.removeView(pop);

			View pushedView = navigateLinked.pop();
			navigateLinked.add(pushedView);
			String currentPath = (String) pushedView.getTag(R.id.menu);
			setListView(currentPath);

			return true;
		} else if (navigateLinked.size() == 1) {
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();
			getExtraPath();
			return true;
		}
		// With no crumbs, returning false leaves back handling to the caller.
		return false;
	}

	/**
	 * The bundle is empty; it only makes getArguments return non-null.
	 */
	public static SdcardExtraDocumentFragment newInstance() {
		Bundle args = new Bundle();

		SdcardExtraDocumentFragment fragment = new SdcardExtraDocumentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void getExtraPath() {
		try {
			SdCardUtil info = SdCardUtil.getInstance();
			info.init(context);
			info.setExtraSDCardListener(new SdCardUtil.ExtraSDCardListener() {
				@Override
				public void getExtraPath(String path) {
					// A reported path equal to the primary external storage counts as no removable
					// card, and the no-card text replaces the list.
					if(!path.equals(Environment.getExternalStorageDirectory().getPath())){
						mCurrentPath = path;
						NSMeapLogger.i("mCurrentPath :: " + mCurrentPath);
						setListView(mCurrentPath);
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								no_document.setText(R.string.text_document_no_sdcard);
								showEmptyView(no_document, true);
								showEmptyView(listView, false);
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

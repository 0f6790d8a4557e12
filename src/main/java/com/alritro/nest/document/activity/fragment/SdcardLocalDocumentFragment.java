/*
 * Lets the user browse folders under the external storage root, tick files, and record the ticked
 * files for upload in a static map on LocalUploadDocumentActivity, keyed by parent folder path.
 * setListView reloads fileBeanList and the FileAdapter from one directory. Folder taps, breadcrumb
 * taps, the root button and back presses all go through it. A stack of breadcrumb TextViews
 * mirrors the views in layout_document_navigate2, and each one carries its folder path as the
 * R.id.menu tag. Lifecycle order matters: context is set in onCreate, views are found in
 * onCreateView, and the adapter and first listing are built in onActivityCreated.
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
import com.alritro.rmad.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class SdcardLocalDocumentFragment extends DocumentFragment {

	private String mCurrentPath;// 当前文件目录
	private FileAdapter adapter;
	private ListView listView;
	/**
	 * The adapter is built over this list and notified after each change, so the list is cleared
	 * and refilled in place rather than replaced.
	 */
	private List<FileBean> fileBeanList = new ArrayList<FileBean>();

	private LinearLayout layout_document_navigate2;
	private LinearLayout layout_document_navigate3;

	private Context context;
	/**
	 * Breadcrumb views, pushed in the order their folders were opened, so the top is the folder
	 * currently listed; each view's R.id.menu tag holds that folder's path.
	 */
	private Stack<View> navigateLinked = new Stack<View>();
	/**
	 * Created at field initialization, so it posts to the looper of the thread that builds the
	 * fragment; it defers breadcrumb view changes until after the current event.
	 */
	private Handler handler = new Handler();
	
	private TextView no_document;

	/**
	 * 创建一个新的实例 SdcardLocalDocumentFragment.
	 * 
	 */
	public static SdcardLocalDocumentFragment newInstance() {
		Bundle args = new Bundle();
		SdcardLocalDocumentFragment fragment = new SdcardLocalDocumentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_sdcard, container, false);
		view.findViewById(R.id.button_document_local).setOnClickListener(this);

		layout_document_navigate3 = (LinearLayout) view.findViewById(R.id.layout_document_navigate3);
		layout_document_navigate2 = (LinearLayout) view.findViewById(R.id.layout_document_navigate2);
		no_document = (TextView) view.findViewById(R.id.no_document);
		listView = (ListView) view.findViewById(R.id.list_document_upload);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because it needs both the context from onCreate and the list view found in
		// onCreateView.
		this.adapter = new FileAdapter(context, fileBeanList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The first listing is the external storage root, with an empty breadcrumb stack.
		this.mCurrentPath = getInnerSDCardPath();
		NSMeapLogger.i("mCurrentPath :: " + mCurrentPath);
		setListView(mCurrentPath);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final FileBean bean = adapter.getItem(position);
		if (bean.isFolder()) {
			// The list switches to the folder at once, while its breadcrumb is added later by the
			// posted runnable.
			setListView(bean.getFile().getPath());
			handler.post(new Runnable() {
				@Override
				public void run() {
					layout_document_navigate3.setVisibility(View.VISIBLE);
					String parentId = bean.getFile().getPath();
					TextView navigate = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate,
							null);
					navigate.setText(bean.getName());
					navigate.setTag(R.id.menu, parentId);
					navigate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String parentId = v.getTag(R.id.menu).toString();
							// i counts pops, and i == 1 means the tapped crumb was on top, which
							// is the folder already listed, so it is pushed back without a reload.
							// Example: with stack [A, B, C] and a tap on B, C is popped and its
							// view removed; B then matches at i == 2, is pushed back, and B's path
							// is listed.
							int i = 0;

							// 弹出导航栈，直到点击的目录为止
							while (!navigateLinked.isEmpty()) {
								final View view = navigateLinked.pop();
								i++;
								if (view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
									if (i == 1) {
										navigateLinked.add(view);
									} else {
										navigateLinked.add(view);

										setListView(parentId);
									}

									break;
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											layout_document_navigate2.removeView(view);
										}

									});
								}
							}
						}
					});
					navigateLinked.add(navigate);
					layout_document_navigate2.addView(navigate);
				}
			});
		} else {
			// Files toggle selection instead of opening: the row's checkbox flips and the bean
			// copies its new state.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
			checkBox.setChecked(!checkBox.isChecked());
			bean.setIsSelected(checkBox.isChecked());
		}

		// Selected beans of the listed folder go into the static map under their parent folder
		// path. They all share one parent, so every pass writes the same key with the same list.
		// With nothing selected after a file click, the entry for the clicked bean's parent folder
		// is removed.
		List<FileBean> list = new ArrayList<FileBean>();
		for (FileBean fileBean : fileBeanList) {
			if (fileBean.isSelected()) {
				list.add(fileBean);
			}
		}
		NSMeapLogger.i("list.size() :: " + list.size());
		if (list.size() > 0) {
			for (FileBean fileBean : list) {
				String parentPath = fileBean.getFile().getParentFile().getPath();
				LocalUploadDocumentActivity.mapFileBean.put(parentPath, list);
			}
		} else if (!bean.isFolder()) {
			String filePath = bean.getFile().getParentFile().getPath();
			if(LocalUploadDocumentActivity.mapFileBean != null && LocalUploadDocumentActivity.mapFileBean.get(filePath) != null && !LocalUploadDocumentActivity.mapFileBean.get(filePath).isEmpty()){
				LocalUploadDocumentActivity.mapFileBean.remove(filePath);
			}
		}

		// Only logs the size of each stored list; nothing is changed here.
		for (Map.Entry<String, List<FileBean>> entry : LocalUploadDocumentActivity.mapFileBean.entrySet()) {
           
			List<FileBean> list2 = LocalUploadDocumentActivity.mapFileBean.get(entry.getKey());
			if(list2 != null){
				NSMeapLogger.i("list.size() :: " + list2.size());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Drops every breadcrumb and lists the storage root again.
		case R.id.button_document_local:
			// 返回SD卡根目录
			layout_document_navigate2.removeAllViews();
			navigateLinked.clear();

			setListView(getInnerSDCardPath());
			break;
		default:
			break;
		}
	}

	/**
	 * 设置ListView的内容
	 * 
	 * @param path
	 *            当前文件路径
	 * @return 目录不存在时返回false
	 */
	private boolean setListView(String path) {
		// Clearing and notifying first means a missing folder shows no stale entries from the
		// previous folder.
		this.mCurrentPath = path;
		this.fileBeanList.clear();
		this.adapter.notifyDataSetChanged();
		File file = new File(path);
		// The adapter is notified after clearing and again once the list is refilled; the empty
		// and missing cases hide the list instead. If listFiles returns null, the list is left
		// empty and true is still returned.
		if (file.exists() && file.isDirectory()) {// 用来判断是否存在该路径
			File[] files = file.listFiles();
			if (files != null) {
				if (files.length > 0) {// 判断文件夹是否为空文件夹
					for (File child : files) {
						this.fileBeanList.add(getFileBean(child));
					}
					// Sorting after loading makes adapter positions follow FileBeanListSorter's
					// order, not the order listFiles returned.
					FileBeanListSorter comp = new FileBeanListSorter();
					Collections.sort(this.fileBeanList, comp);
					this.adapter.notifyDataSetChanged();
					showEmptyView(no_document, false);
					showEmptyView(listView, true);
				}else{
					//空文件夹
					showEmptyView(no_document, true);
					showEmptyView(listView, false);
				}
			}
		}else{
			//文件夹不存在
			showEmptyView(no_document, true);
			showEmptyView(listView, false);
			return false;
		}
		return true;
	}

	/**
	 * 显示或隐藏视图
	 * 
	 * @param view
	 * @param visible
	 */
	private void showEmptyView(View view,boolean visible) {
		if (view != null) {
			view.setVisibility(visible? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 根据文件生成FileBean
	 * 
	 * @param file
	 * @return
	 */
	private FileBean getFileBean(File file) {
		FileBean bean = new FileBean();
		bean.setFile(file);
		// The modification time is shown as a date only, as year, month and day joined by hyphens.
		// The size is the byte length for regular files and 0 for everything else.
		bean.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(file.lastModified())));
		if (file.isFile()) {
			bean.setSize(file.length());
		} else {
			bean.setSize(0);
		}
		// Directories get the folder icon and the folder flag; anything else gets an icon from
		// DocumentUtils and is marked editable.
		if (file.isDirectory()) {// 判断是文件还是文件夹 是文件夹就为true
			bean.setIsFolder(true);
			bean.setIcon(R.mipmap.icon_document_type_folder);
		} else {
			bean.setIcon(DocumentUtils.getFileIcon(context, bean.getName()));
			bean.setIsEdit(true);
		}
		bean.setName(file.getName());
		return bean;
	}

	/**
	 * 获取内置SD卡路径
	 * 
	 * @return
	 */
	private String getInnerSDCardPath() {
		// This root is used for the first listing, for the root button, and when backing out of
		// the last breadcrumb.
		return Environment.getExternalStorageDirectory().getPath();
	}

	@Override
	public boolean onBackPressed() {
		NSMeapLogger.e("onBackPressed" + navigateLinked.size());
		// When the inherited fragment field is set, the back press is handed to it and the
		// breadcrumbs are left untouched.
		if (fragment != null) {
			return fragment.onBackPressed();
		} else {
			NSMeapLogger.e("onBackPressed" + navigateLinked.size());
			// With two or more crumbs, the top one is removed, and the new top is read by popping
			// it and pushing it back before its folder is listed; for example, [A, B, C] becomes
			// [A, B] and lists B. With one crumb, everything is cleared and the root is listed.
			// With none, false is returned so the caller handles back.
			if (navigateLinked.size() > 1) {
				View view = navigateLinked.pop();
				layout_document_navigate2.removeView(view);

				view = navigateLinked.pop();
				navigateLinked.add(view);

				String path = (String) view.getTag(R.id.menu);
				setListView(path);
				return true;
			} else if (navigateLinked.size() == 1) {
				layout_document_navigate2.removeAllViews();
				navigateLinked.clear();

				String path = getInnerSDCardPath();
				setListView(path);

				return true;
			}
			return false;
		}
	}

}

/*
 * Lists plugin files found in the app's "plugin" directory and lets the user delete them.
 * Registering with PluginManager in onCreate makes onServiceConnected call startLoad. startLoad
 * scans on a background thread and posts each PluginItem through handler, so the adapter is only
 * changed on the handler's thread. isViewCreated is set in onViewCreated and cleared in
 * onDestroyView, and it keeps list calls and queued items away from a view that does not exist.
 * Each row's button is routed to onListItemClick, which picks the action from the button's tag.
 */
package com.alritro.nest.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.morgoo.droidplugin.pm.PluginManager;
import com.alritro.meap.core.common.NSMeapAntZip;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.plugin.bridge.bean.BridgePluginBean;
import com.alritro.plugin.bridge.response.ResPom;
import com.alritro.plugin.utils.FileUtil;
import com.alritro.plugin.utils.GsonUtil;
import com.alritro.rmad.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ToInstalledPluginFragment extends ListFragment implements
		ServiceConnection {
	/**
	 * Bound to the looper of the thread that constructs the fragment; the scanner thread posts
	 * every adapter change and list-visibility change through it.
	 */
	final Handler handler = new Handler();
	/**
	 * True only between onViewCreated and onDestroyView; the scanner thread reads it before
	 * queuing each scanned item.
	 */
	boolean isViewCreated = false;

	private ArrayAdapter<PluginItem> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource id 0 is never used, because getView is overridden and inflates its own row
		// layout.
		adapter = new ArrayAdapter<PluginItem>(getActivity(), 0) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Recycled rows are reused; a row is inflated only when the list has none to
				// recycle.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.activity_plugin_item, null);
				}
				final PluginItem item = getItem(position);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);

				imageView.setImageDrawable(item.icon);

				TextView textView = (TextView) convertView
						.findViewById(R.id.textView1);
				textView.setText(item.title);

				TextView button = (TextView) convertView
						.findViewById(R.id.button2);
				button.setVisibility(View.VISIBLE);
				// Read back in onListItemClick, where the tag value decides which action the click
				// performs.
				button.setTag(PluginButtonStateUtils.UNINSTALL);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The button's click goes through onListItemClick, because the ListView's
						// own item listener is cleared in onViewCreated.
						onListItemClick(getListView(), v, position,
								getItemId(position));
					}
				});
				return convertView;
			}
		};
		// 插件宿主服务连接后开始扫描
		PluginManager.getInstance().addServiceConnection(this);
	}

	/**
	 * Deletes nothing until the user confirms; the confirming button removes the file at
	 * item.apkfile and then drops the row from the adapter.
	 */
	private void doUninstall(final PluginItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("警告，你确定要删除么？");
		builder.setMessage("警告，你确定要删除" + item.title + "么？");
		builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new File(item.apkfile).delete();
				adapter.remove(item);
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNeutralButton("取消", null);
		builder.show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewCreated = true;
		setEmptyText("没有在sdcard找到插件");
		setListAdapter(adapter);
		// Keeps the progress state showing until startLoad posts setListShown(true).
		setListShown(false);
		// A tap on the row body does nothing; only the row's button acts.
		getListView().setOnItemClickListener(null);// 自定义事件
	}

	@Override
	public void onDestroyView() {
		// Cleared before super so that runnables still queued and the scanner thread see the view
		// as gone.
		isViewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void setListShown(boolean shown) {
		// ListFragment.setListShown throws when the content view does not exist, and runnables
		// posted by startLoad may run after onDestroyView.
		if (isViewCreated) {
			super.setListShown(shown);
		}
	}

	/**
	 * The visibility post is queued even when there is no view, where it becomes a no-op. The scan
	 * itself starts only when a view exists.
	 */
	private void startLoad() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setListShown(true);
			}
		});
		if (!isViewCreated) {
			return;
		}
		// Captured on the calling thread so the scanner thread never calls getActivity after the
		// fragment detaches.
		final Activity activity = getActivity();
		new Thread("ApkScanner") {
			@Override
			public void run() {
				String sdcard = FilePathUtil.getAppPath(activity)
						+ File.separator + "plugin";
				File dir = new File(sdcard);
				// Created on first run, so that listFiles has an existing directory to read.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File[] files = dir.listFiles();
				List<File> list = new ArrayList<File>(10);
				// The suffix match ignores case, so "Foo.APK" is picked up and "foo.apk.bak" is
				// not.
				for (File file : files) {
					if (file.exists()
							&& (file.getPath().toLowerCase().endsWith(".apk") || file
									.getPath().toLowerCase().endsWith(".zip"))) {
						list.add(file);

					}
				}
				PackageManager pm = activity.getPackageManager();
				for (final File file : list) {
					try {
						if (file.exists()
								&& file.getPath().toLowerCase().endsWith(".apk")) {
							// Flag 0 asks for no extra package details; unparseable files give
							// null and are skipped.
							final PackageInfo info = pm.getPackageArchiveInfo(
									file.getPath(), 0);
							if (info != null && isViewCreated) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										adapter.add(new PluginItem(
												activity, info, file
														.getPath(),
												PluginItem.NATIVET_APK, null,
												null));
									}
								});

							}

						} else if (file.exists()
								&& file.getPath().toLowerCase().endsWith(".zip")) {
							NSMeapAntZip zip = new NSMeapAntZip();
							// Extracts next to the archive, into a directory named by stripping
							// the last four characters; for example, /x/plugin/foo.zip unpacks
							// into /x/plugin/foo.
							zip.unZip(file,
									file.getAbsolutePath().substring(0,
											file.getAbsolutePath().length() - 4));
							final File file1 = new File(file.getAbsolutePath()
									.substring(0, file.getAbsolutePath().length() - 4));
							String json = FileUtil.readFile(file1
									.getAbsoluteFile() + File.separator
									+ "/bridge_pom.json");
							// bridge_pom.json at the extraction root lists the plugins that the
							// archive holds; a missing list skips the archive.
							ResPom poms = GsonUtil.create().fromJson(json,
									ResPom.class);
							if (poms != null && poms.getPom() != null) {
								for (final BridgePluginBean bean : poms
										.getPom()) {
									// Entries whose apk or pluginName resolves outside the
									// extraction directory, such as "../other.apk", are skipped
									// before any path is built from them.
									if (!isInsideDir(file1, bean.getApk())
											|| !isInsideDir(file1,
													bean.getPluginName())) {
										continue;
									}
									try {
										handler.post(new Runnable() {
											@Override
											public void run() {
												// With an apk named, its package info is parsed on
												// the handler thread; otherwise the item is added
												// with null package info.
												if (!TextUtils.isEmpty( bean.getApk())) {
													
													PackageManager pm = activity
															.getPackageManager();
													final PackageInfo insfo = pm
															.getPackageArchiveInfo(
																	file1.getAbsoluteFile()
																			+ File.separator
																			+ bean.getApk(),
																	0);
													adapter.add(new PluginItem(
															activity,
															insfo, file1
																	.getAbsoluteFile()
																	+ File.separator
																	+ bean.getApk(),
															PluginItem.NATIVET_JAR,
															file1.getAbsoluteFile()
																	+ File.separator
																	+ bean.getPluginName(),
															bean.getClassName()));
												}
												else{
													adapter.add( new PluginItem(
															activity,
															null,
																file1
																	.getAbsoluteFile()
																	+ File.separator
																	+ bean.getApk(),
															PluginItem.NATIVET_JAR,
															file1.getAbsoluteFile()	+ File.separator+ bean.getPluginName(),
															bean.getClassName()));
												}
												
											}
										});
									} catch (Exception e) {

									}

								}

							}
						}

					} catch (Exception e) {
						// 解析出错，不处理
					}
				}
			};
		}.start();

	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. For base /a/foo,
	 * "lib.jar" gives /a/foo/lib.jar (true) and "../bar" gives /a/bar (false). Appending the
	 * separator keeps /a/foobar from matching /a/foo. An IOException from canonicalizing counts as
	 * outside.
	 */
	private static boolean isInsideDir(File base, String name) {
		try {
			String basePath = base.getCanonicalPath();
			String path = new File(base, String.valueOf(name))
					.getCanonicalPath();
			return path.equals(basePath)
					|| path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		PluginItem item = adapter.getItem(position);
		// Tag 3 opens the delete confirmation; for tag 2 an item that is already installing is
		// ignored.
		if (2 == (Integer) v.getTag()) {
			if (item.installing) {
				return;// 如果正在安装 就直接返回
			}
		} else if (3 == (Integer) v.getTag()) {
			doUninstall(item);
		}
	}

	private synchronized void doInstall(final PluginItem item) {
		// Marks the row as installing and posts a redraw through handler, so the adapter is
		// notified on its own thread.
		item.installing = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private synchronized void doInstall(final PluginItem item,
			final BridgePluginBean bean, final File file1) {
		item.installing = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Each connection of the plugin host service triggers a fresh scan.
		startLoad();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so that a later connection does not call startLoad on a destroyed fragment.
		PluginManager.getInstance().removeServiceConnection(this);
	}
}

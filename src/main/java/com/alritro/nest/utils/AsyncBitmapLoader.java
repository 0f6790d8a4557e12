/*
 * Puts bitmaps into ImageViews. A resource id is decoded at once. A user's head image is looked up
 * in the memory ImageCache first, then in a cache directory, and last is downloaded on a new
 * thread. Each result reaches the view through a Handler created on the calling thread, so
 * loadBitmap needs a thread with a Looper. Downloaded images are rounded, cached in memory and
 * written to disk as PNG. downList is static and shared by all instances, so two loads of the same
 * URL do not download at once.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.rmad.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncBitmapLoader {

	/**
	 * ImageCallBack接口
	 * 
	 */
	public interface ImageCallBack {
		/**
		 * 刷新imageview
		 * 
		 * @param iv
		 *            ImageView
		 * @param bitmap
		 *            图片
		 */
		public void imageLoad(ImageView iv, Bitmap bitmap);
	}

	/**
	 * Keys are head URLs being downloaded; a key is removed after its download decodes.
	 */
	private static ConcurrentHashMap<String, String> downList = new ConcurrentHashMap<String, String>();

	private static AsyncBitmapLoader loader;

	/**
	 * 上下文
	 */
	private Context mContext;

	private String mPath;
	private String url;

	/**
	 * 私有构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	private AsyncBitmapLoader(Context context) {
		this.mContext = context;
		// A separator is appended so a file name can be joined directly onto mPath.
		mPath = UcManager.getInstance(mContext).getTargetImagePath()
				+ File.separator;
		// The user's head URL is appended to this prefix as the fileToken value.
		url = UcManager.getInstance(mContext).getRequestUrl()
				+ "?handler=download&fileToken=";
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            上下文
	 * @return 实例
	 */
	public static AsyncBitmapLoader getInstance(Context context) {
		// Returns the stored loader when set, otherwise a new instance built from this context.
		return (null == loader) ? new AsyncBitmapLoader(context) : loader;
	}

	/**
	 * 清除实例
	 */
	public void clean() {
		loader = null;
	}

	/**
	 * 加载本地图片
	 * 
	 * @param imageView
	 *            控件
	 * @param id
	 *            资源ID
	 */
	public void loadBitmap(final ImageView imageView, final int id) {
		// Decoding runs at once on the caller's thread; the Handler only moves setImageBitmap onto
		// the thread that made the Handler.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageView.setImageBitmap((Bitmap) msg.obj);
			}
		};
		final Message msg = handler.obtainMessage(0, BitmapFactory
				.decodeResource(mContext.getResources(), id));
		handler.sendMessage(msg);
	}

	/**
	 * 加载网络图片
	 * 
	 * @param imageView
	 *            控件
	 * @param user
	 *            成员对象
	 */
	public void loadBitmap(final ImageView imageView, final User user) {
		if (null != user) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			};

			// The memory cache is keyed by the head URL string, the same key used by the put calls
			// below.
			Bitmap bitmap = ImageCache.getInstance().get(user.getMinHeadURL());

			if (bitmap != null) {
				final Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
			} else {
				// A null or empty URL shows the default head drawable, which is not cached.
				if (user.getMinHeadURL() == null
						|| "".equals(user.getMinHeadURL())) {
					final Message msg = handler.obtainMessage(0, BitmapFactory
							.decodeResource(mContext.getResources(),
									R.drawable.nopeopleheadimage));
					handler.sendMessage(msg);
				} else {
					String bitmapName = user.getMinHeadURL();

					// Scans the cache directory for a file named exactly as the URL; if the
					// directory is missing, listFiles gives null and the code goes straight to
					// download.
					File cacheDir = new File(mPath);
					File[] cacheFiles = cacheDir.listFiles();
					int i = 0;
					if (null != cacheFiles) {
						for (i = 0; i < cacheFiles.length; i++) {
							if (bitmapName.equals(cacheFiles[i].getName())) {
								break;
							}
						}
						// i stops short of the length only when the loop broke on a match.
						if (i < cacheFiles.length) {
							try {
								bitmap = BitmapFactory
										.decodeStream(new FileInputStream(
												new File(mPath + bitmapName)));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							bitmap = BitmapUtil.toRoundCornerBitmap(bitmap);
							if (null != bitmap && null != user
									&& user.getMinHeadURL() != null) {
								ImageCache.getInstance().put(
										user.getMinHeadURL(), bitmap);
								final Message msg = handler.obtainMessage(0,
										bitmap);
								handler.sendMessage(msg);
							}
							// Returns whenever a cached file was found, so no download starts even
							// if decoding it failed.
							return;
						}
					}

					new Thread() {
						public void run() {
							// The URL is checked and recorded in one step, so the same image is not
							// fetched twice at once.
							if (downList.putIfAbsent(user.getMinHeadURL(), "") == null) {
								InputStream bitmapIs = HttpUtils
										.getStreamFromURL(url
												+ user.getMinHeadURL());
								Bitmap bitmap = BitmapFactory
										.decodeStream(bitmapIs);
								if (null != bitmapIs) {
									try {
										bitmapIs.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								// Only a decoded image is rounded, cached, shown and saved.
								if (null != bitmap) {
									downList.remove(user.getMinHeadURL());
									bitmap = BitmapUtil
											.toRoundCornerBitmap(bitmap);
									ImageCache.getInstance().put(
											user.getMinHeadURL(), bitmap);

									final Message msg = handler.obtainMessage(
											0, bitmap);
									handler.sendMessage(msg);

									// 此函数用于创建新文件夹或文件
									File dir = new File(mPath);
									if (!dir.exists())
										dir.mkdirs();
									File bitmapFile = new File(mPath
											+ user.getMinHeadURL());
									// The URL becomes the file name, so a name resolving outside
									// mPath, e.g. with ../ segments, is not written; the image has
									// already been shown and cached.
									if (!isInsideDir(dir, bitmapFile)) {
										return;
									}
									if (!bitmapFile.exists()) {
										try {
											bitmapFile.createNewFile();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
									try {

										FileOutputStream fos = new FileOutputStream(
												bitmapFile);

										bitmap.compress(Bitmap.CompressFormat.PNG,
												100, fos);
										fos.close();

									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

						}
					}.start();
				}
			}

		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
	 * as /data/img2 from matching /data/img. For example, /data/img/../x resolves to /data/x and
	 * fails the check. Any IOException returns false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}

/*
 * Exposes the signed-in user's database row and a cached image to other apps, gated by the current
 * SSO ticket. URI patterns are not fixed: addURI registers them at runtime, with the ticket as the
 * first path segment. query and getType answer only when the URI matches and the given ticket
 * equals the current one and the session has not timed out. call returns image bytes when the
 * method name equals the ticket. insert, delete and update change nothing.
 */
package com.alritro.meap.portals.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class NSMealAppTokenDataContentProvider extends ContentProvider {
	/**
	 * CODE matches "<ticket>/<number>"; CODES matches "<ticket>/".
	 */
	final static int CODE = 1;
	final static int CODES = 2;
	static final String AUTHORITY = "com.alritro.portals.accesstoken";
	private static final String INFO_TYPE = "vnd.android.cursor.dir/token";
	private static final String INFO_ITEM_TYPE = "vnd.android.cursor.item/token";
	private NSIMService nsimService;
	/**
	 * Shared static matcher with no-match code -1; each addURI call adds patterns, and earlier
	 * tickets' patterns stay registered, so the ticket comparison in each method does the real
	 * gating.
	 */
	static final UriMatcher uriMatcher = new UriMatcher(-1);

	public static  void addURI(String accessToken) {
		
		
		 NSMeapLogger.i("r执行添加路径=======");
		uriMatcher.addURI(AUTHORITY, accessToken + "/", CODES);
		uriMatcher.addURI(AUTHORITY, accessToken + "/#", CODE);
	}

	@Override
	public boolean onCreate() {
		// Only the service handle is cached; each request reads the current ticket and timeout
		// from it.
		nsimService = NSIMService.getInstance(getContext());

		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle bundle;
		// The method name serves as the ticket; arg is turned into a download URL whose disk-cache
		// file is decoded.
		if (nsimService.getSSoTicket().equals(method)) {
			bundle = new Bundle();

			NSMeapLogger.i("");
			NSMeapLogger
					.i(UcManager.getDownloadUrl(getContext(), arg)
							+ "--------------"
							+ ImageLoader.getInstance().getMemoryCache()
									.get(UcManager.getDownloadUrl(getContext(), arg)));

			File imageFile = ImageLoader.getInstance().getDiskCache()
					.get(UcManager.getDownloadUrl(getContext(), arg));
			if (null != imageFile) {
				NSMeapLogger.i(imageFile.getAbsolutePath() + "--------------"
						+ imageFile.exists());
			}
			// Only an existing cache file yields a "data" byte array; otherwise the base call
			// runs, which returns null.
			if (null != imageFile && imageFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile
						.getAbsolutePath());
				bundle.putByteArray("data",
						BitmapUtil.bmpToByteArray(bitmap, true));

				NSMeapLogger.i(bitmap + "-----bitmap---------" + bitmap);
				return bundle;
			}
		}
		bundle = super.call(method, arg, extras);
		return bundle;
	}

	@Nullable
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {

		return super.openFile(uri, mode);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Stays null when the URI does not match, the ticket check fails, or the query throws
		// DbException.
		Cursor cursor = null;
		 NSMeapLogger.i(" accetoken ---");
		 NSMeapLogger.i(" uri ---");
		 NSMeapLogger.i(" uri ---" + uri.getAuthority());

		switch (uriMatcher.match(uri)) {
		case CODE:
			// The ticket is passed as the selection string, not read from the URI.
			if (nsimService.getSSoTicket().equals(selection)
					&& !nsimService.isTimeOut()) {

				String sql = "";
				try {
					cursor = UcLibrayDBUtils.getInstance(getContext())
							.getDbUtils().execQuery(sql);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			} else {
				 NSMeapLogger.i("-----执行权限不对----");
			}

			break;
		case CODES:
			if (nsimService.getSSoTicket().equals(selection)
					&& !nsimService.isTimeOut()) {

				Table table = Table.get(
						UcLibrayDBUtils.getInstance(getContext()).getDbUtils(),
						User.class);
				// Selects the User row whose id equals the current nid, limit 1; nothing from the
				// URI path enters the query.
				String sql = Selector.from(User.class)
						.where(table.id.getColumnName(), "=",
								nsimService.getNid()).limit(1).toString();

				NSMeapLogger.i(sql + "------sql-----------");
				try {
					cursor = UcLibrayDBUtils.getInstance(getContext())
							.getDbUtils().execQuery(sql);
					NSMeapLogger.i(cursor.getColumnCount()+"---------");
					
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			} else {
				NSMeapLogger.i("-----执行权限不对----");
			}

			break;
		default:
			NSMeapLogger.i("-----uri执行权限不对----");

		}
		return cursor;

	}

	@Override
	public String getType(Uri uri) {
		// The first path segment, the ticket, is checked here; it is null for an empty path.
		String scheme = uri.getPathSegments().isEmpty() ? null : uri
				.getPathSegments().get(0);
		String type = null;
		switch (uriMatcher.match(uri)) {
		case CODE:
			if (nsimService.getSSoTicket().equals(scheme)
					&& !nsimService.isTimeOut()) {
				NSMeapLogger.i("----------");
				type = INFO_ITEM_TYPE;

			} else {
				// "login----" marks a matched URI with a wrong or expired ticket; "error" marks an
				// unmatched URI.
				type = "login----";
			}

			break;
		case CODES:
			if (nsimService.getSSoTicket().equals(scheme)
					&& !nsimService.isTimeOut()) {

				NSMeapLogger.i("----------");
				type = INFO_TYPE;

			} else {
				type = "login----";
			}

			break;

		default:
			type = "error";
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}

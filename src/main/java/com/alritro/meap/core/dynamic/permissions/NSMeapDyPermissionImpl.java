/*
 * Keeps one user's dynamic permissions. login only records the user ID, and a sync request then
 * fetches the user's roles from the server and replaces the locally stored rows with them. initMap
 * then rebuilds three in-memory maps (roles, elements, operations) from the stored rows.
 * isOpForbidden and containsKey read only those maps, so they reflect the last successful sync,
 * while getElement reads the database on every call. The sync, lookup and destroy methods throw
 * NSMeapDyPermissionException while the user ID is null or empty, so login must come first.
 */
package com.alritro.meap.core.dynamic.permissions;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dynamic.permissions.exception.NSMeapDyPermissionException;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * <p>
 * 类说明
 * <p>
 * 动态权限接口的实现
 * 
 */
class NSMeapDyPermissionImpl implements NSMeapDyPermissionInterface {
	/** 用户ID */
	public String userID;
	/** 存放角色 */
	private Map<String, String> mapRole = new HashMap<String, String>();
	/** 存放元素 */
	private Map<String, DataBean> mapElement = new HashMap<String, DataBean>();
	/** 存放操作 */
	private Map<String, DataBean> mapOper = new HashMap<String, DataBean>();
	/** 上下文对象 */
	private Context context;
	/** 数据库查询对象 */
	private NSMeapPermissionDataDao dao;
	/** 动态权限http请求对象 */
	private NSMeapDynamicPermissonRequest request;

	/**
	 * 构造方法，创建dao对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	public NSMeapDyPermissionImpl(Context context) {
		this.context = context;
		// One DAO per instance is shared by the sync, rebuild, lookup and delete paths.
		dao = new NSMeapPermissionDataDao(context);
	}

	/**
	 * 同步获取动态权限
	 */
	@Override
	public boolean requestSyncDPermission() throws NSMeapDyPermissionException {
		boolean result = false;
		if (TextUtils.isEmpty(userID)) {
			throw new NSMeapDyPermissionException();
		}
		// The request is rebuilt on every call so it carries the current user ID.
		request = new NSMeapDynamicPermissonRequest(userID, context);
		Message message = request.syncRequest();
		NSMeapLogger.e(message.obj.toString());
		// Only an NSMeapHttpResponse whose head code is 0 counts as success. Any other result
		// returns false and leaves the stored rows and the maps untouched.
		if (NSMeapHttpResponse.class.isInstance(message.obj)) {
			NSMeapHttpResponse response = (NSMeapHttpResponse) message.obj;
			if (response.getHead() != null
					&& response.getHead().getCode().getValue().intValue() == 0) {
				DataBean dataBean = response.getBody().getResponseBean();
				List<NSMeapPermissionData> list = NSMeapDynamicPermissionJson
						.getRoleList(dataBean);
				// Old rows are removed before the new ones are inserted, so a role dropped on the
				// server does not linger locally.
				dao.deleteTableAllData(NSMeapPermissionData.class);
				for (NSMeapPermissionData data : list) {
					// Rows built from the response carry no user ID, and without stamping it here
					// the per-user queries in initMap would find none of them.
					data.setUserid(userID);
					dao.insertOrUpdate(data);
				}
				// The method returns true only if the maps are rebuilt without an exception, even
				// when the server returned no roles.
				if (initMap())
					result = true;
			}
		}
		return result;
	}

	/**
	 * 回调方式获取动态权限
	 */
	@Override
	public void requestSyncDPermission(
			final NSMeapDynamicPermissionManager.InterfaceSyncPermission permission)
			throws NSMeapDyPermissionException {
		if (TextUtils.isEmpty(userID)) {
			throw new NSMeapDyPermissionException();
		}
		request = new NSMeapDynamicPermissonRequest(userID, context);
		NSMeapHttpClient httpclient = new NSMeapHttpClient(context);
		// If post throws, the exception is printed and isFail is called on the callback.
		try {
			httpclient.post(request, new NSMeapDataBeanHttpResponseHandler(
					request, context) {

				@Override
				public void onFailure(Exception error, String content) {
					permission.isFail();

				}

				@Override
				public void onSuccess(int responseKind, Header[] headers, Object object) {
					// The same success rule as the blocking variant applies. Every other outcome
					// reaches the isFail call at the end.
					if (NSMeapHttpResponse.class.isInstance(object)) {
						NSMeapHttpResponse response = (NSMeapHttpResponse) object;
						if (response.getHead() != null
								&& response.getHead().getCode().getValue()
										.intValue() == 0) {
							DataBean dataBean = response.getBody()
									.getResponseBean();
							List<NSMeapPermissionData> list = NSMeapDynamicPermissionJson
									.getRoleList(dataBean);
							dao.deleteTableAllData(NSMeapPermissionData.class);
							for (NSMeapPermissionData data : list) {
								data.setUserid(userID);
								dao.insertOrUpdate(data);
								NSMeapLogger.d("data :: " + data.toString());
							}
							if (initMap()) {
								permission.isSuccess();
								// Returning here keeps isFail from also being called after
								// isSuccess.
								return;
							}
						}
					}
					permission.isFail();

				}
			});
		} catch (KeyManagementException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (NSMeapHttpRequsetNullException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (KeyStoreException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (CertificateException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (IOException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (NSMeap3DESException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (NSMeapRSAException e) {
			e.printStackTrace();
			permission.isFail();
		} catch (Exception e) {
			e.printStackTrace();
			permission.isFail();
		}

	}

	/**
	 * 初始化缓存数据
	 */
	private boolean initMap() {
		boolean result = false;
		try {
			// The maps are cleared first, so an exception partway through leaves them partly
			// filled while the method returns false.
			mapRole.clear();
			mapElement.clear();
			mapOper.clear();
			List<NSMeapPermissionData> list = dao.getRoleList(userID);
			NSMeapLogger.i("list1.size() :: " + list.size());
			for (NSMeapPermissionData data : list) {
				// Roles are keyed by role name and hold the role's stored text. A later row with
				// the same name overwrites an earlier one.
				mapRole.put(data.getRoleName(), data.getRole());
				NSMeapLogger.i("role :: " + data.toString());

			}
			list = dao.getElementList(userID);
			NSMeapLogger.i("list2.size() :: " + list.size());
			for (NSMeapPermissionData data : list) {
				// Elements are keyed by element code. Since getElementList leaves the code unset
				// when an element has none, those rows share one key, and the last one wins.
				mapElement.put(data.getElementCode(), data.getElement());
				NSMeapLogger.i("element :: " + data.toString());
			}
			list = dao.getOperList(userID);
			NSMeapLogger.i("list3.size() :: " + list.size());
			for (NSMeapPermissionData data : list) {
				// Operations are keyed by operation code alone, so equal codes under different
				// elements or roles collapse into one entry.
				mapOper.put(data.getOperCode(), data.getOper());
				NSMeapLogger.i("oper :: " + data.toString());
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 用户登录之后执行登录方法
	 * 
	 * @param userId
	 *            用户id
	 * @return
	 */
	@Override
	public boolean login(String userId) {
		// The maps are not reloaded here, so they still hold whatever the previous user's last
		// sync or initMap filled in until logout or the next sync.
		this.userID = userId;
		return true;
	}

	/**
	 * 用户执行退出方法
	 */
	@Override
	public boolean logout() {
		mapRole.clear();
		mapElement.clear();
		mapOper.clear();
		// An empty ID makes every guarded method throw until login is called again.
		userID = "";
		return true;
	}

	/**
	 * 清除sqlit数据库里动态权限内容
	 */
	@Override
	public boolean destroyDPermission() throws NSMeapDyPermissionException {
		if (TextUtils.isEmpty(userID)) {
			throw new NSMeapDyPermissionException();
		}
		NSMeapPermissionData bean = new NSMeapPermissionData();
		bean.setUserid(userID);
		// Only this user's stored rows are deleted. The in-memory maps keep answering lookups
		// until logout or the next sync.
		dao.delete(bean);
		return true;
	}

	/**
	 * 判断是否禁止使用某一对象
	 */
	@Override
	public boolean isOpForbidden(String classKey, String... parameter)
			throws NSMeapDyPermissionException {
		if (TextUtils.isEmpty(userID)) {
			throw new NSMeapDyPermissionException();
		}
		// 第一个参数为要判断的key
		String key = parameter != null && parameter.length > 0 ? parameter[0] : null;
		boolean result = false;
		// classKey must be "role", "element" or "oper". Any other value returns false, meaning not
		// forbidden, and a null classKey throws NullPointerException.
		if (classKey.equals("role")) {
			// An operation is forbidden when no key was given or the key is absent from the map.
			// For example, isOpForbidden("oper", "del") is true unless "del" was an operation code
			// in the last sync.
			result = key == null || !mapRole.containsKey(key);
		} else if (classKey.equals("element")) {
			result = key == null || !mapElement.containsKey(key);
		} else if (classKey.equals("oper")) {
			result = key == null || !mapOper.containsKey(key);
		}
		return result;
	}

	@Override
	public String getUserID() {
		return userID;
	}

	/**
	 * 判断集合key是否存在
	 */
	@Override
	public boolean containsKey(String classKey, String key)
			throws NSMeapDyPermissionException {
		if (TextUtils.isEmpty(userID)) {
			throw new NSMeapDyPermissionException();
		}
		boolean result = false;
		// Before any successful sync every map is empty, so this returns false for any key, and an
		// unknown classKey also gives false.
		if (classKey.equals("role")) {
			result = mapRole.containsKey(key);
		} else if (classKey.equals("element")) {
			result = mapElement.containsKey(key);
		} else if (classKey.equals("oper")) {
			result = mapOper.containsKey(key);
		}
		return result;
	}

	/**
	 * 得到数据库相应权限操作集合
	 */
	@Override
	public List<NSMeapPermissionData> getElement(String classKey)
			throws NSMeapDyPermissionException {
		if (TextUtils.isEmpty(userID)) {
			throw new NSMeapDyPermissionException();
		}
		// An unknown classKey returns this empty list. The known ones return lists built freshly
		// from the database, not from the maps.
		List<NSMeapPermissionData> list = new ArrayList<NSMeapPermissionData>();
		if (classKey.equals("role")) {
			list = dao.getRoleList(userID);
		} else if (classKey.equals("element")) {
			list = dao.getElementList(userID);
		} else if (classKey.equals("oper")) {
			list = dao.getOperList(userID);
		}
		return list;
	}

}

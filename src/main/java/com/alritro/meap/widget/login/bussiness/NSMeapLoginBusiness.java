/*
 * Logs users in, either online by posting credentials to a server or offline by checking them
 * against a salted hash kept in a local SQLite table. Each public online method wraps the caller's
 * Handler in an inner Handler and passes it to a private netRequest, which builds and posts the
 * request. The response callbacks post the result to that inner handler; on a success response it
 * stores the credentials through saveUser, then forwards the result to the caller's handler.
 * Offline, localLogin reads the stored user row and rebuilds the hash the same way saveUser built
 * it. Database access borrows a connection from a shared pool and gives it back after each query
 * or write.
 */
package com.alritro.meap.widget.login.bussiness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.UUIDTools;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.Tools;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabase;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;
import com.alritro.meap.core.util.db.NSMeapSqLiteDataBasePoolFactory;
import com.alritro.meap.core.util.secert.MD5;
import com.alritro.meap.widget.login.model.NSMeapUser;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * The constructor has to run before any login call, because it makes sure the NSMeapUser table
 * exists before saveUser or localLogin query it.
 */
public class NSMeapLoginBusiness {

	/**
	 * Shared connection pool. Each use borrows a database with getSQLiteDatabase and must hand it
	 * back with releaseSQLiteDatabase.
	 */
	private final NSMeapSQLiteDatabasePool mLoginDao;
	private final Context mContext;
	/**
	 * Sent only by the captcha-carrying netRequest, where it becomes the request head's interface.
	 */
	private final String mInterface = "c.n.m.auth.ILogin";
	/**
	 * Used as the head method by the fixed-method login variants, which pass it instead of a
	 * caller-supplied method. The captcha request also sends it as eventId.
	 */
	private final String mMethod = "loginCaptchaCheck";

	public NSMeapLoginBusiness(Context context) {
		this.mContext = context;
		// The table check and creation happen once here, so later methods can assume the table
		// exists. The database goes straight back to the pool once the check is done.
		mLoginDao = NSMeapSqLiteDataBasePoolFactory.getInstance(context);
		NSMeapSQLiteDatabase mNSMeapSqlDataBase = mLoginDao
				.getSQLiteDatabase();
		if (!mNSMeapSqlDataBase.hasTable(NSMeapUser.class)) {
			mNSMeapSqlDataBase.creatTable(NSMeapUser.class);
		}
		mLoginDao.releaseSQLiteDatabase(mNSMeapSqlDataBase);
		
	}

	/**
	 * 对密码进行三次MD5加密
	 * @param password
	 * @return
	 */
	private String encryptMD5HashingThree(String password) {
		// The same triple hash is used for the unsalted key and again after salting, both when
		// saving and when checking a login.
		return MD5.MD5Hashing(MD5.MD5Hashing(MD5.MD5Hashing(password)));
	}

	/**
	 * 对一个MD5字符串加盐
	 * @param md5Str
	 * @return
	 */
	private String ciphertextHashing(String md5Str, String random, int position) {
		// Inserts the salt string into the hash at the given index. For example, md5Str "abcdef",
		// random "XY" and position 2 give "abXYcdef". StringBuffer.insert throws
		// StringIndexOutOfBoundsException unless 0 ≤ position ≤ md5Str.length().
		StringBuffer md5 = new StringBuffer(md5Str);
		md5.insert(position, random);
		return md5.toString();
	}

	/**
	 * Stores or overwrites the local credentials for userName. A null password stores an empty
	 * password field, which keeps the user name without a usable password hash.
	 */
	private void saveUser(String userName, String password)
			throws IllegalArgumentException, NSMeapDBException,
			IllegalAccessException {
		String whereCase = "NAME=?";
		String[] strs = { userName };
		NSMeapSQLiteDatabase dataSQLiteDataBase = mLoginDao
				.getSQLiteDatabase();
		List<NSMeapUser> loginList = dataSQLiteDataBase.query(NSMeapUser.class,
				whereCase, strs);
		// The connection goes back to the pool between the lookup and the write, and a new one is
		// borrowed for insertOrUpdate below.
		mLoginDao.releaseSQLiteDatabase(dataSQLiteDataBase);
		//生成随机数
		String random = UUIDTools.getUUIDRANDOM();
		//对密码进行三次MD5
		String key = encryptMD5HashingThree(password == null ? "" : password);
		//生成MD5位置随机数
		Random rnd = new Random();
		// nextInt(n) returns 0..n-1, so the salt position always falls inside the key and never at
		// its end. For a 32-character key, position ranges over 0..30.
		int position = rnd.nextInt(key.length() - 1);
		//序列化用户信息，已保存的用户沿用其ID，以新密码覆盖
		final NSMeapUser user = new NSMeapUser();
		// Reusing the id of an existing row with the same NAME lets insertOrUpdate overwrite that
		// row rather than add a second one. Only an unknown name gets a fresh UUID.
		user.setId(loginList == null || loginList.isEmpty() ? UUIDTools.getUUIDRANDOM() : loginList.get(0).getId());
		user.setName(userName);
		user.setPosition(position);
		user.setRandom(random);
		// The stored value is triple-hash(insert(random, position, triple-hash(password))).
		// localLogin recomputes exactly this from the saved random and position, so both must be
		// stored alongside it.
		user.setPassword(password == null ? "" : encryptMD5HashingThree(ciphertextHashing(key,
				user.getRandom(), user.getPosition())));
		dataSQLiteDataBase = mLoginDao
				.getSQLiteDatabase();
		dataSQLiteDataBase.insertOrUpdate(user);
		mLoginDao.releaseSQLiteDatabase(dataSQLiteDataBase);
	}

	/**
	 * 用户登录
	 * @param url
	 * @param userName
	 * @param passWord
	 * @param mHandler
	 * @throws Exception
	 */
	@SuppressLint("HandlerLeak")
	public void netLoginINGMethod(String url, String method,
			final String userName, final String passWord,
			final String identifyingCode,
			final Map<String, IEndpoint> map,final String version, boolean isOnline,
			final Handler mHandler) throws Exception {
		// When isOnline is false, the method goes straight to localLogin without checking
		// connectivity. When it is true and there is no network, the caller gets what 505 with an
		// Exception and no local fallback.
		if (isOnline) {
			if (Tools.isConnect(mContext)) {
				// The no-argument Handler constructor binds to the calling thread's Looper, so
				// these login methods must be called on a thread that has one, such as the main
				// thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg != null && msg.obj != null && msg.obj instanceof NSMeapHttpResponse){
							NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
							// A head code of 0 together with a non-null response bean counts as a
							// successful login. localLogin builds its synthetic success response
							// with the same shape, so callers can treat both alike.
							if(httpResponse != null && 
								httpResponse.getHead().getCode().getValue() == 0 
							    && httpResponse.getBody().getResponseBean() != null){
								try {
									// A failure while saving is only printed. The response is
									// still forwarded below, so the login reports success even if
									// nothing was stored.
									saveUser(userName, passWord);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (NSMeapDBException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						if(msg != null){
							// A fresh Message is obtained from the caller's handler so that it
							// targets that handler. The incoming msg is recycled by its looper
							// once handleMessage returns, so only its what and obj are copied.
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = msg.what;
							newMsg.obj = msg.obj;
							mHandler.sendMessage(newMsg);
						}else{
							mHandler.sendMessage(msg);
						}
					}
				};
				// The caller supplies method and version. The other variants fix the method to
				// mMethod and the version to "0.1".
				netRequest(url, handler,method, userName, passWord, identifyingCode,map,version);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 505;
				msg.obj = new Exception("请检查本地网络");
				mHandler.sendMessage(msg);
			}
		} else {
			// Offline login can only succeed for a user who was saved here after an earlier
			// successful online login.
			localLogin(userName, passWord, mHandler);
		}
	}
	
	/**
	 * 用户登陆
	 * @param url
	 * @param userName
	 * @param passWord
	 * @param mHandler
	 * @throws Exception
	 */
	public void netLoginING(String url, final String userName, final String passWord,
			final Map<String, IEndpoint> map, boolean isOnline,
			final Handler mHandler) throws Exception {
		// Same flow as netLoginINGMethod, but with no captcha, the fixed method mMethod, and the
		// signed, zipped netRequest overload.
		if (isOnline) {
			if (Tools.isConnect(mContext)) {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg != null && msg.obj != null && msg.obj instanceof NSMeapHttpResponse){
							NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
							if(httpResponse != null && 
								httpResponse.getHead().getCode().getValue() == 0 
							    && httpResponse.getBody().getResponseBean() != null){
								try {
									saveUser(userName, passWord);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (NSMeapDBException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						if(msg != null){
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = msg.what;
							newMsg.obj = msg.obj;
							mHandler.sendMessage(newMsg);
						}else{
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = 505;
							mHandler.sendMessage(newMsg);
						}
					}
				};
				// This overload enables gzip, signing and the "desede" cipher type, and sends an
				// empty eventId.
				netRequest(url, handler,mMethod, userName, passWord,map,"0.1");
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 505;
				msg.obj = new Exception("请检查本地网络");
				mHandler.sendMessage(msg);
			}
		} else {
			localLogin(userName, passWord, mHandler);
		}
	}
	
	
	/**
	 * After a successful online login, isSavePwd stores the full credentials. Otherwise
	 * isSaveUserName stores the name with a null password, and when both are false nothing is
	 * saved.
	 */
	public void netLoginINGWithSaveOption(String url, final String userName, final String passWord,
			final Map<String, IEndpoint> map, boolean isOnline,final boolean isSaveUserName,final boolean isSavePwd,
			final Handler mHandler) throws Exception {
		if (isOnline) {
			if (Tools.isConnect(mContext)) {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg != null && msg.obj != null && msg.obj instanceof NSMeapHttpResponse){
							NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
							if(httpResponse != null && 
								httpResponse.getHead().getCode().getValue() == 0 
							    && httpResponse.getBody().getResponseBean() != null){
								if(isSavePwd){
									try {
										// isSavePwd takes precedence, so isSaveUserName is only
										// looked at when the password is not being saved.
										saveUser(userName, passWord);
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (NSMeapDBException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								}else{
									if(isSaveUserName){
										try {
											// A null password makes saveUser store an empty
											// password field, keeping only the name for later use.
											saveUser(userName, null);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (NSMeapDBException e) {
											e.printStackTrace();
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
						if(msg != null){
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = msg.what;
							newMsg.obj = msg.obj;
							mHandler.sendMessage(newMsg);
						}else{
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = 505;
							mHandler.sendMessage(newMsg);
						}
					}
				};
				netRequest(url, handler,mMethod, userName, passWord,map,"0.1");
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 505;
				msg.obj = new Exception("请检查本地网络");
				mHandler.sendMessage(msg);
			}
		} else {
			localLogin(userName, passWord, mHandler);
		}
	}
	
	/**
	 * 用户登陆
	 * @param url
	 * @param userName
	 * @param passWord
	 * @param mHandler
	 * @throws Exception
	 */
	public void netLoginING(String url, final String userName, final String passWord,final String identifyingCode,
			final Map<String, IEndpoint> map, boolean isOnline,
			final Handler mHandler) throws Exception {
		// Captcha variant of netLoginING. It routes to the netRequest overload that sends the
		// captcha and sets the interface header, still using mMethod and version "0.1".
		if (isOnline) {
			if (Tools.isConnect(mContext)) {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg != null && msg.obj != null && msg.obj instanceof NSMeapHttpResponse){
							NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
							if(httpResponse != null && 
								httpResponse.getHead().getCode().getValue() == 0 
							    && httpResponse.getBody().getResponseBean() != null){
								try {
									saveUser(userName, passWord);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (NSMeapDBException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						if(msg != null){
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = msg.what;
							newMsg.obj = msg.obj;
							mHandler.sendMessage(newMsg);
						}else{
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = 505;
							mHandler.sendMessage(msg);
							newMsg.obj = new Exception("网络请求方法返回信息");
							mHandler.sendMessage(newMsg);
						}
					}
				};
				netRequest(url, handler,mMethod, userName, passWord,identifyingCode,map,"0.1");
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 505;
				msg.obj = new Exception("请检查本地网络");
				mHandler.sendMessage(msg);
			}
		} else {
			localLogin(userName, passWord, mHandler);
		}
	}
	
	/**
	 * 用户登陆
	 * @param url
	 * @param userName
	 * @param passWord
	 * @param mHandler
	 * @throws Exception
	 */
	public void netLoginINGWithSavaOption(String url, final String userName, final String passWord,
			final String identifyingCode,final Map<String, IEndpoint> map, boolean isOnline,final boolean isSaveUserName,
			final boolean isSavePwd, final Handler mHandler) throws Exception {
		if (isOnline) {
			if (Tools.isConnect(mContext)) {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg != null && msg.obj != null && msg.obj instanceof NSMeapHttpResponse){
							NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
							if(httpResponse != null && 
								httpResponse.getHead().getCode().getValue() == 0 
							    && httpResponse.getBody().getResponseBean() != null){
								if(isSavePwd){
									try {
										saveUser(userName, passWord);
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (NSMeapDBException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								}else{
									if(isSaveUserName){
										try {
											saveUser(userName, null);
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (NSMeapDBException e) {
											e.printStackTrace();
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
						if(msg != null){
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = msg.what;
							newMsg.obj = msg.obj;
							mHandler.sendMessage(newMsg);
						}else{
							Message newMsg = mHandler.obtainMessage();
							newMsg.what = 505;
							mHandler.sendMessage(msg);
							newMsg.obj = new Exception("网络请求方法返回信息");
							mHandler.sendMessage(newMsg);
						}
					}
				};
				netRequest(url, handler,mMethod, userName, passWord,identifyingCode,map,"0.1");
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 505;
				msg.obj = new Exception("请检查本地网络");
				mHandler.sendMessage(msg);
			}
		} else {
			localLogin(userName, passWord, mHandler);
		}
	}

	/**
	 * 
	 * @param url
	 * @param mHandler
	 * @param method
	 * @param userName
	 * @param passWord
	 * @throws Exception
	 */
	private void netRequest(String url, final Handler mHandler,
			String method,String userName, String passWord,
			String identifyingCode,final Map<String, IEndpoint> map,final String version)
			throws Exception {
		// Builds the captcha request. The head carries the method and the device id, plus
		// mInterface as its interface. The body carries username, password, captcha, eventId set
		// to mMethod, and the app token converted to a string.
		NSMeapHttpRequest httpRequest = new NSMeapHttpRequest();
		String deviceID = AppUtil.getDeviceId(mContext);
		httpRequest.setUrl(url);
		httpRequest.setHead(method, deviceID);
		httpRequest.getHead().setInteface(StringEndpoint.get(mInterface));
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		body.putParameter("username", StringEndpoint.get(userName));
		body.putParameter("password", StringEndpoint.get(passWord));
		body.putParameter("captcha", StringEndpoint.get(identifyingCode));
		body.putParameter("eventId", StringEndpoint.get(mMethod));
		body.putParameter("appToken",
				StringEndpoint.get(NSMeapSdk.getAppToken().toString()));
		// map must not be null. Entries whose value is not an Integer, String, Boolean or File
		// endpoint are left out of the body. An entry whose key matches a fixed parameter is
		// passed to putParameter after it.
		Iterator<Map.Entry<String, IEndpoint>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, IEndpoint> e = iterator.next();
			if (e.getValue() instanceof IntegerEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			} else if (e.getValue() instanceof StringEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			} else if (e.getValue() instanceof BooleanEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			} else if (e.getValue() instanceof FileEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			}
		}
		httpRequest.setUrl(url);
		// The response callbacks translate the outcome into Messages for mHandler. On success,
		// what is the responseKind and obj is the parsed object; on failure, what is 505 and obj
		// is the exception. The inner handlers in the public methods read exactly these fields.
		NSMeapHttpClient client = new NSMeapHttpClient(mContext);
		client.post(httpRequest,
				new NSMeapDataBeanHttpResponseHandler(httpRequest,mContext) {
					@Override
					protected void onSuccess(int responseKind,
							Header[] headers, Object object) {
						// The superclass callback runs first, and only then is the result handed
						// to mHandler.
						super.onSuccess(responseKind, headers, object);
						Message msg = mHandler.obtainMessage();
						msg.what = responseKind;
						msg.obj = object;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(Exception error,
							String content) {
						super.onFailure(error, content);
						Message msg = mHandler.obtainMessage();
						msg.what = 505;
						msg.obj = error;
						mHandler.sendMessage(msg);
					}

				});
	}

	/**
	 * 
	 * @param url
	 * @param mHandler
	 * @param method
	 * @param userName
	 * @param passWord
	 * @throws Exception
	 */
	private void netRequest(String url, final Handler mHandler, String method,String userName,
			String passWord,
			final Map<String, IEndpoint> map,final String version) throws Exception {
		// Unlike the captcha overload, this one sets no interface header and sends no captcha. It
		// turns on gzip and signing, sends an empty eventId, and puts the app token endpoint into
		// the body as it is rather than as a string.
		NSMeapHttpRequest httpRequest = new NSMeapHttpRequest();
		//设置xml请求地址
		httpRequest.setUrl(url);
		//设置请求xml头
		String deviceID = AppUtil.getDeviceId(mContext);
		httpRequest.setHead(method,deviceID);
		//gzip压缩和签名
		httpRequest.setZip(true);
		httpRequest.setSign(true);
		httpRequest.setCipherType("desede");
		NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
		body.putParameter("username", StringEndpoint.get(userName));
		body.putParameter("password", StringEndpoint.get(passWord));
		body.putParameter("eventId", StringEndpoint.get(""));
		body.putParameter("appToken", NSMeapSdk.getAppToken());
		// map must not be null. Only the four endpoint types below are copied into the body, and
		// any other value is skipped.
		Iterator<Map.Entry<String, IEndpoint>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, IEndpoint> e = iterator.next();
			if (e.getValue() instanceof IntegerEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			} else if (e.getValue() instanceof StringEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			} else if (e.getValue() instanceof BooleanEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			} else if (e.getValue() instanceof FileEndpoint) {
				body.putParameter(e.getKey(), e.getValue());
			}
		}
		NSMeapHttpClient client = new NSMeapHttpClient(mContext);
		// Reports results to mHandler the same way as the other overload: responseKind and object
		// on success, 505 and the error on failure.
		client.post(httpRequest,
				new NSMeapDataBeanHttpResponseHandler(httpRequest,mContext) {
					@Override
					protected void onSuccess(int responseKind,
							Header[] headers, Object object) {
						super.onSuccess(responseKind, headers, object);
						Message msg = mHandler.obtainMessage();
						msg.what = responseKind;
						msg.obj = object;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(Exception error,
							String content) {
						super.onFailure(error, content);
						Message msg = mHandler.obtainMessage();
						msg.what = 505;
						msg.obj = error;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 调用本地登陆
	 * @param userName
	 * @param passWord
	 * @param mHandler
	 * @throws NSMeapDBException
	 */
	private void localLogin(String userName, String passWord,
			Handler mHandler) throws IllegalArgumentException,
			NSMeapDBException,
			IllegalAccessException {
		// Checks only the first row returned for the name. saveUser keeps one row per name by
		// reusing its id.
		String whereCase = "NAME=?";
		String[] strs = { userName };
		NSMeapSQLiteDatabase dataSQLiteDataBase = mLoginDao
				.getSQLiteDatabase();
		List<NSMeapUser> loginList = dataSQLiteDataBase.query(NSMeapUser.class,
				whereCase, strs);
		// The connection is released before the hash is compared, since the rest of the method
		// needs only the loaded row.
		mLoginDao.releaseSQLiteDatabase(dataSQLiteDataBase);
		if (loginList != null && !loginList.isEmpty()) {
			NSMeapUser user = loginList.get(0);
			// Rebuilds the saved value from the entered password with the user's stored random and
			// position, then compares it with the stored password. Any mismatch sends the same 505
			// failure as an unknown user.
			if (encryptMD5HashingThree(
					ciphertextHashing(encryptMD5HashingThree(passWord),
							user.getRandom(), user.getPosition())).equals(
					user.getPassword())) {
				Message msg = mHandler.obtainMessage();
				NSMeapHttpResponse response = new NSMeapHttpResponse();
				NSMeapHttpResponse.ResponseBody body = NSMeapHttpResponse
						.getBodyObject(response);
				NSMeapHttpResponse.ResponseHead head = NSMeapHttpResponse
						.getHeadObject(response);
				// Code 0 plus a response bean matches the success test used by the online inner
				// handlers. Here, though, msg.what is never set, unlike the 505 failure paths.
				head.setCode(IntegerEndpoint.get(0));
				DataBean dataBean = new DataBean("b");
				dataBean.putEndpoint("message", StringEndpoint.get("本地登陆成功\u00a0"));
				body.setResponseBean(dataBean);
				response.setBody(body);
				response.setHead(head);
				msg.obj = response;
				mHandler.sendMessage(msg);
			} else {
				// A wrong password and an unknown user both produce what 505 with the same
				// Exception message, so the caller cannot tell them apart.
				Message msg = mHandler.obtainMessage();
				msg.what = 505;
				msg.obj = new Exception("本地登陆失败");
				mHandler.sendMessage(msg);
			}
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 505;
			msg.obj = new Exception("本地登陆失败");
			mHandler.sendMessage(msg);
		}
	}
}

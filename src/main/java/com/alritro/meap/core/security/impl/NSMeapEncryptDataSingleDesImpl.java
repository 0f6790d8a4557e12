/*
 * Stores password-protected data per namespace in a pooled SQLite database. Strings are
 * DES-encrypted and saved as Base64 in a data table, while files are DES-encrypted into a
 * per-namespace folder and the source is deleted; each call returns a UUID id for later decryption
 * or deletion. updateEncryptPassword must run first for a namespace: it stores a salt, a
 * triple-MD5 verifier and a validity window, and caches the password in a static map. Every
 * encrypt, decrypt and delete goes through oathPassword, which checks the window and the cached
 * password and yields the single-MD5 data key. A blank namespace stands for the SDK device id
 * throughout.
 */
package com.alritro.meap.core.security.impl;

import android.content.Context;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.UUIDTools;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.ConvertUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapDBNotOpenException;
import com.alritro.meap.core.exception.NSMeapEnDataNotFoundException;
import com.alritro.meap.core.exception.NSMeapInvialdPasswordException;
import com.alritro.meap.core.exception.NSMeapInvialdPasswordTimeOutException;
import com.alritro.meap.core.security.NSMeapEncryptDataStorage;
import com.alritro.meap.core.security.model.NSMeapEncryptData;
import com.alritro.meap.core.security.model.NSMeapPassKeyData;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabase;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;
import com.alritro.meap.core.util.db.entity.NSMeapTableInfoEntity;
import com.alritro.meap.core.util.db.util.NSMeapTableInfofactory;
import com.alritro.meap.core.util.secert.DES;
import com.alritro.meap.core.util.secert.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加密
 */
public class NSMeapEncryptDataSingleDesImpl extends NSMeapEncryptDataStorage {

	/**
	 * Context used for the pool, the device-id lookup and the encrypt-path lookup.
	 */
	private final Context application;
	/**
	 * Base folder for encrypted files; clearEncryptPassword empties its per-namespace subfolder,
	 * the same folder encryptFile writes into.
	 */
	private final String destFilePath;

	public NSMeapEncryptDataSingleDesImpl(Context application) {
		this.application = application;
		destFilePath = FilePathUtil.getDefaultEncryptPath(application);
		// Runs on every construction, but it only builds the pool and tables while the static pool
		// is still null.
		createDabaBase();
	}

	/**
	 * 在SDK中只持有一个连接池
	 */
	private static NSMeapSQLiteDatabasePool pool;
	
	/**
	 * Passwords as given to updateEncryptPassword, keyed by resolved namespace and shared by all
	 * instances. oathPassword needs an entry here to derive a key, so after a process restart the
	 * password must be set again even though its database row survives.
	 */
	private static Map<String, String> mPwMap = new HashMap<String, String>();

	@Override
	public NSMeapSQLiteDatabasePool getNSMeapSQLiteDatabasePool() {
		// Returns the static pool, so every instance shares the one built by the first
		// constructor.
		return this.pool;
	}


// .................................创建数据库..........................................
	private void createDabaBase() {
		// Guarded by the static field, so the database name and version take effect for the first
		// instance only and later instances reuse that pool.
		if (pool == null) {
			NSMeapSQLiteDatabase.NSMeapDBParams params = new NSMeapSQLiteDatabase.NSMeapDBParams(
					"dataEncrypt.db",
					1);
			pool = NSMeapSQLiteDatabasePool
					.getInstance(application, params, true);
			NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool
					.getSQLiteDatabase();
			// If no connection is obtained, the tables are not created here, but the pool is still
			// kept.
			if (mNSMeapSQLiteDataBase != null) {
				boolean isExsits = mNSMeapSQLiteDataBase
						.hasTable(NSMeapEncryptData.class);
				if (!isExsits) {
					mNSMeapSQLiteDataBase
							.creatTable(NSMeapEncryptData.class);
				}
				boolean isExsitsKey = mNSMeapSQLiteDataBase
						.hasTable(NSMeapPassKeyData.class);
				if (!isExsitsKey) {
					mNSMeapSQLiteDataBase
							.creatTable(NSMeapPassKeyData.class);
				}
				// The connection goes back to the pool after the table checks; every method below
				// borrows and releases connections the same way.
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			}
		}
	}

// ...................................创建密码.................................................
	@Override
	public boolean updateEncryptPassword(String password, long time, String nameSpace) throws Exception {
		// The caller gives the validity period in seconds, and it is stored in milliseconds to
		// match System.currentTimeMillis() differences; for example, 600 becomes 600000, which is
		// ten minutes.
		time = time * 1000;
		if (password == null || password.equals("")) {
			throw new NSMeapInvialdPasswordException("非法密码");
		}
		NSMeapPassKeyData passKeyData = new NSMeapPassKeyData();
		// A null or blank namespace resolves to the SDK device id, which then serves as row id,
		// namespace column and cache key; oathPassword and clearEncryptPassword resolve it the
		// same way.
		if(nameSpace==null||"".equals(nameSpace.trim())){
			passKeyData.setId(NSMeapSdk.getDeviceId().getValue());
			passKeyData.setNameSpace(NSMeapSdk.getDeviceId().getValue());
			nameSpace =  NSMeapSdk.getDeviceId().getValue();
		}else{
			passKeyData.setId(nameSpace);
			passKeyData.setNameSpace(nameSpace);
		}
		
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		// 拿到以前的密钥
		NSMeapPassKeyData oldNSMeapPassKeyData = null;
		try {
			// A read failure is only logged, leaving the old row null, so the call proceeds as a
			// first-time set and inserts.
			oldNSMeapPassKeyData = mNSMeapSQLiteDataBase.getByPrimaryKey(
					NSMeapPassKeyData.class, passKeyData.getId());
		} catch (Exception e) {
			NSMeapLogger.e(e.getMessage());
		}
		// For the first password in this namespace, a fresh UUID salt is joined with the password
		// and device id and hashed three times; only the third hash is stored, as the verifier.
		if (oldNSMeapPassKeyData == null) {
			String random = UUIDTools.getUUIDRANDOM();

			String passWordAdnRandom = password + random
					+ AppUtil.getDeviceId(application);
			String repositoryKey1 = MD5.MD5Hashing(passWordAdnRandom);
			// The chain is key1 = MD5(password + salt + deviceId), key2 = MD5(key1), key3 =
			// MD5(key2). oathPassword later rebuilds key1 as the DES key, so the stored key3 never
			// serves as the cipher key.
			String repositoryKey2 = MD5.MD5Hashing(repositoryKey1);
			String repositoryKey3 = MD5.MD5Hashing(repositoryKey2);

			passKeyData.setRandom(random);
			passKeyData.setEncrytKey(repositoryKey3);
			passKeyData.setTime(System.currentTimeMillis());
			passKeyData.setEffectiveTime(time);
			mNSMeapSQLiteDataBase.insert(passKeyData);
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
		} else {
			// An existing namespace keeps its salt, so the same password yields the same key1 and
			// data encrypted earlier stays decryptable.
			String random = oldNSMeapPassKeyData.getRandom();
			String passWordAdnRandom = password + random
					+ AppUtil.getDeviceId(application);
			String repositoryKey1 = MD5.MD5Hashing(passWordAdnRandom);
			String repositoryKey2 = MD5.MD5Hashing(repositoryKey1);
			String repositoryKey3 = MD5.MD5Hashing(repositoryKey2);

			// 新输入的密码转化的密钥和以前存储的密钥匹配
			if (!repositoryKey3.equals(oldNSMeapPassKeyData.getEncrytKey())) {
				// A password whose key3 differs from the stored verifier is rejected, and nothing
				// is written or cached.
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
				throw new NSMeapInvialdPasswordException("密码错误");
			} else {
				passKeyData.setRandom(random);
				passKeyData.setEncrytKey(repositoryKey3);
				passKeyData.setTime(System.currentTimeMillis());
				passKeyData.setEffectiveTime(time);
				// On a match, the update restarts the validity window from now with the new
				// period, so this call also renews an expired password.
				mNSMeapSQLiteDataBase.update(passKeyData);
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			}
		}
		// Cached only after the row is written or verified; this cached value is what oathPassword
		// hashes.
		mPwMap.put(nameSpace, password);
		return true;

	}

// .................................验证密码............................................
	/**
	 * 验证数据加密的密码的安全性
	 * 
	 * @throws Exception
	 */
	private NSMeapPassKeyData oathPassword(String nameSpace) throws Exception {
		NSMeapLogger.i("info","oathPassword验证密码时间执行了=======+nameSpace="+nameSpace);
		NSMeapPassKeyData passKeyData = new NSMeapPassKeyData();
		if(nameSpace==null||"".equals(nameSpace.trim())){
			passKeyData.setId(NSMeapSdk.getDeviceId().getValue());
			passKeyData.setNameSpace(NSMeapSdk.getDeviceId().getValue());
			nameSpace =  NSMeapSdk.getDeviceId().getValue();
		}else{
			passKeyData.setId(nameSpace);
			passKeyData.setNameSpace(nameSpace);
		}
		NSMeapLogger.i("passKeyData.getId()", "passKeyData.getId()======="+passKeyData.getId());
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		NSMeapPassKeyData oldNSMeapPassKeyData = mNSMeapSQLiteDataBase
				.getByPrimaryKey(NSMeapPassKeyData.class, passKeyData.getId());
		if (oldNSMeapPassKeyData == null) {
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			throw new NSMeapInvialdPasswordException("密码不存在，请先设置密码");
		} else {
			// The password has expired when the milliseconds elapsed since the last set exceed the
			// stored period. For example, a password set with 600 seconds at time t fails a call
			// at t + 600001 ms.
			if ((System.currentTimeMillis() - oldNSMeapPassKeyData.getTime()) > oldNSMeapPassKeyData
					.getEffectiveTime()) {
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
				// After expiry, a timeout is reported only when the password is still cached;
				// otherwise a missing password is reported.
				if (!mPwMap.containsKey(nameSpace)) {
					throw new NSMeapInvialdPasswordException("密码失效，请输入密码");
				} else {
					throw new NSMeapInvialdPasswordTimeOutException("密码过有效期，请重新输入密码");
				}

			} else {
				// Within the window, a password must still be cached in this process, or no key
				// can be derived.
				if (mPwMap.get(nameSpace) == null) {
					pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
					throw new NSMeapInvialdPasswordException("密码失效，请输入密码");
				}
				String passWordAdnRandom = mPwMap.get(nameSpace)
						+ oldNSMeapPassKeyData.getRandom()
						+ AppUtil.getDeviceId(application);
				// Only one MD5 round is applied, giving key1 of the chain in
				// updateEncryptPassword. It replaces the verifier on the returned object only and
				// is not written back.
				String repositoryKey1 = MD5.MD5Hashing(passWordAdnRandom);
				oldNSMeapPassKeyData.setEncrytKey(repositoryKey1);
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
				return oldNSMeapPassKeyData;
			}
		}
		
	}
	
	/**
	 * Checks only the device-id namespace and ignores the in-memory cache, returning NOPASSWORD,
	 * TIMEOUT or OK by the same expiry rule as oathPassword.
	 */
	public String isUsefulPassword() throws Exception {
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		NSMeapPassKeyData oldNSMeapPassKeyData = mNSMeapSQLiteDataBase
				.getByPrimaryKey(NSMeapPassKeyData.class, NSMeapSdk.getDeviceId().getValue());
		if (oldNSMeapPassKeyData == null) {
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			return "NOPASSWORD";
		} else {
			NSMeapLogger.i("info","时间差="+(System.currentTimeMillis() - oldNSMeapPassKeyData.getTime()));
			if ((System.currentTimeMillis() - oldNSMeapPassKeyData.getTime()) > oldNSMeapPassKeyData
					.getEffectiveTime()) {
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
				return "TIMEOUT";
			} else {
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
				return "OK";
			}
		}
	}

// ....................................清除密码.........................................
	@Override
	public boolean clearEncryptPassword(String nameSpace) throws NSMeapDBNotOpenException {
		NSMeapPassKeyData passKeyData = new NSMeapPassKeyData();
		if(nameSpace==null||"".equals(nameSpace.trim())){
			passKeyData.setId(NSMeapSdk.getDeviceId().getValue());
			passKeyData.setNameSpace(NSMeapSdk.getDeviceId().getValue());
			nameSpace =  NSMeapSdk.getDeviceId().getValue();		
		}else{
			passKeyData.setId(nameSpace);
			passKeyData.setNameSpace(nameSpace);
		}
		
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		// 命名空间作为字符串字面量并转义单引号
		mNSMeapSQLiteDataBase.delete(NSMeapPassKeyData.class, "id = '"
				+ nameSpace.replace("'", "''") + "'");

		// 根据命名空间删除该命名空间下的所有数据加密
		NSMeapTableInfoEntity tableInfoEntity = null;
		try {
			tableInfoEntity = NSMeapTableInfofactory.getInstance()
					.getTableInfoEntity(NSMeapPassKeyData.class);
		} catch (NSMeapDBException e) {
			NSMeapLogger.e(e.getMessage());
		}
		// The table name is read from the NSMeapPassKeyData mapping, and the bound parameter is
		// the resolved namespace.
		String tabName = tableInfoEntity.getTableName();
		NSMeapLogger.e("deleteTabName=======>>" + tabName);
		String sql = "delete from  " + tabName + " where NAMESPACE = ?";
		String[] object = new String[] {passKeyData.getId()};
		// Removes everything under this namespace's encrypted-file folder, which is the folder
		// encryptFile writes into.
		File file = new File(destFilePath + nameSpace + "/");
		NSMeapFileUtil.deleteChildren(file);
		mNSMeapSQLiteDataBase.execute(sql, object);
		pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);

		// Returns true whenever it reaches this point; no step reports whether anything was
		// deleted.
		return true;
	}

// .............................字符串的加密............................................
	@Override
	public String encryptString(String nonEncrypted, String nameSpace) throws Exception {
		// 生成加密数据的唯一编号
		String random = UUIDTools.getUUIDRANDOM();

		NSMeapEncryptData keyRepository = new NSMeapEncryptData();
		keyRepository.setId(random);
		// Type 0 marks a string entry, and encryptFile uses 1. The password check below runs
		// before anything is stored, so an invalid or expired password leaves no row.
		keyRepository.setType(0);

		// 获取密码
		NSMeapPassKeyData nsMeapPassKeyData = oathPassword(nameSpace);

		// 根据密钥对字符串参数加密 (DES加密算法)
		keyRepository.setContent(ConvertUtil.convertEncodeBase64(DES.encrypt(
				nonEncrypted.getBytes(), nsMeapPassKeyData.getEncrytKey())));

		// Content is the Base64 text of the DES output of the string's bytes in the platform
		// default charset; decryptString reverses both steps.
		NSMeapLogger.d("content" + keyRepository.getContent());
		// 向数据表加密数据参数插入一条键值对数据
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		boolean result = mNSMeapSQLiteDataBase.insert(keyRepository);
		// The UUID id is the handle callers pass to decryptString or deleteDecryptData; null means
		// the insert reported failure.
		if (result) {
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			return keyRepository.getId();
		} else {
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			return null;
		}

	}

	// .............................字符串的解密............................................
	@Override
	public String decryptString(String encryptId, String nameSpace) throws Exception {
		String[] strs = new String[1];
		strs[0] = encryptId;
		String whereCase = "id=?";
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		List<NSMeapEncryptData> list = mNSMeapSQLiteDataBase.query(
				NSMeapEncryptData.class, whereCase, strs);
		 // The connection is released before oathPassword, which borrows its own.
		 pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
		// An unknown id fails before any password check is made.
		if (list == null || list.isEmpty()) {
			throw new NSMeapEnDataNotFoundException("加密字符串不存在");
		} else {
			// 获取密码
			NSMeapPassKeyData nsMeapPassKeyData = oathPassword(nameSpace);
			byte[] decodeing = ConvertUtil.convertDecodeBase64(list.get(0)
					.getContent());

			// 根据密钥对字符串参数解密 (DES)
			byte[] decodeValueDES = DES.decrypt(decodeing,
					nsMeapPassKeyData.getEncrytKey());
			// Bytes are turned back into text with the platform default charset, matching
			// getBytes() in encryptString.
			return new String(decodeValueDES);
		}
	}

// .........................文件的解密....................................................
	@Override
	public String decryptFile(String encryptId, String nameSpace) throws Exception {
		String[] strs = new String[1];
		strs[0] = encryptId;
		String whereCase = "id=?";
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		List<NSMeapEncryptData> list = mNSMeapSQLiteDataBase.query(
				NSMeapEncryptData.class, whereCase, strs);
		 pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
		if (list == null || list.isEmpty()) {
			throw new NSMeapEnDataNotFoundException("加密文件不存在");
		} else {
			// 获取密码
			NSMeapPassKeyData nsMeapPassKeyData = oathPassword(nameSpace);

			// Decrypts the stored encrypted copy back to the original path recorded at encryption
			// time, then returns that path. This method itself deletes neither the encrypted copy
			// nor the row.
			DES.decryptFile(nsMeapPassKeyData.getEncrytKey(), list.get(0)
					.getEncyptfileName(), list.get(0).getFileName());
			return list.get(0).getFileName();

		}

	}

// .........................文件的加密............................................
	@Override
	public String encryptFile(String filePath, String nameSpace) throws Exception {
		String random = UUIDTools.getUUIDRANDOM();
		NSMeapEncryptData keyRepository = new NSMeapEncryptData();
		// Type 1 marks a file entry; the original path is recorded so decryptFile can restore the
		// file to it.
		keyRepository.setType(1);
		keyRepository.setId(random);

		keyRepository.setFileName(filePath);

		// 获取密码
		NSMeapPassKeyData nsMeapPassKeyData = oathPassword(nameSpace);

		File file = new File(filePath);
		// The target is the encrypt path, then the namespace resolved by oathPassword, then the
		// UUID with the source extension; for example, photo.jpg becomes <uuid>.jpg in that
		// namespace folder.
		String destPath = FilePathUtil.getDefaultEncryptPath(application)
				+ nsMeapPassKeyData.getNameSpace()+"/" + random + "."
				+ NSMeapFileUtil.getExtension(file);
		// Existence is checked after the password check, so a bad password is reported before a
		// missing file.
		if (!file.exists()) {
			throw new NSMeapEnDataNotFoundException("加密文件不存在");
		}
		// 根据密钥对文件加密 (DES加密算法)
		DES.encryptFile(nsMeapPassKeyData.getEncrytKey(), filePath, destPath);
		keyRepository.setEncyptfileName(destPath);
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		boolean result = mNSMeapSQLiteDataBase.insert(keyRepository);
		if (result) {
			// The source file is deleted only once the row is inserted; if the insert fails, this
			// method leaves the encrypted copy on disk and returns null.
			File sourceFile = new File(filePath);
			sourceFile.delete();
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);

			return keyRepository.getId();
		} else {
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			return null;
		}

	}

// .........................删除加密............................................
	@Override
	public boolean deleteDecryptData(String encryptId, String nameSpace) throws Exception {
		String[] strs = new String[1];
		strs[0] = encryptId;
		String whereCase = "id=?";
		NSMeapSQLiteDatabase mNSMeapSQLiteDataBase = pool.getSQLiteDatabase();
		List<NSMeapEncryptData> list = mNSMeapSQLiteDataBase.query(
				NSMeapEncryptData.class, whereCase, strs);
		// An unknown id returns false without any password check.
		if (list == null || list.isEmpty()) {
			pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
			return false;
		} else {
			// 获取密码oathPassword
			try {
				// The password check only gates the deletion, and its key is not used. On failure,
				// the connection is released before the exception is rethrown.
				oathPassword(nameSpace);
			} catch (Exception e) {
				pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);
				throw e;
			}
			for (NSMeapEncryptData data : list) {
				// Entries with an encrypted file name, which are file entries, also lose their
				// encrypted copy; string entries lose only the row.
				if (data.getEncyptfileName() != null
						&& !(data.getEncyptfileName().equals(""))) {
					File ecryptFile = new File(data.getEncyptfileName());
					ecryptFile.delete();
				}
				mNSMeapSQLiteDataBase.delete(data);
			}

		}
		// Returns true once every matched row has been processed.
		pool.releaseSQLiteDatabase(mNSMeapSQLiteDataBase);

		return true;
	}

}

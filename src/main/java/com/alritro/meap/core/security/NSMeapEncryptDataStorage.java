package com.alritro.meap.core.security;

import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;

/**
 * 加密接口
 */
public abstract class NSMeapEncryptDataStorage {

    /**
     *
     * 获取DB对应的连接池
     *
     * @return NSMeapSQLiteDatabasePool
     *
     */
    public abstract NSMeapSQLiteDatabasePool getNSMeapSQLiteDatabasePool();

    /**
     *
     * 创建和更新密码
     *
     * @param password
     *            密码
     *
     *
     * @param time
     *            保存时间
     *
     * @return
     * @throws Exception
     *
     */
    public abstract boolean updateEncryptPassword(String password, long time, String nameSpace) throws Exception;

    /**
     *
     * 清除密码
     *
     * @return
     * @throws Exception
     *
     */
    public abstract boolean clearEncryptPassword(String nameSpace) throws Exception;

    /**
     *
     * 加密字符串
     *
     * @param nonEncrypted
     *            需要加密的参数
     *
     * @return string
     * @throws Exception
     *
     */
    public abstract String encryptString(String nonEncrypted, String nameSpace) throws Exception;

    /**
     *
     * 解密字符串
     *
     * @param encryptId
     *            加密后的关键字
     *
     * @return
     * @throws Exception
     *
     */
    public abstract String decryptString(String encryptId, String nameSpace) throws Exception;

    /**
     *
     * 把加密文件解密到原来的路径
     *
     * @param encryptId
     *            加密文件的参数
     *
     * @return String
     * @throws Exception
     *
     */
    public abstract String decryptFile(String encryptId, String nameSpace) throws Exception;

    /**
     *
     * 加密文件
     *
     * @param filePath
     *            需要加密文件的地址
     *
     * @return String
     * @throws Exception
     *
     */
    public abstract String encryptFile(String filePath, String nameSpace) throws Exception;

    /**
     *
     * 删除加密数据
     *
     * @param encryptId
     *            加密数据的参数
     *
     * @return boolean
     * @throws Exception
     *
     */
    public abstract boolean deleteDecryptData(String encryptId, String nameSpace) throws Exception;

}

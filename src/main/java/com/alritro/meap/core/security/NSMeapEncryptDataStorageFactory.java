/*
 * Hands out one shared NSMeapEncryptDataStorage backed by the DES implementation. It is created
 * lazily on the first request and then kept in a static field.
 */
package com.alritro.meap.core.security;

import android.content.Context;

import com.alritro.meap.core.security.impl.NSMeapEncryptDataSingleDesImpl;

/**
 * 加密数据接口工厂
 */
public class NSMeapEncryptDataStorageFactory {

    /**
     * 加密数据类
     */
    private static NSMeapEncryptDataStorage mEncrytData;

    /**
     * 加密数据接口工厂
     */
    private static NSMeapEncryptDataStorageFactory mEncrytDataFactory = new NSMeapEncryptDataStorageFactory();

    private NSMeapEncryptDataStorageFactory() {
    }

    /**
     *
     * 获得NSMeapEncryptDataStorageFactory的实例对象
     *
     * @return
     *
     */
    @SuppressWarnings("static-access")
    public static NSMeapEncryptDataStorageFactory getInstance() {
        return mEncrytDataFactory;
    }

    /**
     *
     * 获得NSMeapEncryptDataStorage
     *
     * @param context
     *            Context
     *
     * @return
     *
     */
    public NSMeapEncryptDataStorage getEncrytDataInstance(Context context) {
        // Only the first call's context builds the storage; later calls return the stored instance
        // and ignore the context they pass.
        if (mEncrytData == null) {
            mEncrytData = new NSMeapEncryptDataSingleDesImpl(context);
        }
        return mEncrytData;
    }

}

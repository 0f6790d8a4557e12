/*
 * Process-wide DAO over the "meap_sas.db" database, version 1, mapped to RequestEntity through
 * NSMeapSqlBaseDao.
 */
package com.alritro.meap.core.sas.dao;

import android.content.Context;

import com.alritro.meap.core.sas.db.entity.RequestEntity;
import com.alritro.meap.core.util.db.NSMeapSqlBaseDao;

public class NSMeapSASDao extends NSMeapSqlBaseDao {

	private static NSMeapSASDao dao;

	private NSMeapSASDao(Context context) {
		super(context, "meap_sas.db", 1, RequestEntity.class);
	}
	
	/**
	 * Lazy and unsynchronized; later calls ignore their context argument.
	 */
	public static NSMeapSASDao getInstance(Context context) {
		if (dao == null)
			dao = new NSMeapSASDao(context);
		return dao;
	}

}

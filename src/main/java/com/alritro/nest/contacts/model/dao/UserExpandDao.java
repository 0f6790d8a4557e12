/*
 * Fetches one user's extended profile row from the main contact database by id, and returns null
 * when the lookup throws a database error.
 */
package com.alritro.nest.contacts.model.dao;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.UserExpand;

public class UserExpandDao {

	public static UserExpand getUserExpandByUserId(Context context, String userId) {
		UserExpand expand = null;
		try {
			expand = UcLibrayDBUtils.getInstance(context).getDbUtils()
					.findById(UserExpand.class, userId);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return expand;
	}

}

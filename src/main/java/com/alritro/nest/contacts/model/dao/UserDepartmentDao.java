/*
 * Looks up every user-to-department link row for one user in the main contact database by matching
 * the userid column. On a database error the exception is printed and null is returned.
 */
package com.alritro.nest.contacts.model.dao;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.UserDeparment;

import java.util.List;

public class UserDepartmentDao {

	public static List<UserDeparment> getDepartmentListByUserId(Context context,
			String userId) {
		List<UserDeparment> list = null;
		try {
			list = UcLibrayDBUtils.getInstance(context).getDbUtils()
					.findAll(Selector.from(UserDeparment.class).where(WhereBuilder.b("userid", "=", userId)));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return list;
	}

}

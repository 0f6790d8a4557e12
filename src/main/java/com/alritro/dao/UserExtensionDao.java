/*
 * Reads, saves and deletes UserExtension rows through the shared DbUtils. Each method catches
 * DbException, prints its stack trace and returns normally, so callers cannot tell a failed call
 * from an empty result.
 */
package com.alritro.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.model.UserExtension;

import java.util.List;

public class UserExtensionDao {

    private DbUtils dbUtils;

    public UserExtensionDao(DbUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    /**
     * Returns the first row matching both userId and extensionNameEn, or null when none matches or
     * the query throws.
     */
    public UserExtension findByIdAndExtensionName(String userId, String extensionNameEn) {
        UserExtension userExtension = null;
        try {
        	userExtension = dbUtils.findFirst(
        			Selector.from(UserExtension.class)
                    .where(WhereBuilder.b("userId", "=", userId)
                    .and("extensionNameEn", "=", extensionNameEn)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userExtension;
    }


    public void saveOrUpdateAll(List<UserExtension> lists) {
        try {
        	dbUtils.saveOrUpdateAll(lists);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row for that userId, whatever its extension name.
     */
    public void removeAllByUserId(String userId) {
        try {
        	dbUtils.delete(UserExtension.class, WhereBuilder.b("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}

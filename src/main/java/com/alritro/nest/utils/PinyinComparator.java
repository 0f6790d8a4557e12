/*
 * Orders User or Department objects by the pinyin of their name, falling back to their id when the
 * name is empty. Users whose reserve value is "1" sort ahead of all other users.
 */
package com.alritro.nest.utils;

import android.text.TextUtils;

import com.alritro.model.Department;
import com.alritro.model.User;

import java.util.Comparator;

/**
 * 功能说明：按照拼音首字母排列
 */
public class PinyinComparator implements Comparator<Object>
{
    /**
     * Both pinyin keys live in instance fields that every compare call overwrites, so one
     * comparator instance carries state from call to call.
     */
    private String str1 = "", str2 = "";
    @Override
    public int compare(Object lhs, Object rhs)
    {
        if (lhs instanceof User)
        {
            // A reserve of "1" on exactly one side decides the order immediately; when both or
            // neither have it, the pinyin comparison decides. rhs is cast without a type check, so
            // both arguments must be of the same type.
            if ("1".equals(((User) lhs).getReserve()) && !"1".equals(((User) rhs).getReserve()))
            {
                return -1;
            }
            else if ("1".equals(((User) rhs).getReserve()) && !"1".equals(((User) lhs).getReserve()))
            {
                return 1;
            }
            
            if (TextUtils.isEmpty(((User) lhs).getName()))
                str1 = PingYinUtil.getPingYin(((User) lhs).getUserNID());
            else
                str1 = PingYinUtil.getPingYin(((User) lhs).getName());
            
            if (TextUtils.isEmpty(((User) rhs).getName()))
                str2 = PingYinUtil.getPingYin(((User) rhs).getUserNID());
            else
                str2 = PingYinUtil.getPingYin(((User) rhs).getName());
        }
        else if (lhs instanceof Department)
        {
            if (TextUtils.isEmpty(((Department) lhs).getName()))
                str1 = PingYinUtil.getPingYin(((Department) lhs).getDeptNID());
            else
                str1 = PingYinUtil.getPingYin(((Department) lhs).getName());
            
            if (TextUtils.isEmpty(((Department) rhs).getName()))
                str2 = PingYinUtil.getPingYin(((Department) rhs).getDeptNID());
            else
                str2 = PingYinUtil.getPingYin(((Department) rhs).getName());
        }
        // This is a plain String comparison of the pinyin, so the order is by character code, for
        // example "li" before "wang".
        return str1.compareTo(str2);
    }
}

package com.alritro.nest.contacts.utils;

import android.text.TextUtils;

import com.alritro.model.UserDeparment;

import java.util.List;

public class ContactUtil {


    /**
     * 根据部门信息生成岗位和部门名称
     *
     * @param userDeparments
     * @return
     */
    public static String getFullDepartmentJobName(List<UserDeparment> userDeparments) {
        StringBuilder builder = new StringBuilder();
        // A null list throws. Entries are joined with two spaces, and trim drops the trailing
        // separator along with any outer whitespace.
        for (UserDeparment userDeparment : userDeparments) {
            builder.append(getFullDepartmentJobName(userDeparment)).append("  ");
        }
        return builder.toString().trim();
    }

    public static String getFullDepartmentJobName(UserDeparment userDeparment) {
        String name;
        // For position "Engineer" and department "R&D" this gives "Engineer | R&D". With only a
        // department, the department is returned. Otherwise the position is returned, even if it
        // is empty; a null position gives an empty string.
        if (!TextUtils.isEmpty(userDeparment.getDeptName()) && !TextUtils.isEmpty(userDeparment.getPositionName())) {
            name = userDeparment.getPositionName() + " | " + userDeparment.getDeptName();
        } else if (!TextUtils.isEmpty(userDeparment.getDeptName())) {
            name = userDeparment.getDeptName();
        } else {
            name = userDeparment.getPositionName() == null ? "" : userDeparment.getPositionName();
        }
        return name;
    }
}

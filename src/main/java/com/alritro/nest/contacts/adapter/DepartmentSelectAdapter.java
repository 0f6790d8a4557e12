/*
 * Lists a user's departments, one row per department. For each row it looks up the department in
 * the local database and, if one is found, shows the name formatted together with that
 * department's count. Otherwise it shows just the stored name. The last row hides its separator.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.Department;
import com.alritro.model.UserDeparment;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 作用: 显示所有组织列表
 */
public class DepartmentSelectAdapter extends BaseAdapter {

    private List<UserDeparment> userDeparments;

    public DepartmentSelectAdapter(List<UserDeparment> userDeparments) {
        this.userDeparments = userDeparments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return userDeparments != null ? userDeparments.size() : 0;
    }

    @Override
    public UserDeparment getItem(int i) {
        return userDeparments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        ViewHolder viewHolder;
        // Inflates a row only when there is no recycled view, and keeps its views in a ViewHolder
        // on the tag so later rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_own_department, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.item_own_department_name);
            viewHolder.separator = view.findViewById(R.id.separator);
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();

        // The separator is hidden only on the last row. For example, with 3 departments, index 2
        // gets GONE and indexes 0 and 1 get VISIBLE.
        viewHolder.separator.setVisibility(i == userDeparments.size() - 1 ? View.GONE : View.VISIBLE);

        UserDeparment userDeparment = userDeparments.get(i);
        // A database lookup by department id runs on every bind of the row.
        Department department = UcLibrayDBUtils.getInstance(context).getDepartment(userDeparment.getDeptId());
        String name;
        // With a department found, its name and count fill the department_fragment_title format.
        // Without one, the row falls back to the plain name stored on the UserDeparment.
        if (department != null) {
            name = context.getString(R.string.department_fragment_title, userDeparment.getDeptName(), department.getCount());
        } else {
            name = userDeparment.getDeptName();
        }
        viewHolder.name.setText(name);

        return view;
    }

    private class ViewHolder {
        TextView name;
        View separator;
    }

}

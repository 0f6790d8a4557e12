/*
 * Fills the read-only profession view from the local database for the signed-in user, whose nid
 * comes from NSIMService. Department and job come from the User record; entry time, school and
 * degree come from the UserExpand record.
 */
package com.alritro.nest.personalinfo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.User;
import com.alritro.model.UserExpand;
import com.alritro.nest.NSIMService;
import com.alritro.rmad.R;

/**
 * 个人中心的职业信息: 部门, 职位, 入职时间, 学校, 学历(只读)
 */
public class ProfessionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profession, container, false);
        // Looked up each time the view is created, so a recreated view shows the values stored at
        // that moment.
        String nid = NSIMService.getInstance(getActivity()).getNid();
        User user = UcLibrayDBUtils.getInstance(getActivity()).getUser(nid);
        // A missing record leaves its text views with the layout's contents; the two records are
        // checked separately, so one can be shown without the other.
        if (user != null) {
            ((TextView) view.findViewById(R.id.profession_department)).setText(user.getDeptName());
            ((TextView) view.findViewById(R.id.profession_job)).setText(user.getJob());
        }
        UserExpand expand = UcLibrayDBUtils.getInstance(getActivity()).getUserExpand(nid);
        if (expand != null) {
            ((TextView) view.findViewById(R.id.profession_entry_time)).setText(expand.getEntryTime());
            ((TextView) view.findViewById(R.id.profession_school)).setText(expand.getSchool());
            ((TextView) view.findViewById(R.id.profession_degree)).setText(expand.getDegree());
        }
        return view;
    }
}

package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alritro.model.Department;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.rmad.R;

import java.util.List;

/**
 * The department tree of the department pick (ContactCompanyDepartmentFragment): one row a sub-department
 * with its check mark (Department.isChecked) and name. A touch on the check mark goes to the check-box
 * listener (the fragment picks the department), a tap elsewhere on the row to the item listener (it opens
 * the department); the mark itself changes only when the fragment sets it.
 */
public class ContactCompanyDepartmentAdapter extends RecyclerView.Adapter<ContactCompanyDepartmentAdapter.Holder> {

    private final Context mContext;
    private final List<Department> mData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnCheckBoxTouchListener;

    public ContactCompanyDepartmentAdapter(Context context, List<Department> data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnCheckBoxTouchListener(OnItemClickListener listener) {
        mOnCheckBoxTouchListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_company_department, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Department department = mData.get(position);
        holder.name.setText(department.getName());
        holder.check.setChecked(department.isChecked());
        holder.check.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mOnCheckBoxTouchListener != null) {
                    mOnCheckBoxTouchListener.onItemClick(v, holder.getAdapterPosition());
                }
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.cb_department);
            name = (TextView) itemView.findViewById(R.id.tv_department_name);
        }
    }
}

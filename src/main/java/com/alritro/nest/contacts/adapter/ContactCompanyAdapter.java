/*
 * Binds a list of User entries to rows showing only each entry's name, and reports taps by row
 * position to one optional listener. The adapter keeps the caller's list itself, so the caller
 * edits that list and then notifies the adapter.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.model.User;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.rmad.R;

import java.util.List;

/**
 * The structure list of the company screen (ContactCompanyFragment): one row a sub-department (or the
 * "others" row), each an entry carrying only its name; a tap reports the row's position.
 */
public class ContactCompanyAdapter extends RecyclerView.Adapter<ContactCompanyAdapter.Holder> {

    private final Context mContext;
    private final List<User> mData;
    private OnItemClickListener mOnItemClickListener;

    public ContactCompanyAdapter(Context context, List<User> data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_company_structure, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Only getName is used, even for entries that stand for a department or the "others" row.
        holder.name.setText(mData.get(position).getName());
        // A fresh click listener is set on every bind; it reads getAdapterPosition at click time,
        // so a row shifted by inserts reports its current index, or -1 (NO_POSITION) while a
        // layout update is pending.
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
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            // The row layout must contain tv_department_name; otherwise name is null and binding
            // throws.
            name = (TextView) itemView.findViewById(R.id.tv_department_name);
        }
    }
}

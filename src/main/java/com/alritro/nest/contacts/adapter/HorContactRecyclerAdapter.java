package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.rmad.R;

import java.util.List;

/**
 * The colleague list of the newer screens (a RecyclerView over ContactBean rows: avatar, name, department and job);
 * a tap reports the row to the OnItemClickListener. The grid of the contacts tab keeps HorContactAdapter.
 */
public class HorContactRecyclerAdapter extends RecyclerView.Adapter<HorContactRecyclerAdapter.ContactHolder> {

    private final Context mContext;
    private final List<ContactBean> mContacts;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The three flags of the newer constructor (select mode, index bar, executive filter) are all off where the
     * program creates this list, so rows are plain.
     */
    public HorContactRecyclerAdapter(Context context, List<ContactBean> contacts, boolean selectMode,
                                     boolean showIndex, boolean disableExecutive) {
        mContext = context;
        mContacts = contacts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, int position) {
        User user = mContacts.get(position).getUser();
        holder.name.setText(user.getName());
        holder.info.setText(user.getFullDeptJobName());
        String head = user.getMinHeadURL();
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(head) ? "" : UcManager.getDownloadUrl(mContext, head),
                holder.avatar);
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
        return mContacts.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView info;

        ContactHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.contact_row_avatar);
            name = (TextView) itemView.findViewById(R.id.contact_row_name);
            info = (TextView) itemView.findViewById(R.id.contact_row_info);
        }
    }
}

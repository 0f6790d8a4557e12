/*
 * Shows enterprise contact search results as list rows, one per User in the list given to the
 * constructor. Each row's views are found once and kept in a holder on the row's tag, so recycled
 * rows skip the lookups. For each row, the avatar is loaded through the shared ImageLoader with
 * the options built in the constructor. The name gets the search keyword highlighted via
 * KeywordUtil, and department and job are set as plain text.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 企业搜索联系人结果
 */
public class EnterpriseSearchAdapter extends BaseAdapter {

    /**
     * Built once per adapter and reused for every avatar. The same placeholder shows while
     * loading, on failure and for an empty URI, and loaded images are cached in memory and on
     * disk.
     */
    private DisplayImageOptions options;

    /**
     * Held by reference rather than copied. getCount and getItem read it directly, so it must not
     * be null.
     */
    private List<User> userList;
    private Context context;
    private String keyword = "";

    /**
     * 创建一个EnterpriseSearchAdapter
     */
    public EnterpriseSearchAdapter(Context context, List<User> userList, String keyword) {
        this.userList = userList;
        this.context = context;
        // 搜索关键字
        this.keyword = keyword;

        options = new DisplayImageOptions.Builder()

                .showImageForEmptyUri(R.drawable.nopeopleheadimage) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.nopeopleheadimage) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.nopeopleheadimage) // 设置图片在下载期间显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundBitmapDisplayer(0))
                .build();

    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list contents shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        EnterpriseSearchViewHolder holder;

        // A recycled row already carries the holder that was set on its tag when it was first
        // inflated.
        if (convertView != null) {
            view = convertView;
            holder = (EnterpriseSearchViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.item_search_contact, null);
            holder = new EnterpriseSearchViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.search_item_nick);
            holder.tv_post = (TextView) view.findViewById(R.id.search_item_post);
            holder.iv_head = (ImageView) view.findViewById(R.id.search_item_head);
            holder.tv_department = (TextView) view.findViewById(R.id.search_item_dep);
            view.setTag(holder);
        }

        User concreteUser = userList.get(position);

        // 头像地址
        if (!TextUtils.isEmpty(concreteUser.getMinHeadURL())) {
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, concreteUser.getMinHeadURL()), holder.iv_head, options);
        } else {
            // The recycled row may still have a load queued for the previous user's avatar.
            // Cancelling it stops that load from replacing the placeholder set on the next line.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.nopeopleheadimage);
        }
        // 显示用户昵称
        holder.tv_name.setText(KeywordUtil.matcherSearchTitle(R.color.text_ff0000, concreteUser.getName(), keyword));

        // 显示部门
        holder.tv_department.setText(concreteUser.getDeptName());
        // 显示职务
        holder.tv_post.setText(concreteUser.getJob());

        return view;
    }

    class EnterpriseSearchViewHolder {

        TextView tv_name;

        TextView tv_department;

        ImageView iv_head;

        TextView tv_post;

    }

}

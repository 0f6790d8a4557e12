/*
 * Binds a list of AppComment into rows showing user, time, star rating and text. A null list
 * becomes an empty one in both the constructor and setData, so getCount never fails on null.
 * setData does not refresh the list itself, so the caller calls notifyDataSetChanged afterwards.
 * Rows reuse recycled views through a ViewHolder kept in the view's tag.
 */
package com.alritro.nest.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.utils.DateUtil;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用评论列表适配器
 */
public class AppCommentsAdapter extends BaseAdapter {

    private Context context;
    private List<AppComment> comments;

    public AppCommentsAdapter(Context context, List<AppComment> comments) {
        this.context = context;
        // A null list gives a count of 0 instead of failing.
        this.comments = comments != null ? comments : new ArrayList<AppComment>();
    }

    public void setData(List<AppComment> comments) {
        // Replaces the list only; the view refreshes after notifyDataSetChanged.
        this.comments = comments != null ? comments : new ArrayList<AppComment>();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public AppComment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only when none is recycled; the holder in the tag saves repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_comment, parent, false);
            holder = new ViewHolder();
            holder.user = (TextView) convertView.findViewById(R.id.tv_comment_user);
            holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.level = (RatingBar) convertView.findViewById(R.id.rb_comment_level);
            holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppComment comment = getItem(position);
        holder.user.setText(comment.getCommentUser());
        // The pattern gives minutes-resolution text in year-month-day hour:minute form.
        holder.time.setText(DateUtil.dateToString(comment.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.level.setRating(comment.getCommentLevel());
        holder.content.setText(comment.getCommentContent());
        return convertView;
    }

    private static class ViewHolder {
        TextView user;
        TextView time;
        RatingBar level;
        TextView content;
    }
}

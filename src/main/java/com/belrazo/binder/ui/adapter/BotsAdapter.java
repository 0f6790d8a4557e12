/*
 * Shows each bot as a settings row with an avatar and the bot's name. newView inflates the row and
 * stores a ViewHolder as the view's tag, and bindView reads that tag back to fill the row, so a
 * view passed to bindView must come from newView. The avatar uses the bot's picture URL and falls
 * back to the initials of its name, and the divider line is hidden only under the last row.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class BotsAdapter extends EnhancedArrayAdapter<Bot> {
    public BotsAdapter(Context paramContext) {
        super(paramContext);
    }

    /**
     * Uses the list's equals-based indexOf, so it returns -1 when the bot is not in the adapter.
     */
    public int getItemPosition(Bot paramBot) {
        return this.mObjects.indexOf(paramBot);
    }

    protected void bindView(View convertView, Context context, int position) {
        Bot bot = (Bot) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mIconIv.setBorderWidth(2);
        // The empty string is passed as the second argument to getInitials together with the bot's
        // name.
        holder.mIconIv.setAvatarPicture(bot.getPictureUrl(), UserNameUtil.getInitials(bot.getName(), ""));
        holder.mBotNameTv.setText(bot.getName());
        // Both branches are needed because a view reused from the last row would otherwise keep
        // its divider hidden. With 3 bots, only position 2 hides the line.
        if (position == getCount() - 1) {
            holder.mDivideLineView.setVisibility(View.GONE);
        } else {
            holder.mDivideLineView.setVisibility(View.VISIBLE);
        }
    }

    protected View newView(Context context, int position, ViewGroup paramViewGroup, int paramInt) {
        ViewHolder holder = new ViewHolder();
        View convertView = View.inflate(context, R.layout.row_bot_members_for_settings, null);
        holder.mIconIv = ((MXAvatarImageView) convertView.findViewById(R.id.iv_bot_avatar));
        holder.mBotNameTv = ((TextView) convertView.findViewById(R.id.tv_bot_name));
        holder.mDivideLineView = convertView.findViewById(R.id.view_divide_line);
        convertView.setTag(holder);
        return convertView;
    }

    public static class ViewHolder {
        public TextView mBotNameTv;
        public View mDivideLineView;
        public MXAvatarImageView mIconIv;
    }
}

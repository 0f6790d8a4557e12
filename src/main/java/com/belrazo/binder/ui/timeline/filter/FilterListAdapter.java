/*
 * Builds the timeline filter list. It holds three fixed entries (all, favorites, unread) and the
 * user's own categories. addAll rebuilds the items and sorts them so the fixed entries come first
 * and named categories follow in order. updateTotalNumbers derives the counts for the fixed
 * entries from a binder list. bindView picks the icon, label and count from the view type of each
 * row. The checked category is drawn in the branding color and tint.
 */
package com.belrazo.binder.ui.timeline.filter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FilterListAdapter extends EnhancedArrayAdapter<UserCategory> {
    /**
     * View type ids returned by getItemViewType; getViewTypeCount returns 7 to cover 0 through 6.
     */
    public static final int ALL_BINDER = 0;
    public static final int IMPORTANT_BINDER = 1;
    public static final int UNREAD_BINDER = 2;
    public static final int BUSINESS_BINDER = 3;
    public static final int TEAM = 4;
    public static final int DEFAULT_CATEGORY = 5;
    public static final int CATEGORY = 6;
    /**
     * These entries act as markers and are matched by reference (==) in the comparator,
     * getItemViewType and bindView, so other objects with equal fields are not treated as them.
     */
    public static final UserCategory mock_all_binder = new UserCategory();
    public static final UserCategory mock_important = new UserCategory();
    public static final UserCategory mock_unread = new UserCategory();

    static {
        // Each marker gets its own random id, so equals-based checks such as isChecked can tell
        // the three apart.
        mock_all_binder.setId(UUID.randomUUID().toString());
        mock_all_binder.setObjectId("mock");

        mock_important.setId(UUID.randomUUID().toString());
        mock_important.setObjectId("mock");

        mock_unread.setId(UUID.randomUUID().toString());
        mock_unread.setObjectId("mock");
    }

    /**
     * Compared with equals in isChecked; when it is null, no row is highlighted.
     */
    private UserCategory checkedCategory;
    /**
     * These counts are filled only by updateTotalNumbers and shown only on the three fixed rows.
     */
    private int allBinderCount = 0;
    private int favoriteCount = 0;
    private int unreadCount = 0;
    /**
     * Order: all, then favorites, then unread, then names not seen as Chinese before names seen as
     * Chinese, each group compared case-insensitively. For example, "beta", "Alpha" and a Chinese
     * name sort as "Alpha", "beta", then the Chinese name.
     */
    private Comparator<UserCategory> categoryComparator = new Comparator<UserCategory>() {
        @Override
        public int compare(UserCategory lhs, UserCategory rhs) {
            if (lhs == mock_all_binder) {
                return -1;
            }

            if (rhs == mock_all_binder) {
                return 1;
            }

            if (lhs == mock_important) {
                return -1;
            }

            if (rhs == mock_important) {
                return 1;
            }

            if (lhs == mock_unread) {
                return -1;
            }

            if (rhs == mock_unread) {
                return 1;
            }

            String leftName = lhs.getName();
            String rightName = rhs.getName();

            if (UserNameUtil.isChineseString(leftName) && !UserNameUtil.isChineseString(rightName)) {
                return 1;
            }

            if (UserNameUtil.isChineseString(rightName) && !UserNameUtil.isChineseString(leftName)) {
                return -1;
            }

            // Reached only for two real categories; a null name on either side would throw here.
            int result = leftName.compareToIgnoreCase(rightName);
            return result;
        }
    };
    private final ColorFilter brandingColorFilter = OrgBranding.getInstance()
            .getBrandingColorFilter();
    private final int brandingColor = OrgBranding.getInstance().getBrandingColor();

    public FilterListAdapter(Context context) {
        super(context);
    }

    public void updateTotalNumbers(List<UserBinder> binders) {
        // A null list leaves the earlier counts as they were.
        if (binders == null) {
            return;
        }

        favoriteCount = 0;
        unreadCount = 0;

        for (UserBinder binder : binders) {
            if (binder.isFavorite()) {
                favoriteCount++;
            }

            // A binder with unread feeds counts once, however many unread items it holds.
            if (binder.getUnreadFeedCount() > 0) {
                unreadCount++;
            }
        }

        allBinderCount = binders.size();
    }

    @Override
    public void addAll(Collection<? extends UserCategory> data) {
        // Change notification is turned off while the list is rebuilt, and the single
        // notifyDataSetChanged comes after sorting.
        super.setNotifyOnChange(false);
        // The items are replaced, not added to, so the three markers are always re-added exactly
        // once.
        super.clear();
        super.add(mock_all_binder);
        super.add(mock_important);
        super.add(mock_unread);
        super.addAll(filterCustomCategories(data));

        sort(categoryComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Default and org categories are dropped, so items added through addAll never reach the
     * BUSINESS_BINDER or DEFAULT_CATEGORY branches. Team categories are kept.
     */
    private List<UserCategory> filterCustomCategories(Collection<? extends UserCategory> data) {
        List<UserCategory> categories = new ArrayList<>();

        for (UserCategory category : data) {
            if (category.isDefault() || category.isOrg()) {
                continue;
            }
            categories.add(category);
        }
        return categories;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The order of these checks matters: a category that is both org and team is typed
        // BUSINESS_BINDER.
        UserCategory category = getItem(position);
        if (category == mock_all_binder) {
            type = ALL_BINDER;
        } else if (category == mock_important) {
            type = IMPORTANT_BINDER;
        } else if (category == mock_unread) {
            type = UNREAD_BINDER;
        } else if (category.isOrg()) {
            type = BUSINESS_BINDER;
        } else if (category.isTeam()) {
            type = TEAM;
        } else if (category.isDefault()) {
            type = DEFAULT_CATEGORY;
        } else {
            type = CATEGORY;
        }

        return type;
    }

    private int textColorFor(Context context, UserCategory category) {
        return isChecked(category) ? brandingColor
                : ContextCompat.getColor(context, R.color.mxDarkgray);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserCategory category = super.getItem(position);
        // Returns early and leaves the row's earlier content in place.
        if (category == null) {
            return;
        }

        FilterViewHolder holder = (FilterViewHolder) view.getTag();
        holder.nameText.setTextColor(textColorFor(context, category));
        holder.countText.setTextColor(textColorFor(context, category));
        // Icon and row visibility are reset on every bind because a row view can be reused from
        // another position.
        holder.icon.setVisibility(View.VISIBLE);

        view.setVisibility(View.VISIBLE);

        int totalNumber = 0;

        int type = getItemViewType(position);
        switch (type) {
            case ALL_BINDER:
                holder.icon.setImageResource(R.drawable.common_timeline);
                holder.nameText.setText(R.string.All);
                totalNumber = allBinderCount;
                break;
            case IMPORTANT_BINDER:
                holder.icon.setImageResource(R.drawable.common_dropdown_favorite);
                holder.nameText.setText(R.string.Favorites);
                totalNumber = favoriteCount;
                break;
            case UNREAD_BINDER:
                holder.icon.setImageResource(R.drawable.common_dropdown_unread);
                holder.nameText.setText(R.string.Unread);
                totalNumber = unreadCount;
                break;
            case BUSINESS_BINDER:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                // For example, the name "Sales" shows as "Sales(" plus the Business string plus
                // ")".
                holder.nameText.setText(category.getName() + "("
                        + view.getResources().getString(
                                R.string.Business) + ")");
                totalNumber = category.getBinderCount();
                break;
            case TEAM:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                holder.nameText.setText(category.getName());
                totalNumber = category.getBinderCount();
                break;
            case DEFAULT_CATEGORY:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.nameText.setText(R.string.Default_Category);
                totalNumber = category.getBinderCount();
                break;
            case CATEGORY:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.nameText.setText(category.getName());
                totalNumber = category.getBinderCount();
                break;
        }

        // Passing null clears the branding tint that a reused view may still have from a checked
        // row.
        holder.icon.setColorFilter(isChecked(category) ? brandingColorFilter : null);
        // A zero count is hidden with INVISIBLE rather than GONE, so the row keeps its layout
        // space.
        holder.countText.setVisibility(totalNumber == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.countText.setText(String.valueOf(totalNumber));
    }

    private boolean isChecked(UserCategory category) {
        return checkedCategory != null && checkedCategory.equals(category);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup paramViewGroup, int paramInt) {
        FilterViewHolder holder = new FilterViewHolder();
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View convertView = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, null);
        holder.icon = (ImageView) convertView.findViewById(R.id.filter_icon);
        holder.nameText = (TextView) convertView.findViewById(R.id.filter_name);
        holder.countText = (TextView) convertView.findViewById(R.id.filter_num);

        if (convertView != null) {
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * This only stores the choice; rows show the new highlight after the list is next rebound.
     */
    public void setCheckedCategory(UserCategory selectedCategory) {
        checkedCategory = selectedCategory;
    }

    private static class FilterViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView countText;
    }
}

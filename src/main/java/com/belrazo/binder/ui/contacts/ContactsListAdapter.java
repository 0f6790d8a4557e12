/*
 * Backs a contact list that can show user rows, department rows and team rows, each with its own
 * layout, an optional checkbox for selection and an optional A–Z/# letter header. newView inflates
 * the layout for an item's type and stores a ContactViewHolder as the view's tag, and bindView
 * later fills that holder from the item. During binding, each item's sort letters are derived from
 * its display name, and the SectionIndexer methods read those letters back to place headers and
 * drive fast scrolling. ContactFilter narrows the original list by filter type and search text,
 * and publishes the result sorted.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.utilities_fs.StringMatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ContactsListAdapter extends FilterableArrayAdapter<ContactInfo<?>>
        implements View.OnClickListener, SectionIndexer {
    private static final String TAG = ContactsListAdapter.class.getSimpleName();

    public enum FilterType {
        NONE, PHONE, TEAM
    }

    /**
     * Chosen at construction or through setFilterType; ContactFilter uses it to drop rows that
     * have no phone number (PHONE) or that are not teams (TEAM).
     */
    private FilterType filterType = FilterType.NONE;
    /**
     * When true, user and team rows show a checkbox and the per-row call button or accessory arrow
     * is hidden.
     */
    private boolean itemSelectable;
    /**
     * Section alphabet: indices 0–25 are 'A'–'Z' and index 26 is '#', matching the numbers
     * returned by getSectionForPosition.
     */
    private String catalogLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    /**
     * While true, user avatars are given an empty picture path instead of the user's picture, so
     * only the initials are passed along during a fling.
     */
    private boolean scrolling = false;
    private boolean sortEnabled = true;
    private boolean showOrgName = true;
    private boolean showPending;
    private boolean catalogEnabled = true;

    private OnContactProfileListener profileListener;

    public ContactsListAdapter(Context context) {
        this(context, FilterType.NONE, null);
    }

    public ContactsListAdapter(Context context, FilterType filterType,
            OnContactProfileListener listener) {
        super(context);

        this.filterType = filterType;
        this.profileListener = listener;
    }

    public void setCatalogEnabled(boolean enabled) {
        this.catalogEnabled = enabled;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
        super.filter();
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    public void showPendingStatus(boolean show) {
        this.showPending = show;
    }

    public void showOrgName(boolean show) {
        this.showOrgName = show;
    }

    /**
     * Sorting runs first, while display names are still set; afterwards the display name is
     * cleared on every item in both the visible list and the unfiltered snapshot.
     */
    public void sort() {
        super.sort(SORT_COMPARATOR);
        if (mObjects != null) {
            for (ContactInfo contactInfo : mObjects) {
                contactInfo.setDisplayName(null);
            }
        }
        if (mOriginalValues != null) {
            for (ContactInfo contactInfo : mOriginalValues) {
                contactInfo.setDisplayName(null);
            }
        }
    }

    /**
     * Orders "@" rows before every other group and "#" rows after it; within the same group, rows
     * go by letter and then by display name, ignoring case, with a null name treated as empty.
     */
    private static Comparator<ContactInfo> SORT_COMPARATOR = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            return compareContacts(lhs, rhs);
        }

        public int compareContacts(ContactInfo lhs, ContactInfo rhs) {
            // This branch is taken only when both sides are "@" or both are "#" (for example, lhs
            // "#" and rhs "#" meet the rhs=="#" and lhs=="#" tests), so two rows in the same edge
            // group are ordered by name alone.
            if ((lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#"))
                    && (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@"))) {
                String displayName1 = lhs.getDisplayName();
                String displayName2 = rhs.getDisplayName();
                if (displayName1 == null) {
                    displayName1 = "";
                }
                if (displayName2 == null) {
                    displayName2 = "";
                }
                return displayName1.compareToIgnoreCase(displayName2);
            } else if (lhs.getSortLetters().equals("#")
                    || rhs.getSortLetters().equals("@")) {
                return 1;
            } else if (lhs.getSortLetters().equals("@")
                    || rhs.getSortLetters().equals("#")) {
                return -1;
            }

            // compare by sort letters, then by display name
            int sortCompare = lhs.getSortLetters().compareTo(rhs.getSortLetters());
            if (sortCompare == 0) {
                String displayName1 = lhs.getDisplayName();
                String displayName2 = rhs.getDisplayName();
                if (displayName1 == null) {
                    displayName1 = "";
                }
                if (displayName2 == null) {
                    displayName2 = "";
                }
                sortCompare = displayName1.compareToIgnoreCase(displayName2);
            }
            return sortCompare;
        }
    };

    @Override
    public int getItemViewType(int position) {
        // User rows (3 and 4) share recycle type 0 and department rows (5) use type 1; any other
        // type, including team rows (7), returns -1, which ListView treats as a type to ignore, so
        // those views are not recycled.
        ContactInfo contactInfo = getItem(position);
        int type = contactInfo.getType();
        switch (type) {
            case 3:
            case 4:
                return 0;
            case 5:
                return 1;
            default:
                break;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches one row's child views; which fields are filled depends on the layout newView
     * inflated, so bind must only touch the fields its row type set.
     */
    private class ContactViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        TextView catalogView;

        MXAvatarImageView avatarView;

        CheckBox checkBox;
        ImageButton callButton;
        ImageView disclosureView;
        ImageView accessoryView;

        public void bind(ContactInfo c, int position) {

            // Cases 3 and 4 run the same steps; because the pending check also tests type == 4, a
            // type 3 row never shows "Pending".
            int type = c.getType();
            switch (type) {
                case 3: {
                    UserObject user = c.toUserObject();

                    titleView.setText(UserNameUtil.getDisplayName(user));

                    avatarView.setShapeType(0);
                    // Passing an empty path while the list is scrolling keeps the avatar from
                    // being given a picture URL until the list settles and rows are bound again.
                    String path = (scrolling) ? "" : user.getPicture2x();
                    avatarView.setAvatarPicture2x(path, UserNameUtil.getInitials(user));
                    avatarView.showPresence(
                            user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());

                    // The call button is hidden in selection mode, for users with no user id, and
                    // for the current user; its tag carries the contact so onClick knows which row
                    // was tapped.
                    callButton.setVisibility(
                            (itemSelectable || StringUtils.isEmpty(user.getUserId())
                                    || user.isMyself()) ? View.GONE : View.VISIBLE);
                    callButton.setTag(c);

                    checkBox.setVisibility((itemSelectable) ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(c.isChecked());

                    statusView.setVisibility(View.GONE);
                    String sub = null;
                    String orgName = user.getOrgName();
                    String title = user.getJobTitle();
                    // Subtitle choice: with org "Sales" and title "Lead", and with showOrgName on,
                    // it becomes "Sales | Lead"; with only an org it is the org; with only a title
                    // it is the title; otherwise it is the email, which may itself be empty.
                    if (showOrgName && !TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(title))
                        sub = String.format("%s | %s", orgName, title);
                    else if (showOrgName && !TextUtils.isEmpty(orgName))
                        sub = orgName;
                    else if (!TextUtils.isEmpty(title))
                        sub = title;
                    else
                        sub = user.getEmail();

                    boolean isPending = false;
                    // A pending BizGroupMember has its subtitle replaced by the localized
                    // "Pending" label, whatever the org, title or email gave.
                    if (showPending && (type == 4)) {
                        if (user instanceof BizGroupMember)
                            isPending = ((BizGroupMember) user).isPending();

                        if (isPending) {
                            sub = ApplicationDelegate.getString(R.string.Pending);
                        }
                    }

                    // An empty subtitle hides the view rather than leaving a blank line on a
                    // recycled row.
                    if (!TextUtils.isEmpty(sub)) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(sub);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }

                    break;
                }
                case 4: {
                    UserObject user = c.toUserObject();

                    titleView.setText(UserNameUtil.getDisplayName(user));

                    avatarView.setShapeType(0);
                    String path = (scrolling) ? "" : user.getPicture2x();
                    avatarView.setAvatarPicture2x(path, UserNameUtil.getInitials(user));
                    avatarView.showPresence(
                            user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());

                    callButton.setVisibility(
                            (itemSelectable || StringUtils.isEmpty(user.getUserId())
                                    || user.isMyself()) ? View.GONE : View.VISIBLE);
                    callButton.setTag(c);

                    checkBox.setVisibility((itemSelectable) ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(c.isChecked());

                    statusView.setVisibility(View.GONE);
                    String sub = null;
                    String orgName = user.getOrgName();
                    String title = user.getJobTitle();
                    if (showOrgName && !TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(title))
                        sub = String.format("%s | %s", orgName, title);
                    else if (showOrgName && !TextUtils.isEmpty(orgName))
                        sub = orgName;
                    else if (!TextUtils.isEmpty(title))
                        sub = title;
                    else
                        sub = user.getEmail();

                    boolean isPending = false;
                    if (showPending && (type == 4)) {
                        if (user instanceof BizGroupMember)
                            isPending = ((BizGroupMember) user).isPending();

                        if (isPending) {
                            sub = ApplicationDelegate.getString(R.string.Pending);
                        }
                    }

                    if (!TextUtils.isEmpty(sub)) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(sub);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 5: {
                    // Department rows only set a title and a fixed icon; their layout has no
                    // subtitle, checkbox or call button, so those holder fields stay null.
                    titleView.setText(c.getDisplayName());
                    avatarView.setAvatarPictureResource(R.drawable.business_directory);
                    break;
                }
                case 7: {
                    // Type 7 rows are assumed to wrap a UserTeam; a non-team user object here
                    // would throw ClassCastException.
                    UserTeam team = (UserTeam) c.getUserObject();
                    String name = team.getName();
                    // Owned teams get an "(Owned)" suffix, e.g. "Design (Owned)", and the subtitle
                    // reads like "12 Members".
                    if (team.isOwner())
                        name += " (" + ApplicationDelegate.getString(R.string.Owned) + ")";
                    titleView.setText(name);
                    subtitleView.setText(
                            team.getMemberCount() + " " + ApplicationDelegate.getString(R.string.Members));

                    avatarView.setShapeType(0);
                    avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);

                    checkBox.setVisibility((itemSelectable) ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(c.isChecked());

                    // The accessory arrow is the inverse of the checkbox: it shows only when rows
                    // are not selectable.
                    accessoryView.setVisibility((itemSelectable) ? View.GONE : View.VISIBLE);
                    break;
                }
            }

            // Headers appear only when both sorting and the catalog are on; otherwise the header
            // view is hidden for every row.
            if (sortEnabled && catalogEnabled) {
                String name = c.getDisplayName();
                bindCatalog(name, c, position);
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the item's sort letters from the first character of its name, then shows the header
         * text only if this row is the first row of its section.
         */
        private void bindCatalog(String name, ContactInfo c, int position) {
            String sortString;
            if (!TextUtils.isEmpty(name)) {
                // Examples: "alice" gives "A"; a name starting with a CJK ideograph gets letters
                // from ContactInfo.getChineseSortLetters; "3D Team", "@home" or an empty name
                // gives "#".
                sortString = name.substring(0, 1).toUpperCase();

                if (sortString.matches("[A-Z]")) {
                    c.setSortLetters(sortString.toUpperCase());
                } else if (sortString.matches("[\u4E00-\u9FA5]+")) {
                    String sortLetters = ContactInfo.getChineseSortLetters(sortString);
                    c.setSortLetters(sortLetters);
                } else {
                    c.setSortLetters("#");
                }
            } else {
                c.setSortLetters("#");
            }

            // getPositionForSection reads the sort letters of every item, including rows not bound
            // yet, so the header decision uses whatever letters those items already carry.
            int section = getSectionForPosition(position);
            // show the catalog header only on the first item of a section
            if (position == getPositionForSection(section)) {
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(c.getSortLetters());
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        ContactInfo c = super.getItem(position);
        // The tag is always the ContactViewHolder stored by newView for this view.
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        holder.bind(c, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ContactViewHolder holder = new ContactViewHolder();
        View convertView = null;

        ContactInfo<?> contactInfo = getItem(position);
        int type = contactInfo.getType();
        // Type 5 gets the department layout, type 7 the team layout, and types 3, 4 and any other
        // value share the people layout.
        switch (type) {
            case 5: {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.people_list_division_department_item, null);

                holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);
                holder.disclosureView = (ImageView) convertView.findViewById(R.id.iv_disclosure);
                // Clearing the listener keeps the department row's disclosure arrow from handling
                // clicks itself.
                holder.disclosureView.setOnClickListener(null);

                break;
            }
            case 7: {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.team_list_item, null);

                holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
                holder.disclosureView = (ImageView) convertView.findViewById(R.id.iv_indicator);

                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.team_avatar);
                // Team avatars get a 1-unit border in color 0xFFDDDDDD.
                holder.avatarView.setBorder(1, 0xFFDDDDDD);

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.accessoryView = (ImageView) convertView.findViewById(R.id.iv_accessory);

                break;
            }
            case 3:
            case 4:
            default: {
                convertView = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);

                holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);

                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);
                holder.callButton = (ImageButton) convertView.findViewById(R.id.btn_call);
                // The adapter is the click listener for every call button; onClick reads the
                // contact from the button's tag.
                holder.callButton.setOnClickListener(this);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                // The status text is fixed to "Pending" once here; bind hides this view for user
                // rows and shows pending state through the subtitle instead.
                holder.statusView.setText(R.string.Pending);

                break;
            }
        }

        // Registers the row with ImageRecycler under this adapter before the holder is attached as
        // the view's tag.
        ImageRecycler.addAdapterView(this, convertView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the call button is handled, and the event is dropped when no listener was supplied.
        if (v.getId() == R.id.btn_call) {
            ContactInfo contact = (ContactInfo) v.getTag();
            if (profileListener != null) {
                profileListener.onCallButtonClick(contact);
            }
        }
    }

    @Override
    public Object[] getSections() {
        // each letter as a section
        String[] sections = new String[catalogLetters.length()];
        for (int i = 0; i < catalogLetters.length(); i++) {
            sections[i] = String.valueOf(catalogLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks from the requested letter back toward 'A' and returns the first item whose sort
        // letter matches; e.g. asking for 'C' with no C rows but a first B row at 4 returns 4, and
        // if nothing matches at all the result is 0.
        for (int i = sectionIndex; i >= 0; i--) {
            // Each step scans the whole visible list, so a lookup costs up to 27 times the item
            // count.
            for (int j = 0; j < getCount(); j++) {
                ContactInfo<?> c = super.getItem(j);

                String sortStr = c.getSortLetters();
                // Reads the sort letters set during binding; an item whose sort letters are empty
                // would fail on charAt(0).
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (StringMatcher
                        .match(String.valueOf(firstChar), String.valueOf(catalogLetters.charAt(i))))
                    return j;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        ContactInfo<?> c = super.getItem(position);

        // '#' and '@' both fall in section 26.
        char index = c.getSortLetters().charAt(0);
        // 'A'..'Z' map to 0..25, anything else to the '#' section
        return ((index >= 'A') && (index <= 'Z')) ? index - 'A' : 26;
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so its type filter always reads the adapter's current
        // filterType.
        if (mFilter == null) {
            mFilter = new ContactFilter();
        }
        return mFilter;
    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering pass keeps the unfiltered list as mOriginalValues; later passes
            // always start from that copy, not from the filtered result.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<ContactInfo<?>>(mObjects);
                }
            }

            if (TextUtils.isEmpty(prefix)) {
                ArrayList<ContactInfo<?>> list;
                synchronized (mLock) {
                    // Works on a copy taken under mLock so that other threads changing
                    // mOriginalValues do not disturb the loop.
                    list = new ArrayList<ContactInfo<?>>(mOriginalValues);
                }

                int count = list.size();

                ArrayList<ContactInfo<?>> newValues = new ArrayList<ContactInfo<?>>();
                for (int i = 0; i < count; i++) {
                    ContactInfo<?> value = list.get(i);

                    boolean valid = true;

                    // In PHONE mode, user entries survive only with at least one of mobile, work
                    // or extension numbers, and non-user entries pass unchanged; in TEAM mode,
                    // only UserTeam entries pass.
                    if ((filterType == FilterType.PHONE)
                            && (value.getUserObject() instanceof UserObject)) {
                        String phoneNum = value.getPhoneNum();
                        String workPhoneNum = value.getWorkPhoneNum();
                        String extPhoneNum = value.getExtPhoneNum();
                        valid = !TextUtils.isEmpty(phoneNum) || !TextUtils.isEmpty(workPhoneNum)
                                || !TextUtils.isEmpty(extPhoneNum);
                    } else if ((filterType == FilterType.TEAM)
                            && !(value.getUserObject() instanceof UserTeam)) {
                        valid = false;
                    }

                    if (valid) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<ContactInfo<?>> values;
                synchronized (mLock) {
                    values = new ArrayList<ContactInfo<?>>(mOriginalValues);
                }

                int count = values.size();

                ArrayList<ContactInfo<?>> newValues = new ArrayList<ContactInfo<?>>();
                for (int i = 0; i < count; i++) {
                    ContactInfo<?> value = values.get(i);

                    boolean valid = true;

                    if ((filterType == FilterType.PHONE)
                            && (value.getUserObject() instanceof UserObject)) {
                        String phoneNum = value.getPhoneNum();
                        String workPhoneNum = value.getWorkPhoneNum();
                        String extPhoneNum = value.getExtPhoneNum();
                        valid = !TextUtils.isEmpty(phoneNum) || !TextUtils.isEmpty(workPhoneNum)
                                || !TextUtils.isEmpty(extPhoneNum);
                    } else if ((filterType == FilterType.TEAM)
                            && !(value.getUserObject() instanceof UserTeam)) {
                        valid = false;
                    }

                    // The text test isMatched reads the base class's mFilterString rather than the
                    // prefix passed to this method.
                    if (valid && isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            mObjects = (List<ContactInfo<?>>) results.values;
            if (results.count > 0) {
                sort();
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    protected boolean isMatched(ContactInfo c) {
        // A null contact never matches, and an empty filter string matches every contact.
        if (null == c) {
            return false;
        }

        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        String name = c.getDisplayName();
        // The name, email and phone checks are all inside this branch, so a contact with an empty
        // display name never matches a non-empty filter.
        if (!TextUtils.isEmpty(name)) {
            String prefixString = mFilterString.toString().toLowerCase(Locale.ENGLISH);
            // Case-insensitive substring test using English rules; e.g. filter "jo" matches "Mary
            // Jones".
            int location = name.toLowerCase(Locale.ENGLISH).indexOf(prefixString);
            if (location != -1) {
                return true;
            }

            String email = c.getEmail();
            if (!TextUtils.isEmpty(email)) {
                location = email.toLowerCase(Locale.ENGLISH).indexOf(prefixString);
                if (location != -1) {
                    return true;
                }
            }

            String phoneNumber = c.getPhoneNum();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Phone numbers are searched as stored, without lowercasing or stripping
                // formatting, so "555-1" matches "555-1234" but "5551" does not.
                location = phoneNumber.indexOf(prefixString);
                if (location != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean isScrolling) {
        this.scrolling = isScrolling;
    }

    public boolean isSort() {
        return sortEnabled;
    }

    /**
     * Only gates the letter headers in bind; sort() and publishResults still sort whatever this is
     * set to.
     */
    public void setIsSort(boolean isSort) {
        this.sortEnabled = isSort;
    }

    @Override
    public void add(ContactInfo<?> info) {
        if (info == null)
            return;

        // Duplicates are checked by object identity against the visible items only, so an equal
        // but separate ContactInfo is still added.
        for (int i = 0; i < getCount(); i++) {
            ContactInfo<?> c = getItem(i);
            if (c == info)
                return;
        }

        super.add(info);
    }

    public void remove(EntityBase c) {
        if (c == null)
            return;

        // Removes only the first visible row whose wrapped entity is the same instance as c; rows
        // hidden by the current filter are not searched.
        for (int i = 0; i < getCount(); i++) {
            ContactInfo<?> contact = getItem(i);
            Object userObject = contact.getUserObject();
            if (userObject == c) {
                remove(contact);
                return;
            }
        }
    }

    public List<ContactInfo> getSelectedItems() {
        List<ContactInfo> selectedItems = new ArrayList<ContactInfo>();
        // Holding mLock keeps the visible list from being swapped by the adapter's other locked
        // code while checked items are collected.
        synchronized (mLock) {
            for (int i = 0; i < getCount(); i++) {
                ContactInfo contact = getItem(i);
                if (contact != null && contact.isChecked())
                    selectedItems.add(contact);
            }
        }
        return selectedItems;
    }

    /**
     * Callbacks for actions triggered from a contact row.
     */
    public interface OnContactProfileListener {
        void onCallButtonClick(ContactInfo contact);

        void onChatButtonClick(ContactInfo contact);
    }
}

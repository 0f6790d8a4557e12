/*
 * Holds the table as a list of groups, each a list of cell items whose integer ids identify the
 * row that was tapped. The constructor appends the groups in a fixed order: the category group
 * (binders only), the e-mail group (when the option is on), and the actions group last. IndexPath
 * picks a group, then a row inside it. createGroup1 runs first inside this constructor, before
 * categoryItem exists. Because of that, a subclass's own field initializers have not run yet when
 * it is called.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the binder and conversation settings: the binder's category (row 2), the group that
 * the subclass makes (createGroup1: the notification rows 3 and 4), the binder's e-mail address
 * (11, where the e-mail address option is on), and the actions: duplicate
 * (7, binders only) and delete or leave (8 for a binder, 9 for a conversation).
 */
public abstract class BinderInfoBaseAdapter {

    /**
     * The outer index is the group and the inner index is the row, as IndexPath addresses them.
     */
    protected final List<List<UITableCellItem>> groups = new ArrayList<>();
    protected List<UITableCellItem> group1;
    /**
     * Kept in a field so setCategoryTitle can update its detail; for a conversation the item is in
     * no group, so the update shows nowhere.
     */
    private final UITableCellItem categoryItem;

    public BinderInfoBaseAdapter(BinderSettingsProvider provider) {
        // Called from the superclass constructor. Subclass fields still hold their defaults here,
        // and categoryItem is still null.
        createGroup1();
        categoryItem = new UITableCellItem();
        categoryItem.setId(2);
        categoryItem.setTitleResId(R.string.Category);
        categoryItem.setAccessory(AccessoryType.DISCLOSURE);
        List<UITableCellItem> actions = new ArrayList<>();
        // A conversation gets neither the category row nor the duplicate row.
        if (!provider.isConversation()) {
            List<UITableCellItem> info = new ArrayList<>();
            info.add(categoryItem);
            groups.add(info);
            UITableCellItem duplicate = new UITableCellItem();
            duplicate.setId(7);
            duplicate.setTitleResId(R.string.Duplicate);
            actions.add(duplicate);
        }
        if (MXUIFeatureConfig.hasEmailAddressOption()) {
            UITableCellItem email = new UITableCellItem();
            email.setId(11);
            email.setTitleResId(R.string.Email_Address_of_Binder);
            email.setAccessory(AccessoryType.DISCLOSURE);
            List<UITableCellItem> emailGroup = new ArrayList<>();
            emailGroup.add(email);
            groups.add(emailGroup);
        }
        UITableCellItem delete = new UITableCellItem();
        // The id depends only on isConversation and the title only on hasLeave. For example, a
        // conversation with hasLeave gives id 9 titled Leave, and a binder without it gives id 8
        // titled Delete.
        delete.setId(provider.isConversation() ? 9 : 8);
        delete.setTitleResId(provider.hasLeave() ? R.string.Leave : R.string.Delete);
        actions.add(delete);
        // Added last, so actions are always the final group. A binder with the e-mail option ends
        // up with three groups: category, e-mail, actions.
        groups.add(actions);
    }

    public abstract void createGroup1();

    public abstract void updateInfo(boolean isWritable);

    public int getGroupCount() {
        return groups.size();
    }

    public int getRowCount(int group) {
        return groups.get(group).size();
    }

    public UITableCellItem getItem(IndexPath indexPath) {
        return groups.get(indexPath.getGroup()).get(indexPath.getRow());
    }

    public int getItemId(IndexPath indexPath) {
        // A null path gives -1; an out-of-range path throws from List.get.
        return indexPath == null ? -1 : getItem(indexPath).getId();
    }

    public void setCategoryTitle(String title) {
        categoryItem.setDetail(title);
    }

    public UITableHeaderItem headerItemForGroup(Context context, IndexPath group) {
        return new UITableHeaderItem();
    }

    public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem item,
                                          UITableCellView cellView) {
        // A cell is created only when none is passed in for reuse. The lines below set the title,
        // detail and checkbox every time, so a reused cell keeps nothing from an earlier row.
        if (cellView == null) {
            cellView = new UITableCellView(context);
        }
        // A title resource id wins; 0 means there is none, and the plain title is used instead.
        if (item.getTitleResId() != 0) {
            cellView.getTitleView().setText(item.getTitleResId());
        } else {
            cellView.getTitleView().setText(item.getTitle());
        }
        cellView.getDetailView().setText(item.getDetail());
        // Unchecked rows hide the checkbox entirely rather than showing it empty.
        cellView.getCheckBox().setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        cellView.getCheckBox().setChecked(item.isChecked());
        return cellView;
    }
}

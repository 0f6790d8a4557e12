/*
 * Table adapter for binder settings, built on `BinderInfoBaseAdapter`. It adds a group of two
 * notification rows, ids 3 and 4, that behave as an either-or choice. `cellViewForRow` styles each
 * cell by its item id. `setNotificationsOn` keeps the two rows' checked flags opposite and
 * forwards the choice to the provider. Checkbox changes on row 3 return through
 * `onCheckedChanged`.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

import java.util.ArrayList;

public class BinderSettingsAdapter extends BinderInfoBaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * The same object handed to the base class, kept under its concrete type so
     * `setSendNotificationOff` can be called.
     */
    private BinderSettingsProvider provider;
    private UITableCellItem notificationsOnItem;
    private UITableCellItem notificationsOffItem;

    private UITableCellItem firstInfoItem;
    private UITableCellItem secondInfoItem;

    public BinderSettingsAdapter(BinderSettingsProvider dataProvider) {
        super(dataProvider);
        provider = dataProvider;
    }

    @Override
    public void createGroup1() {
        // An existing `group1` is reused. Each call still appends two new rows and adds `group1`
        // to `groups` again.
        if (group1 == null) {
            group1 = new ArrayList<UITableCellItem>();
        }

        notificationsOnItem = new UITableCellItem();
        notificationsOnItem.setAccessory(AccessoryType.NONE);
        notificationsOnItem.setTitleResId(R.string.All_Activities);
        // Ids 3 and 4 are the keys that `cellViewForRow`, `onCheckedChanged` and the fragment's
        // click handler switch on.
        notificationsOnItem.setId(3);
        group1.add(notificationsOnItem);

        notificationsOffItem = new UITableCellItem();
        notificationsOffItem.setAccessory(AccessoryType.NONE);
        notificationsOffItem.setTitleResId(R.string.Nothing);
        notificationsOffItem.setId(4);
        group1.add(notificationsOffItem);

        groups.add(group1);
    }

    @Override
    public void updateInfo(boolean isWritable) {
        if (firstInfoItem != null) {
            firstInfoItem.setEnabled(isWritable);
            firstInfoItem.setAccessory(isWritable ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
        if (secondInfoItem != null) {
            secondInfoItem.setEnabled(isWritable);
            secondInfoItem.setAccessory(isWritable ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath group) {
        UITableHeaderItem item = new UITableHeaderItem();
        // Only the first group gets a title; every other group gets an untitled header item.
        if (group.getGroup() == 0) {
            item.setTitle(ApplicationDelegate.getString(R.string.SEND_ME_NOTIFICATIONS_FOR));
        }
        return item;
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem item, UITableCellView cellView) {
        // The base class builds or reuses the cell first; this method then adjusts it by item id.
        cellView = super.cellViewForRow(context, indexPath, item, cellView);
        cellView.setEnabled(item.isEnabled());
        int itemId = super.getItemId(indexPath);
        switch (itemId) {
            case 8:
                // delete item
                cellView.getTitleView().setTextColor(Color.RED);
                break;
            // For the two notification rows, the checkbox is a check mark visible only on the
            // selected row. The index path is stored as its tag so `onCheckedChanged` can find the
            // row again.
            case 3:
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                boolean checked = item.isChecked();
                if (checked) {
                    cellView.getCheckBox().setVisibility(View.VISIBLE);
                    cellView.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cellView.getCheckBox().setVisibility(View.GONE);
                }
                break;
            case 4:
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                checked = item.isChecked();
                if (checked) {
                    cellView.getCheckBox().setVisibility(View.VISIBLE);
                    cellView.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cellView.getCheckBox().setVisibility(View.GONE);
                }
                break;
            // Id 10 shows an ordinary checkbox that reflects the item's checked state.
            case 10:
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                cellView.setChecked(item.isChecked());
                break;
            default:
                break;
        }
        return cellView;
    }

    public boolean isNotificationsOn() {
        // Returns false until `createGroup1` has created the row.
        return notificationsOnItem != null ? notificationsOnItem.isChecked() : false;
    }

    public void setNotificationsOn(boolean on) {
        if (notificationsOnItem != null && notificationsOffItem != null) {
            // Returns early when the requested choice is already checked. For example, on=true
            // with row 3 checked makes no changes and skips the provider. If the rows do not exist
            // yet, the flags are skipped but the provider is still told.
            if (on && notificationsOnItem.isChecked() || !on && notificationsOffItem.isChecked()) {
                return;
            }
            notificationsOnItem.setChecked(on);
            notificationsOffItem.setChecked(!on);
        }
        // The provider stores the inverse: on=true sends `setSendNotificationOff(false)`.
        provider.setSendNotificationOff(!on);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is the index path set in `cellViewForRow`. Only row 3 reacts; row 4's checkbox
        // changes are ignored here.
        IndexPath ip = (IndexPath) compoundButton.getTag();
        int itemId = getItemId(ip);
        switch (itemId) {
            case 3:
                setNotificationsOn(isChecked);
                break;
            default:
                break;
        }
    }
}

/*
 * Settings table adapter for conversations. It builds each cell through BinderSettingsAdapter and
 * then restyles one row: the delete-binder row gets a red title. Every other row keeps the base
 * styling, so row content and ids stay decided by the base class.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

public class ConversationSettingsAdapter extends BinderSettingsAdapter {

    public ConversationSettingsAdapter(BinderSettingsProvider dataProvider) {
        super(dataProvider);
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem, UITableCellView convertView){
        UITableCellView cellView = super.cellViewForRow(context, indexPath, cellItem, convertView);
        // The row id comes from the base adapter's mapping of the index path; it is not the
        // position.
        int cellItemId = (int)super.getItemId(indexPath);
        switch (cellItemId) {
            // delete-binder row
            case 9:
                cellView.getTitleView().setTextColor(Color.RED);
                break;
            default:
        }
        return cellView;
    }
}

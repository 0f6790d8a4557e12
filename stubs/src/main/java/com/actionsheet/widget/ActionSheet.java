// Stand-in for the ActionSheet library (no Maven artifact): a dialog with one button per action and a cancel
// button; a tap tells the listener the action's id, then the sheet closes.
package com.actionsheet.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    private List<ActionItem> items = new ArrayList<>();
    private String cancelTitle;
    private boolean cancelableOutside;
    private ActionSheetListener listener;
    private boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        for (final ActionItem item : items) {
            Button b = new Button(getActivity());
            b.setText(item.c());
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = false;
                    dismiss();
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, item.b());
                    }
                }
            });
            list.addView(b);
        }
        Button cancel = new Button(getActivity());
        cancel.setText(cancelTitle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        list.addView(cancel);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(list);
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();
        private String tag = "actionSheet";

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public Builder setActionItems(List<ActionItem> items) {
            sheet.items = new ArrayList<>(items);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}

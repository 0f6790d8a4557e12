/*
 * Keeps its own copy of the signers, which setData must fill before the dialog is built, and shows
 * their display names in a list inside an AlertDialog. A tap swaps the tapped signer with the one
 * above it, in both the signer list and the name list, so the two stay aligned. Done passes a copy
 * of the current order to the listener. Dismissing the dialog in any other way reports nothing.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sets the order in which the signers of a document sign: the signers in their order; a tap on
 * one moves it up by one place; Done hands the order to the listener.
 */
public class SigneeReorderFragment extends DialogFragment {

    public interface ReorderListener {
        void onReorderDone(List<BinderSignee> binderSignees);
    }

    /**
     * The caller's list is copied in, so taps never reorder it. setData clears first, so a second
     * call replaces the signers instead of appending.
     */
    private final List<BinderSignee> signees = new ArrayList<>();
    private ReorderListener reorderListener;

    public void setData(List<BinderSignee> data) {
        signees.clear();
        signees.addAll(data);
    }

    public void setReorderListener(ReorderListener listener) {
        reorderListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept so the click listener can swap the very names the adapter shows.
        final List<String> names = new ArrayList<>();
        for (BinderSignee signee : signees) {
            names.add(UserNameUtil.getDisplayName(signee.getActor()));
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, names);
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The top row has no place above it, so position 0 is ignored. For example, with
                // A, B, C, a tap on C at 2 gives A, C, B, and another tap on C, now at 1, gives C,
                // A, B.
                if (position > 0) {
                    Collections.swap(signees, position, position - 1);
                    Collections.swap(names, position, position - 1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.Signing_Order)
                .setView(listView)
                .setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (reorderListener != null) {
                            // A new list, so any later change to signees does not alter what the
                            // listener received.
                            reorderListener.onReorderDone(new ArrayList<>(signees));
                        }
                    }
                })
                .create();
    }
}

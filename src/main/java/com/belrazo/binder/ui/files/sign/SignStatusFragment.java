/*
 * Builds a plain list with one row per signee, in the order that getOrderedSigneesToSign returns.
 * Each row holds the signee's display name, a line break, then the state from stateOf. The
 * document comes from the "BinderFileVO" parcel in the arguments and is kept in signFile. The
 * action bar shows a title and a Close button, and a click on the left text button tears down the
 * adaptive UI.
 */
package com.belrazo.binder.ui.files.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign activities of a document to sign ("BinderFileVO"): its signers in signing order, each with where they
 * stand: signed, declined (with the reason), to sign now, or waiting for their turn.
 */
public class SignStatusFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    /**
     * Set in onCreateView from the arguments; nothing else in this class assigns it.
     */
    private SignatureFile signFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a "BinderFileVO" parcel; without arguments, getArguments() is
        // null and this line throws.
        BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
        signFile = vo.toSignatureFile();
        List<String> rows = new ArrayList<>();
        for (BinderSignee signee : signFile.getOrderedSigneesToSign()) {
            // Example row: a signee whose display name is Ann and whose status is 1 shows "Ann",
            // then on the next line the Waiting string.
            rows.add(UserNameUtil.getDisplayName(signee.getActor()) + "\n" + stateOf(signee));
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return list;
    }

    private String stateOf(BinderSignee signee) {
        // A non-empty decline reason is checked first and wins over the status, so the reason is
        // shown whatever the status code is.
        if (!TextUtils.isEmpty(signee.getDeclineReason())) {
            return getString(R.string.Declined_to_sign) + ": " + signee.getDeclineReason();
        }
        // Status 2 maps to To_sign, 5 to Declined_to_sign without a reason, 1 to Waiting, and
        // every other value falls through to Signed.
        switch (signee.getStatus()) {
            case 2:
                return getString(R.string.To_sign);
            case 5:
                return getString(R.string.Declined_to_sign);
            case 1:
                return getString(R.string.Waiting);
            default:
                return getString(R.string.Signed);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // isRootView is ignored: the bar looks the same either way.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Sign_Activities);
                actionBar.showLeftButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the left text button, the Close button set up above, is handled; any other view id
        // is ignored.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}

/*
 * Turns typed digits, plus an optional country, into the number handed to the call screen.
 * onViewCreated wires three kinds of click: the country row starts a picker for a result, each key
 * appends its own label to the number field, and the Call button runs call(). onActivityResult
 * stores the picked country code, and call() later uses it to rewrite the number. Without a pick,
 * the number goes out exactly as typed.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The dial pad (Navigator.navigateToDialpad): twelve keys type a number; the country row opens
 * SelectCountryFragment, and the country it hands back dials the number with its code (in
 * international form); Call opens the phone call screen with the number.
 */
public class DialpadFragment extends MXFragment implements SimpleBarConfigurationFactory {
    /**
     * Request code that onActivityResult matches to recognise the country picker's answer.
     */
    private static final int REQUEST_SELECT_COUNTRY = 1;

    private TextView countryView;
    private EditText numberView;
    /**
     * The calling code as digits, as handed back by the picker; it stays null until a country is
     * picked and is parsed as an int in call().
     */
    private String countryCode;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dialpad, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countryView = (TextView) view.findViewById(R.id.dialpad_country);
        numberView = (EditText) view.findViewById(R.id.dialpad_number);
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(UIDevice.makeAdaptiveIntent(getContext(), MXStackActivity.class,
                        SelectCountryFragment.class.getName(), null, null), REQUEST_SELECT_COUNTRY);
            }
        });
        // One listener serves every key and appends the key's own text, so the label printed on a
        // key is what gets dialled.
        View.OnClickListener key = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberView.append(((TextView) v).getText());
            }
        };
        ViewGroup keys = (ViewGroup) view.findViewById(R.id.dialpad_keys);
        // Keys sit two levels deep: each child of dialpad_keys must be a row ViewGroup, and each
        // child of a row is a key.
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(key);
            }
        }
        view.findViewById(R.id.dialpad_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a code changes anything; backing out of the picker
        // keeps the previous country and code.
        if (requestCode == REQUEST_SELECT_COUNTRY && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra(SelectCountryFragment.EXTRA_COUNTRY_CODE)) {
            countryCode = data.getStringExtra(SelectCountryFragment.EXTRA_COUNTRY_CODE);
            // The row shows the name followed by " +" and the code, for example a name then " +1".
            countryView.setText(data.getStringExtra(SelectCountryFragment.EXTRA_COUNTRY_NAME) + " +" + countryCode);
        }
    }

    private void call() {
        String number = numberView.getText().toString();
        // An empty field dials nothing and stays on the pad.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (countryCode != null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                // The code is mapped to its region, the typed number is parsed as a number of that
                // region and written in E.164. For example, with code 1 a national number becomes
                // "+1" followed by its digits.
                number = util.format(util.parse(number, util.getRegionCodeForCountryCode(Integer.parseInt(countryCode))),
                        PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                // not a number of that country: dialed as typed
            }
        }
        Bundle args = new Bundle();
        // The call screen reads the peer number under this key; CallLogsFragment uses the same key
        // when calling a SIP address back.
        args.putString("call_peer_number", number);
        Navigator.navigateToCall(getContext(), null, args);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.UC_Dial_Pad);
            }
        };
    }
}

/*
 * Shows a preference list for choosing no password, a PIN or a pattern, and marks the current
 * choice read from PasswordManager. Check states are refreshed in onResume, so returning from a
 * setup screen shows the new type. Choosing PIN or pattern is handed to the host activity through
 * OnSelectPasswordListener. Choosing none clears the password here and refreshes the list at once.
 * The host must implement that listener.
 */
package com.alritro.apppassword;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

/**
 * 设置密码Fragment
 */
public class SettingsPasswordFragment extends PreferenceFragment {

    public static final String TAG_FRAG_PASSWORD_SETTINGS = "TAG_FRAG_PASSWORD_SETTINGS";
    private static final String PREFERENCE_PASSWORD_NONE = "password_settings_none";
    private static final String PREFERENCE_PASSWORD_PIN = "password_settings_pin";
    private static final String PREFERENCE_PASSWORD_PATTERN = "password_settings_pattern";
    /**
     * Set in onAttach and set to null in onDetach.
     */
    private OnSelectPasswordListener mOnSelectPasswordListener;
    private CheckIconPreference mNoPassword;
    private CheckIconPreference mPIN;
    private CheckIconPreference mPattern;

    public static SettingsPasswordFragment newInstance() {
        return new SettingsPasswordFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both overloads assign the listener, so it is set whichever one the platform calls; the
        // cast throws ClassCastException if the host does not implement OnSelectPasswordListener.
        mOnSelectPasswordListener = (OnSelectPasswordListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOnSelectPasswordListener = (OnSelectPasswordListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.password_settings_preferences);

        // These three keys must exist in the XML as CheckIconPreference entries, because
        // updateCheckStates dereferences all three.
        mNoPassword = (CheckIconPreference) findPreference(PREFERENCE_PASSWORD_NONE);
        mPIN = (CheckIconPreference) findPreference(PREFERENCE_PASSWORD_PIN);
        mPattern = (CheckIconPreference) findPreference(PREFERENCE_PASSWORD_PATTERN);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCheckStates();
    }

    /**
     * The PIN or pattern row is checked when the stored type matches it. The no-password row gets
     * no check mark, only a title color that differs when the type is NONE.
     */
    public void updateCheckStates() {
        PasswordManager.AppPasswordType passwordType = PasswordManager.getInstance().getAppPasswordType();
        mPIN.setChecked(passwordType == PasswordManager.AppPasswordType.PIN);
        mPattern.setChecked(passwordType == PasswordManager.AppPasswordType.PATTERN);
        if (passwordType == PasswordManager.AppPasswordType.NONE) {
            mNoPassword.setTitleColor(R.color.color_9b9b9b);
        } else {
            mNoPassword.setTitleColor(R.color.color_4A4A4A);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
            // Keeps the top and bottom padding but drops the start and end padding; dividers and
            // the scroll bar are removed as well.
            listView.setPaddingRelative(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
            listView.setDivider(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnSelectPasswordListener = null;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        boolean result = true;
        // The three handled keys return true so the click is consumed, and any other key falls
        // through to the default handling.
        switch (preference.getKey()) {
            case PREFERENCE_PASSWORD_PIN:
                mOnSelectPasswordListener.onSelectPassword(PasswordManager.AppPasswordType.PIN);
                break;
            case PREFERENCE_PASSWORD_NONE:
                // Takes effect immediately with no confirmation step, then refreshes the rows to
                // show the change.
                PasswordManager.getInstance().clearAppPassword();
                updateCheckStates();
                break;
            case PREFERENCE_PASSWORD_PATTERN:
                mOnSelectPasswordListener.onSelectPassword(PasswordManager.AppPasswordType.PATTERN);
                break;
            default:
                result = super.onPreferenceTreeClick(preferenceScreen, preference);
                break;
        }
        return result;
    }


    /**
     * Implemented by the host activity to start setup for the chosen type.
     */
    interface OnSelectPasswordListener {
        void onSelectPassword(PasswordManager.AppPasswordType passwordType);
    }

}

/*
 * Shows three language entries that act as a radio group, stored in the "imusername" preferences
 * file. When one becomes checked, it unchecks the others, saves the matching language mode and
 * restarts the app from WelcomeActivity. The change listener is active only between onResume and
 * onPause.
 */
package com.alritro.nest.setting.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.nest.AppManager;
import com.alritro.nest.WelcomeActivity;
import com.alritro.nest.setting.Utils.LanguageUtil;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.setting.view.RadioButtonPreference;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 设置界面多语言
 *
 */
public class SettingsLanguageFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String TAG_LANGUAGE_FRAGMENT = "TAG_LANGUAGE_FRAGMENT";

	public static final String PREF_LANGUAGE_CN = "pref_language_cn";

	public static final String PREF_LANGUAGE_TW = "pref_language_tw";

	public static final String PREF_LANGUAGE_EN = "pref_language_en";

	private RadioButtonPreference mRadioCN;

	private RadioButtonPreference mRadioTW;

	private RadioButtonPreference mRadioEN;

	public static SettingsLanguageFragment newInstance() {
		return new SettingsLanguageFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before inflation so the radio states are read from and written to this file.
		getPreferenceManager().setSharedPreferencesName("imusername");
		addPreferencesFromResource(R.xml.app_settings_language);
		// This two-argument overload writes the XML defaults into the app's default preferences
		// file, not the "imusername" file named above.
		PreferenceManager.setDefaultValues(getActivity(),
				R.xml.app_settings_language, false);

		// Runs in onCreate, so the host activity's layout must already contain the title view.
		initTitleView();
		initPreference();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Gives the list the window background colour behind its rows.
		view.setBackgroundColor(getResources().getColor(R.color.window_background));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	private void initTitleView() {
		TitleView titleView = (TitleView) getActivity().findViewById(com.alritro.rmad.R.id.title);
		titleView.setTitle(R.string.language);
	}

	private void initPreference() {
		mRadioCN = (RadioButtonPreference) findPreference(PREF_LANGUAGE_CN);
		mRadioTW = (RadioButtonPreference) findPreference(PREF_LANGUAGE_TW);
		mRadioEN = (RadioButtonPreference) findPreference(PREF_LANGUAGE_EN);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The three entries behave like a radio group: checking one unchecks the other two. The
		// unchecks trigger this listener again with checked false, so they never start another
		// restart. The file is the app's shared "imusername" one, so other keys (strings among them)
		// change here too and are not this page's.
		if (!key.equals(PREF_LANGUAGE_CN) && !key.equals(PREF_LANGUAGE_TW) && !key.equals(PREF_LANGUAGE_EN)) {
			return;
		}
		boolean checked = sharedPreferences.getBoolean(key, false);
		if (key.equals(PREF_LANGUAGE_CN)) {
			if (checked) {
				mRadioTW.setChecked(false);
				mRadioEN.setChecked(false);
			}
		} else if (key.equals(PREF_LANGUAGE_TW)) {
			if (checked) {
				mRadioCN.setChecked(false);
				mRadioEN.setChecked(false);
			}
		} else if (key.equals(PREF_LANGUAGE_EN)) {
			if (checked) {
				mRadioCN.setChecked(false);
				mRadioTW.setChecked(false);
			}
		}

		if (checked) {
			// The app reads the language it shows from SharePreferenceUtil's language mode.
			SharePreferenceUtil.getInstance(getActivity()).saveLanguageMode(
					key.equals(PREF_LANGUAGE_TW) ? LanguageUtil.LANGUAGE_ZH_RTW
							: key.equals(PREF_LANGUAGE_EN) ? LanguageUtil.LANGUAGE_EN : LanguageUtil.LANGUAGE_ZH_RCN);
			// Mode mapping: TW gives ZH_RTW, EN gives EN, and any other key (CN) gives ZH_RCN.
			// Every activity tracked by AppManager is finished before WelcomeActivity starts, so
			// screens are rebuilt in the new language.
			Intent preferenceIntent = new Intent(getActivity(), WelcomeActivity.class);
			AppManager.getAppManager().finishAllActivity();
			AppManager.getAppManager().startActivity(getActivity(),
					preferenceIntent, "");
		}
	}

}

/*
 * Opens PluginManagerActivity through AppManager with the given title. The three-argument form
 * also puts the plugin id in the "id" extra, which NetPluginFragment reads to open that plugin's
 * detail once the list loads.
 */
package com.alritro.nest.plugin;

import android.app.Activity;
import android.content.Intent;

import com.alritro.nest.AppManager;

public class PluginImpl
		implements PluginCI {

	@Override
	public void startManagerActivity(Activity activity,String title) {
		Intent mIntent = new Intent(activity,PluginManagerActivity.class);
		AppManager.getAppManager().startActivity(activity, mIntent,title);
	}

	@Override
	public void startManagerActivity(Activity activity,String title, String id) {
		Intent mIntent = new Intent(activity,PluginManagerActivity.class);
		mIntent.putExtra("id", id);
		AppManager.getAppManager().startActivity(activity, mIntent,title);
	}
	
}

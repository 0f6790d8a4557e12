/*
 * Lifecycle and input callbacks that an Activity-type plugin exposes. They mirror the Activity
 * methods of the same names, so a host Activity can forward each event to the plugin object;
 * setProxy hands the plugin the real Activity and a launcher path.
 */
package com.alritro.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alritro.plugin.ILoader;

/**
 * 宿主加载Activity类型插件所需要实现的Interface
 */
public interface ILoaderActivity extends ILoader {
   void onCreate(Bundle savedInstanceState);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onBackPressed();
    void onNewIntent(Intent intent);
    void onSaveInstanceState(Bundle outState);
    boolean onTouchEvent(MotionEvent event);
    void onWindowAttributesChanged(ViewGroup.LayoutParams  params);
    void onWindowFocusChanged(boolean hasFocus);
    /**
     * Receives the Activity that stands in for the plugin, plus the plugin launcher path.
     */
    void setProxy(Activity proxyActivity,String pluginLauncherPath);
    boolean onKeyUp(int keyCode, KeyEvent event);
}

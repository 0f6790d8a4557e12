/*
 * Drives a home-screen widget that shows a city's weather for today and tomorrow. A broadcast with
 * the custom ACTION carries the city name and a serialized WeatherBean, and onReceive keeps both
 * in fields. updateViews turns the bean into RemoteViews, and the result is pushed to every
 * instance of this provider. Other broadcasts go to the base class, which routes periodic
 * refreshes to onUpdate, and that reuses the same updateViews path. While no bean is held, no view
 * is built and the widget keeps what it showed.
 */
package com.alritro.meap.widget.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.alritro.meap.widget.weather.mode.WeatherBean;

public class WeatherWidget extends AppWidgetProvider {

	/**
	 * Custom broadcast action for fresh weather; senders put a String extra "city" and a
	 * Serializable WeatherBean extra "weather".
	 */
	public static final String ACTION = "com.example.testweatheractivity.APPWIDGET_UPDATE";
	private Context mContext;
	private String city;
	private WeatherBean weatherBean;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The constant is the receiver of equals, so a null action does not throw and falls to the
		// else branch.
		if (ACTION.equals(intent.getAction())) {
			mContext = context;
			Log.i("onReceive", ACTION);
			city = intent.getStringExtra("city");
			weatherBean = (WeatherBean) intent.getSerializableExtra("weather");
			RemoteViews views = updateViews(mContext, weatherBean);
			if (views != null) {
				AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
				ComponentName componentName = new ComponentName(mContext, WeatherWidget.class);
				// Updating by ComponentName replaces the views of all widget instances of this
				// provider, not one id.
				manager.updateAppWidget(componentName, views);
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * AppWidgetProvider中的方法
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Reads the field, which only the ACTION branch of onReceive fills on this instance; while
		// it is null, updateViews returns null and the widget is left as it is.
		RemoteViews views = updateViews(context, weatherBean);
		if (views != null) {
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
	}

	/**
	 * 更新Widget组件的UI界面，显示天气内容
	 * 
	 * @param context
	 *            上下文场景
	 * @param weatherBean
	 *            天气内容信息
	 * @return RemoteViews 实例
	 */
	public RemoteViews updateViews(Context context, WeatherBean weatherBean) {
		RemoteViews views = null;
		/**
		 * 天气数据为null时，表示天气信息还未被获取，不更新界面
		 */
		if (weatherBean == null) {
			return null;
		}

		// Layout and view ids are looked up by name at run time, so the layout must keep these
		// names; an unknown name yields id 0.
		views = new RemoteViews(context.getPackageName(), context
				.getResources().getIdentifier("nsmeap_weatherwidget", "layout",
						context.getPackageName()));
		/** 填充天气预报 */
		views.setTextViewText(
				context.getResources().getIdentifier("tvCity", "id",
						context.getPackageName()), city);
		views.setTextViewText(
				context.getResources().getIdentifier("weatherToday",
						"id", context.getPackageName()),
				weatherBean.getWeatherToday());
		// Each icon array is read at indexes 0 and 1, so it needs at least two entries, each a
		// drawable resource id.
		views.setImageViewResource(
				context.getResources().getIdentifier("todayWhIcon1",
						"id", context.getPackageName()), weatherBean
						.getIconToday()[0]);
		views.setImageViewResource(
				context.getResources().getIdentifier("todayWhIcon2",
						"id", context.getPackageName()), weatherBean
						.getIconToday()[1]);

		views.setTextViewText(
				context.getResources().getIdentifier("weatherTomorrow",
						"id", context.getPackageName()),
				weatherBean.getWeatherTomorrow());
		views.setImageViewResource(context.getResources()
				.getIdentifier("tomorrowWhIcon1", "id",
						context.getPackageName()), weatherBean
				.getIconTomorrow()[0]);
		views.setImageViewResource(context.getResources()
				.getIdentifier("tomorrowWhIcon2", "id",
						context.getPackageName()), weatherBean
				.getIconTomorrow()[1]);
		/** 响应用户点击事件 */
		Intent intentUpdate = new Intent(context, NSMeapWeatherActivity.class);
		// Tapping the weatherLayout area starts NSMeapWeatherActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intentUpdate, 0);
		views.setOnClickPendingIntent(context.getResources().getIdentifier(
				"weatherLayout", "id", context.getPackageName()),
				pendingIntent);
		return views;
	}

}

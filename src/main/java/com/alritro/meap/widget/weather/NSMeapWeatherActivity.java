/*
 * Shows a three-day forecast for a city the user picks. onCreate loads the province list on a
 * worker thread, and mHandler fills the province spinner on the main thread. Choosing a province
 * loads its cities the same way, and choosing a city or pressing update runs WeatherAsnkTask. That
 * task fetches a SoapObject in the background; analyticData reads fixed property indices from it
 * into a WeatherBean, shows it in the views and broadcasts it. curCity is shared by the city
 * listener and the update button.
 */
package com.alritro.meap.widget.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alritro.meap.widget.loading.NSMeapProgressDialog;
import com.alritro.meap.widget.weather.mode.WeatherBean;
import com.alritro.meap.widget.weather.util.ImageUtil;
import com.alritro.meap.widget.weather.util.MyWeatherUtil;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class NSMeapWeatherActivity extends Activity {
	private WeatherBean weatherBean;
	private TextView textWeatherCurrent;
	private TextView textWeatherToday;
	private TextView textWeatherTomorrow;
	private TextView textWeatherAfterday;
	private ImageView todayWhIcon1;
	private ImageView todayWhIcon2;
	private ImageView tomorrowWhIcon1;
	private ImageView tomorrowWhIcon2;
	private ImageView afterdayWhIcon1;
	private ImageView afterdayWhIcon2;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Button update;
	private String curCity;
	private NSMeapProgressDialog dialog;

	/**
	 * Created in a field initializer on the main thread, so it runs on the main looper. Message
	 * code 291 carries the province list and 292 the city list, each a List<String> in obj.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<String> items = (List<String>) msg.obj;
			ArrayAdapter<String> adapt = new ArrayAdapter<String>(
					NSMeapWeatherActivity.this,
					android.R.layout.simple_spinner_item, items);
			adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if (msg.what == 291) {
				provinceSpinner.setAdapter(adapt);
				provinceSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// City lookup runs on a new thread because it fetches remotely;
								// its result comes back through mHandler, since spinners may only
								// be changed on the main thread.
								new Thread() {
									public void run() {
										fillCity(provinceSpinner
												.getSelectedItem().toString());
									}
								}.start();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			} else if (msg.what == 292) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				citySpinner.setAdapter(adapt);
			}
		}
	};
	/**
	 * what 1 carries a SoapObject to parse, and what 2 shows a server-error toast.
	 */
	private Handler weatherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SoapObject soapObjectResult = (SoapObject) msg.obj;
				analyticData(soapObjectResult);
			} else if (msg.what == 2) {
				Toast.makeText(NSMeapWeatherActivity.this, "访问服务器出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int go = this.getResources().getIdentifier("nsmeap_weather", "layout",
				this.getPackageName());
		// The layout is found by name in the host package, and initView must come after
		// setContentView so that findViewById can see the inflated views.
		setContentView(go);
		initView();
		// This dialog is created with no task; the city branch of mHandler dismisses it if it is
		// showing.
		dialog = NSMeapProgressDialog.createDialog(this, null, 0);
		new Thread() {
			public void run() {
				fillProvince();
			}
		}.start();
	}

	private void initView() {
		int todayWhIcon1Id = this.getResources().getIdentifier("todayWhIcon1",
				"id", this.getPackageName());
		todayWhIcon1 = (ImageView) findViewById(todayWhIcon1Id);
		int todayWhIcon2Id = this.getResources().getIdentifier("todayWhIcon2",
				"id", this.getPackageName());
		todayWhIcon2 = (ImageView) findViewById(todayWhIcon2Id);
		int weatherTodayId = this.getResources().getIdentifier("weatherToday",
				"id", this.getPackageName());
		textWeatherToday = (TextView) findViewById(weatherTodayId);
		
		int tomorrowWhIcon1Id = this.getResources().getIdentifier(
				"tomorrowWhIcon1", "id", this.getPackageName());
		tomorrowWhIcon1 = (ImageView) findViewById(tomorrowWhIcon1Id);
		int tomorrowWhIcon2Id = this.getResources().getIdentifier(
				"tomorrowWhIcon2", "id", this.getPackageName());
		tomorrowWhIcon2 = (ImageView) findViewById(tomorrowWhIcon2Id);
		int weatherTomorrowId = this.getResources().getIdentifier(
				"weatherTomorrow", "id", this.getPackageName());
		textWeatherTomorrow = (TextView) findViewById(weatherTomorrowId);
		
		int afterdayWhIcon1Id = this.getResources().getIdentifier(
				"afterdayWhIcon1", "id", this.getPackageName());
		afterdayWhIcon1 = (ImageView) findViewById(afterdayWhIcon1Id);
		int afterdayWhIcon2Id = this.getResources().getIdentifier(
				"afterdayWhIcon2", "id", this.getPackageName());
		afterdayWhIcon2 = (ImageView) findViewById(afterdayWhIcon2Id);
		int weatherAfterdayId = this.getResources().getIdentifier(
				"weatherAfterday", "id", this.getPackageName());
		textWeatherAfterday = (TextView) findViewById(weatherAfterdayId);
		
		int weatherCurrentId = this.getResources().getIdentifier(
				"weatherCurrent", "id", this.getPackageName());
		textWeatherCurrent = (TextView) findViewById(weatherCurrentId);

		int provinceId = this.getResources().getIdentifier("province", "id",
				this.getPackageName());
		provinceSpinner = (Spinner) findViewById(provinceId);

		int cityId = this.getResources().getIdentifier("city", "id",
				this.getPackageName());
		citySpinner = (Spinner) findViewById(cityId);

		int updateId = this.getResources().getIdentifier("update", "id",
				this.getPackageName());
		update = (Button) findViewById(updateId);

		provinceSpinner.setPrompt("请选择省份");
		citySpinner.setPrompt("请选择城市");
		citySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Until a city is selected curCity stays null, and the update button
						// passes that null to showWeather.
						curCity = citySpinner.getSelectedItem().toString();
						showWeather(curCity);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeather(curCity);
			}
		});
	}

	protected void fillProvince() {
		List<String> pro = MyWeatherUtil.getProvince();
		// A null list sends no message, so the province spinner stays empty.
		if (pro != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 291;
			msg.obj = pro;
			msg.sendToTarget();
		}
	}

	protected void fillCity(String procince) {
		List<String> city = MyWeatherUtil.getCity(procince);
		if (city != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 292;
			msg.obj = city;
			msg.sendToTarget();
		}
	}

	/**
	 * Each icon array must hold at least two drawable resource ids, indices 0 and 1.
	 */
	private void displayWeather(WeatherBean weatherBean) {
		// 显示当天天气信息
		textWeatherCurrent.setText(weatherBean.getWeatherCurrent());
		textWeatherToday.setText(weatherBean.getWeatherToday());
		todayWhIcon1.setImageResource(weatherBean.getIconToday()[0]);
		todayWhIcon2.setImageResource(weatherBean.getIconToday()[1]);
		// 显示明天天气信息
		textWeatherTomorrow.setText(weatherBean.getWeatherTomorrow());
		tomorrowWhIcon1.setImageResource(weatherBean.getIconTomorrow()[0]);
		tomorrowWhIcon2.setImageResource(weatherBean.getIconTomorrow()[1]);
		// 显示后天天气信息
		textWeatherAfterday.setText(weatherBean.getWeatherAfterday());
		afterdayWhIcon1.setImageResource(weatherBean.getIconAfterday()[0]);
		afterdayWhIcon2.setImageResource(weatherBean.getIconAfterday()[1]);
	}

	private void updateWeatherWidget(WeatherBean weatherBean) {
		Intent intent = new Intent();
		intent.setAction("com.example.testweatheractivity.APPWIDGET_UPDATE");
		// Receivers read the city under key city and the bean under key weather.
		intent.putExtra("city", curCity);
		intent.putExtra("weather", weatherBean);
		sendBroadcast(intent);
	}

	private void analyticData(SoapObject soapObjectResult) {
		weatherBean = new WeatherBean();
		int[] iconToday = new int[2];
		int[] iconTomorrow = new int[2];
		int[] iconAfterday = new int[2];

		// Properties are read by position: 4 is the current text; 7 to 11 are today, 12 to 16
		// tomorrow and 17 to 21 the day after. Each block is a space-separated day and weather
		// text, a temperature, a wind value and two icon names.
		String weatherCurrent = soapObjectResult.getProperty(4).toString();
		// 获取今天天气
		String todayWeatherTimer = soapObjectResult.getProperty(7).toString();
		// split(" ") puts token 0 after the day label and token 1 after the weather label; text
		// with no space makes index 1 throw ArrayIndexOutOfBoundsException.
		String weatherToday = "今天: " + todayWeatherTimer.split(" ")[0]
				+ "\n天气: " + todayWeatherTimer.split(" ")[1] + "\n气温: "
				+ soapObjectResult.getProperty(8).toString() + "\n风力: "
				+ soapObjectResult.getProperty(9).toString();
		iconToday[0] = ImageUtil.parseIcon(this,
				soapObjectResult.getProperty(10).toString());
		iconToday[1] = ImageUtil.parseIcon(this,
				soapObjectResult.getProperty(11).toString());
		weatherBean.setWeatherCurrent(weatherCurrent);
		weatherBean.setWeatherToday(weatherToday);
		weatherBean.setIconToday(iconToday);
		// 获取明天天气
		String tomorrowWeatherTimer = soapObjectResult.getProperty(12)
				.toString();
		String weatherTomorrow = "明天: " + tomorrowWeatherTimer.split(" ")[0]
				+ "\n天气: " + tomorrowWeatherTimer.split(" ")[1] + "\n气温: "
				+ soapObjectResult.getProperty(13).toString() + "\n风力: "
				+ soapObjectResult.getProperty(14).toString();
		iconTomorrow[0] = ImageUtil.parseIcon(this,
				soapObjectResult.getProperty(15).toString());
		iconTomorrow[1] = ImageUtil.parseIcon(this,
				soapObjectResult.getProperty(16).toString());
		weatherBean.setWeatherTomorrow(weatherTomorrow);
		weatherBean.setIconTomorrow(iconTomorrow);
		// 获取后天天气
		String afterdayWeatherTimer = soapObjectResult.getProperty(17)
				.toString();
		String weatherAfterday = "后天: " + afterdayWeatherTimer.split(" ")[0]
				+ "\n天气: " + afterdayWeatherTimer.split(" ")[1] + "\n气温: "
				+ soapObjectResult.getProperty(18).toString() + "\n风力: "
				+ soapObjectResult.getProperty(19).toString();
		iconAfterday[0] = ImageUtil.parseIcon(this,
				soapObjectResult.getProperty(20).toString());
		iconAfterday[1] = ImageUtil.parseIcon(this,
				soapObjectResult.getProperty(21).toString());
		weatherBean.setWeatherAfterday(weatherAfterday);
		weatherBean.setIconAfterday(iconAfterday);
		// 一次性传递所有天气实体到主界面
		displayWeather(weatherBean);
		// 一次性传递所有实体到widget
		updateWeatherWidget(weatherBean);
	}

	/**
	 * 显示天气信息
	 * 
	 * @param city
	 *            城市名
	 */
	public void showWeather(String city) {
		// A new task is made on each call because an AsyncTask instance can be executed only once.
		WeatherAsnkTask weatherAsnkTask = new WeatherAsnkTask(this);
		weatherAsnkTask.execute(city);
	}

	private class WeatherAsnkTask extends AsyncTask<String, Integer, Object> {
		private Context context;
		private NSMeapProgressDialog dialog;

		public WeatherAsnkTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(String... params) {
			// Runs off the main thread; a null from MyWeatherUtil reaches onPostExecute unchanged.
			SoapObject soapObjectResult = null;
			soapObjectResult = MyWeatherUtil.getWeather(params[0]);
			return soapObjectResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The task itself is passed to the dialog, which is shown on the main thread before
			// the fetch starts.
			dialog = NSMeapProgressDialog.createDialog(context, this, 0);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			SoapObject soapObjectResult = (SoapObject) result;
			// A null result or fewer than twenty-two properties counts as a server error; parsing
			// reads up to property 21.
			if (soapObjectResult == null
					|| soapObjectResult.getPropertyCount() < 22) {
				Toast.makeText(NSMeapWeatherActivity.this, "访问服务器出错",
						Toast.LENGTH_SHORT).show();
			} else {
				// Parsing runs here on the main thread, because analyticData writes straight into
				// the views.
				analyticData(soapObjectResult);
			}
		}
	}
}

/*
 * Supplies the device's longitude and latitude, falling back to the last pair saved in
 * preferences. init picks the best enabled provider for fine accuracy. It takes that provider's
 * last known location when there is one; otherwise it registers a listener that saves each fix and
 * unregisters once a non-zero coordinate arrives. getLocationStat reports whether that listener is
 * registered, and closeLocation removes it. init must run first, since the getters and
 * saveLocation use the context it stores.
 */
package com.alritro.meap.core.sas.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.sas.config.SASConfig;

public class LocationUtil {

	private LocationManager lm;
	private String provider;

	/**
	 * A value of 0.0 means no fix yet; the getters take it as the cue to read the stored value.
	 */
	private double lon = 0.0;
	private double lat = 0.0;
	private Mylistener listener;
	private Context mContext;
	private boolean mLocationStat = false;

	public void init(Context ctx) {
		// 获取Location Manager
		mContext = ctx;
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 精确
		criteria.setAltitudeRequired(false); // 不要求海拔
		criteria.setBearingRequired(false); // 不要求方位
		criteria.setCostAllowed(true); // 允许资费
		criteria.setPowerRequirement(Criteria.POWER_HIGH); // 耗电量高

		// true limits the choice to enabled providers; with none, provider is null, the listener
		// is made but never registered, and both coordinates stay 0.0.
		provider = lm.getBestProvider(criteria, true);

		if (provider != null
				&& lm.getLastKnownLocation(provider) != null) {
			Location l = lm.getLastKnownLocation(provider);
			lon = l.getLongitude();
			lat = l.getLatitude();
		} else {
			// 创建监听器
			listener = new Mylistener();
			if (provider != null) {
				// Zero minimum time and distance ask for every update the provider sends.
				lm.requestLocationUpdates(provider, 0, 0, listener);
				mLocationStat = true;
			}
		}
	}

	public double getLon() {
		// The stored value is read only while there is no fix (longitude 0.0). An empty
		// stored string leaves the value unchanged.
		if (lon == 0.0) {
			String lonstr = SharedUtil.getString(mContext, SASConfig.SAS_FILE_NAME,
					SASConfig.SAS_KEY_LAST_LONGITUDE);
			if (!"".equals(lonstr)) {
				lon = Double.parseDouble(lonstr);
			}
		}
		return lon;
	}

	public double getLat() {
		// Same fallback as getLon, using the latitude key.
		if (lat == 0.0) {
			String latstr = SharedUtil.getString(mContext, SASConfig.SAS_FILE_NAME,
					SASConfig.SAS_KEY_LAST_LATITUDE);
			if (!"".equals(latstr)) {
				lat = Double.parseDouble(latstr);
			}
		}
		return lat;
	}

	private class Mylistener implements LocationListener {

		// 位置发生改变时调用
		@Override
		public void onLocationChanged(Location location) {
			// 当坐标改变时触发此方法，如果Provider传进相同的坐标，它就不会被触发
			lon = location.getLongitude();
			lat = location.getLatitude();

			// Every fix is saved, including one at (0, 0), before the stop check.
			saveLocation();

			// 获取到有效坐标后停止定位
			if (lon != 0 || lat != 0) {
				// Stops when either coordinate is non-zero. Fixes with both values at zero keep
				// the listener running.
				removeListener();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		}
	}

	public void saveLocation() {
		SharedUtil.putString(mContext, SASConfig.SAS_FILE_NAME,
				SASConfig.SAS_KEY_LAST_LONGITUDE, String.valueOf(lon));
		SharedUtil.putString(mContext, SASConfig.SAS_FILE_NAME,
				SASConfig.SAS_KEY_LAST_LATITUDE, String.valueOf(lat));

	}

	/**
	 * Nulls the manager and provider as well, so a new request needs init again.
	 */
	public void removeListener() {
		lm.removeUpdates(listener);
		mLocationStat = false;
		listener = null;
		provider = null;
		lm = null;

	}

	public void closeLocation() {

		// The flag limits removeListener to times when updates are registered, and a second call
		// does nothing.
		if (mLocationStat) {
			mLocationStat = false;
			removeListener();
		}

	}

	public boolean getLocationStat() {

		return mLocationStat;
	}

}

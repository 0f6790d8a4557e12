package com.alritro.nest.message;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;

import java.util.List;

/**
 * 获取定位信息：取设备当前位置，以消息回执（result 为"经度,纬度"）报给服务端
 */
public class MessageCommandGetLocate {

	public void executeCommand(final Context context, final String businessKey) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			feedback(context, businessKey, "failed", "", "no location permission");
			return;
		}
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			feedback(context, businessKey, "failed", "", "no location service");
			return;
		}
		try {
			Location best = null;
			List<String> providers = lm.getProviders(true);
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				report(context, businessKey, best);
				return;
			}
			if (providers.isEmpty()) {
				feedback(context, businessKey, "failed", "", "no location provider");
				return;
			}
			// 没有已知位置时请求一次定位
			lm.requestSingleUpdate(providers.get(0), new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					report(context, businessKey, location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
			feedback(context, businessKey, "failed", "", e.getMessage());
		}
	}

	private void report(Context context, String businessKey, Location location) {
		String result = location.getLongitude() + "," + location.getLatitude();
		NSMeapLogger.i("locate :: " + result);
		feedback(context, businessKey, "success", result, "");
	}

	private void feedback(Context context, String businessKey, String status, String result, String content) {
		UcManager.getInstance(context).messageFeedback(businessKey, status, result, content,
				NSIMService.getInstance(context).getSSoTicket());
	}

}

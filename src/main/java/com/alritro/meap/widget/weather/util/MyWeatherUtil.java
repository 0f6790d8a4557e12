/*
 * Calls a SOAP weather service through ksoap2 to list provinces, list a province's cities and
 * fetch a city's weather. Each public method builds a request in the SERVICE_WEB namespace, sends
 * it over a blocking HTTP call to the address from serviceUrl, and reads the child named after the
 * method plus "Result". List results are cut down to names by parseProvinceOrCity, and the weather
 * result is returned raw. An I/O or XML parse failure is printed and turns into a null return.
 */
package com.alritro.meap.widget.weather.util;

import android.util.Log;

import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.common.utils.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MyWeatherUtil {

	// 静态常量值
	private static final String SERVICE_URL = "http://webservice.webxml.com.cn/WebServices/WeatherWS.asmx";

	/**
	 * 服务地址：清单 meta-data WEATHER_SERVICE_URL，未配置时为 SERVICE_URL
	 */
	private static String serviceUrl() {
		// Read on every call, so a manifest meta-data entry WEATHER_SERVICE_URL takes effect here;
		// with no application context or no such entry, the built-in address is used.
		Object url = NSMeapApplication.getAppContext() == null ? null
				: AppUtil.getAppMetaData(NSMeapApplication.getAppContext(), "WEATHER_SERVICE_URL");
		return url == null ? SERVICE_URL : url.toString();
	}
	/**
	 * Namespace of each request element; with the method name appended it also forms the
	 * SOAPAction string.
	 */
	private static final String SERVICE_WEB = "http://WebXml.com.cn/";

	/**
	 * 获取天气通当前支持的省份
	 * @return List<String> 返回省份
	 */
	public static List<String> getProvince() {
		SoapObject soapObj;
		String method = "getRegionProvince";
		soapObj = new SoapObject(SERVICE_WEB, method);

		// 120 is the ksoap2 SOAP 1.2 envelope version, and dotNet selects the encoding style that
		// .NET services expect.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
		envelope.bodyOut = soapObj;
		envelope.dotNet = true;
		HttpTransportSE httpTrans = new HttpTransportSE(serviceUrl());

		try {
			// Blocks the calling thread until the response arrives, so callers have to run this
			// off the UI thread.
			httpTrans.call(SERVICE_WEB + method, envelope);
			// A body that is not a SoapObject, such as a fault, ends in the null return below.
			if (envelope.bodyIn instanceof SoapObject) {
				SoapObject resObj = (SoapObject) envelope.bodyIn;
				SoapObject provinceArrayObj = (SoapObject) resObj
						.getProperty(method + "Result");
				return parseProvinceOrCity(provinceArrayObj);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取天气通当前支持的城市
	 * @return List<String> 返回城市
	 */
	public static List<String> getCity(String province) {
		SoapObject soapObj;
		String method = "getSupportCityString";
		soapObj = new SoapObject(SERVICE_WEB, method);
		// The province string is sent as the theRegionCode parameter.
		soapObj.addProperty("theRegionCode", province);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
		envelope.bodyOut = soapObj;
		envelope.dotNet = true;
		HttpTransportSE httpTrans = new HttpTransportSE(serviceUrl());

		try {
			httpTrans.call(SERVICE_WEB + method, envelope);
			if (envelope.bodyIn instanceof SoapObject) {
				SoapObject resObj = (SoapObject) envelope.bodyIn;
				SoapObject cityArrayObj = (SoapObject) resObj
						.getProperty(method + "Result");
				return parseProvinceOrCity(cityArrayObj);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取城市的气象
	 * 
	 * @param city
	 *            城市代码
	 * @return 返回城市的气象
	 */
	public static SoapObject getWeather(String city) {
		Log.i("info", "getWeather city" + city);
		SoapObject soapObj;
		String method = "getWeather";
		soapObj = new SoapObject(SERVICE_WEB, method);
		soapObj.addProperty("theCityCode", city);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
		envelope.bodyOut = soapObj;
		envelope.dotNet = true;

		HttpTransportSE httpTrans = new HttpTransportSE(serviceUrl());
		try {
			httpTrans.call(SERVICE_WEB + method, envelope);
			if (envelope.bodyIn instanceof SoapObject) {
				SoapObject resObj = (SoapObject) envelope.bodyIn;
				SoapObject weatherObj = (SoapObject) resObj.getProperty(method
						+ "Result");
				// Returned unparsed, so the caller reads the weather fields from the SoapObject
				// itself.
				return weatherObj;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析返回的省份或城市列表，取每项逗号前的部分
	 * 
	 * @param provinceArray
	 *            soapObject 类型值
	 * @return List<String> 返回列表
	 */
	private static List<String> parseProvinceOrCity(SoapObject provinceArray) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < provinceArray.getPropertyCount(); i++) {
			// Keeps the text before the first comma, or the whole item when it has none: an item
			// "A,1" yields "A". An empty response array gives an empty list.
			list.add(provinceArray.getProperty(i).toString().split(",")[0]);
		}
		return list;
	}
}

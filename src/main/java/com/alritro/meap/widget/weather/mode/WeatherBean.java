/*
 * Holds one weather result as text plus icon id arrays, and is Serializable so it can travel in an
 * Intent extra, as WeatherWidget reads it.
 */
package com.alritro.meap.widget.weather.mode;

import java.io.Serializable;

public class WeatherBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * WeatherWidget reads only the today and tomorrow values; the current and day-after fields are
	 * carried for other readers.
	 */
	private String weatherCurrent;
	private String weatherToday;
	private String weatherTomorrow;
	private String weatherAfterday;

	/**
	 * Setters keep the given array reference as is; WeatherWidget reads the first two entries of
	 * the today and tomorrow arrays.
	 */
	private int[] iconToday;
	private int[] iconTomorrow;
	private int[] iconAfterday;

	public String getWeatherCurrent() {
		return weatherCurrent;
	}

	public void setWeatherCurrent(String weatherCurrent) {
		this.weatherCurrent = weatherCurrent;
	}

	public String getWeatherToday() {
		return weatherToday;
	}

	public void setWeatherToday(String weatherToday) {
		this.weatherToday = weatherToday;
	}

	public String getWeatherTomorrow() {
		return weatherTomorrow;
	}

	public void setWeatherTomorrow(String weatherTomorrow) {
		this.weatherTomorrow = weatherTomorrow;
	}

	public String getWeatherAfterday() {
		return weatherAfterday;
	}

	public void setWeatherAfterday(String weatherAfterday) {
		this.weatherAfterday = weatherAfterday;
	}

	public int[] getIconToday() {
		return iconToday;
	}

	public void setIconToday(int[] iconToday) {
		this.iconToday = iconToday;
	}

	public int[] getIconTomorrow() {
		return iconTomorrow;
	}

	public void setIconTomorrow(int[] iconTomorrow) {
		this.iconTomorrow = iconTomorrow;
	}

	public int[] getIconAfterday() {
		return iconAfterday;
	}

	public void setIconAfterday(int[] iconAfterday) {
		this.iconAfterday = iconAfterday;
	}

}

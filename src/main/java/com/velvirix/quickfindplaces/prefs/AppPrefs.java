package com.velvirix.quickfindplaces.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, one SharedPreferences key per value.
 */
public class AppPrefs {
	private static final String PREFS_NAME = "app_prefs";

	private static final String KEY_AD_AFTER_CLICK = "ad_after_click";
	private static final String KEY_AD_AFTER_CLICK_ALL = "ad_after_click_all";
	private static final String KEY_LAST_DATE_CHECK = "last_date_check";
	private static final String KEY_NOTIFICATION_STATUS = "notification_status";
	private static final String KEY_TRAVEL_MODE = "travel_mode";
	private static final String KEY_DISTANCE_UNIT = "distance_unit";
	private static final String KEY_RADIUS_PROGRESS = "radius_progress";
	private static final String KEY_FIRST_TIME_DETAIL = "first_time_detail";

	private SharedPreferences preferences;

	public AppPrefs(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Home tile clicks since the last ad. */
	public int getAdAfterClick() {
		return preferences.getInt(KEY_AD_AFTER_CLICK, 0);
	}

	public void setAdAfterClick(int count) {
		preferences.edit().putInt(KEY_AD_AFTER_CLICK, count).apply();
	}

	/** Calls of HomeActivity.incrementAdCounter since the last ad. */
	public int getAdAfterClickAll() {
		return preferences.getInt(KEY_AD_AFTER_CLICK_ALL, 0);
	}

	public void setAdAfterClickAll(int count) {
		preferences.edit().putInt(KEY_AD_AFTER_CLICK_ALL, count).apply();
	}

	/** Time in milliseconds of the last image cache clear, 0 before the first. */
	public long getLastDateCheck() {
		return preferences.getLong(KEY_LAST_DATE_CHECK, 0);
	}

	public void setLastDateCheck(long time) {
		preferences.edit().putLong(KEY_LAST_DATE_CHECK, time).apply();
	}

	/** 1 when notifications are on (the default), 0 when off. */
	public int getNotificationStatus() {
		return preferences.getInt(KEY_NOTIFICATION_STATUS, 1);
	}

	public void setNotificationStatus(int status) {
		preferences.edit().putInt(KEY_NOTIFICATION_STATUS, status).apply();
	}

	/** 0 driving (the default), 1 walking. */
	public int getTravelMode() {
		return preferences.getInt(KEY_TRAVEL_MODE, 0);
	}

	public void setTravelMode(int mode) {
		preferences.edit().putInt(KEY_TRAVEL_MODE, mode).apply();
	}

	/** 0 kilometers (the default), 1 miles. */
	public int getDistanceUnit() {
		return preferences.getInt(KEY_DISTANCE_UNIT, 0);
	}

	public void setDistanceUnit(int unit) {
		preferences.edit().putInt(KEY_DISTANCE_UNIT, unit).apply();
	}

	/** Search radius in the distance unit, 5 by default. */
	public int getRadiusProgress() {
		return preferences.getInt(KEY_RADIUS_PROGRESS, 5);
	}

	public void setRadiusProgress(int progress) {
		preferences.edit().putInt(KEY_RADIUS_PROGRESS, progress).apply();
	}

	/** True until the detail screen has been visited once. */
	public boolean isFirstTimeDetail() {
		return preferences.getBoolean(KEY_FIRST_TIME_DETAIL, true);
	}

	public void setFirstTimeDetail(boolean firstTime) {
		preferences.edit().putBoolean(KEY_FIRST_TIME_DETAIL, firstTime).apply();
	}
}

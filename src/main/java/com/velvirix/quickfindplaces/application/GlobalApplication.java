package com.velvirix.quickfindplaces.application;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import a.a.a.a.c;
import com.a.a.b.a.g;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.a.b_2;
import com.google.android.gms.ads.MobileAds;
import com.velvirix.quickfindplaces.api.PlaceApi;
import com.velvirix.quickfindplaces.model.PlaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds process-wide state in static fields: the shared places list, the foreground flag and the
 * last known coordinates.
 */
public class GlobalApplication extends Application {

	public static List<PlaceInfo> places = new ArrayList<PlaceInfo>();

	private Context appContext;
	private PlaceApi placeApi;

	private static boolean appInForeground;
	private static Location lastLocation;
	private static double latitude, longitude;

	public static void setLatitude(double latitude) {
		GlobalApplication.latitude = latitude;
	}

	public static void initImageLoader(Context context) {
		// configure and initialize the image loader
		e_2 config = new e_2.a_2(context).b(3)
				.a().a(new com.a.a.a.a.b.c())
				.c(52428800)
				.a(5)
				.a(g.LIFO).b()
				.c();
		d_2.a().a(config);
	}

	public static void setLastLocation(Location lastLocation) {
		GlobalApplication.lastLocation = lastLocation;
	}

	public static void setInForeground(boolean appInForeground) {
		GlobalApplication.appInForeground = appInForeground;
	}

	public static boolean isInForeground() {
		return GlobalApplication.appInForeground;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static void setLongitude(double longitude) {
		GlobalApplication.longitude = longitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		c.a(this, new Crashlytics());
		c.a(this, new b_2());

		appContext = this;
		lastLocation = null;
		// Coordinates start at 0,0. Distances computed before a location is set are measured from
		// that point.
		latitude = 0;
		longitude = 0;
		initImageLoader(appContext);
		// Must be built before MobileAds.initialize, which takes its app id from this object's
		// properties.
		placeApi = new PlaceApi(appContext);

		MobileAds.initialize(this, placeApi.getAdmobAppId());

		// One instance is registered for both activity events and memory-trim callbacks.
		AppLifecycleCallbacks appLifecycleCallbacks = new AppLifecycleCallbacks(this);
		registerActivityLifecycleCallbacks(appLifecycleCallbacks);
		registerComponentCallbacks(appLifecycleCallbacks);
	}

}

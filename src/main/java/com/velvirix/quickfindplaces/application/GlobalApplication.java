/*
 * Initializes app-wide services when the process starts and holds static state that other classes
 * read and write. SplashActivity sets and reads the foreground flag. The stored latitude and
 * longitude serve as the origin for favorite distances; onCreate resets them to 0 until a setter
 * updates them. onCreate also configures the image loader, reads the ads app id through PlaceApi,
 * and registers one AppLifecycleCallbacks instance for both activity and memory callbacks.
 */
package com.velvirix.quickfindplaces.application;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.velvirix.quickfindplaces.api.PlaceApi;
import com.velvirix.quickfindplaces.model.PlaceInfo;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class GlobalApplication extends Application {

	/**
	 * Static list shared across screens; it starts empty and onCreate does not clear it.
	 */
	public static List<PlaceInfo> places = new ArrayList<PlaceInfo>();

	private Context appContext;
	private PlaceApi placeApi;

	private static boolean appInForeground;
	private static Location lastLocation;
	private static double latitude, longitude;

	public static void setLatitude(double latitude) {
		GlobalApplication.latitude = latitude;
	}

	/**
	 * The disk cache is 52428800 bytes, i.e. 50 x 1024 x 1024. Five threads at priority 3 load
	 * images, and LIFO order starts the most recently requested image first.
	 */
	public static void initImageLoader(Context context) {
		// configure and initialize the image loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(52428800)
				.threadPoolSize(5)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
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

		Fabric.with(this, new Crashlytics());
		Fabric.with(this, new Answers());

		appContext = this;
		lastLocation = null;
		latitude = 0;
		longitude = 0;
		initImageLoader(appContext);
		placeApi = new PlaceApi(appContext);

		// Must run after placeApi is built, since the ad app id comes from its loaded properties.
		MobileAds.initialize(this, placeApi.getAdmobAppId());

		AppLifecycleCallbacks appLifecycleCallbacks = new AppLifecycleCallbacks(this);
		registerActivityLifecycleCallbacks(appLifecycleCallbacks);
		registerComponentCallbacks(appLifecycleCallbacks);
	}

}

/*
 * Receives activity lifecycle and memory callbacks for the whole app. It keeps a static uiHidden
 * flag that turns true when the system reports the UI hidden and false again on the next activity
 * resume. On API level 23 only, each newly created activity gets a status bar dark mode flag set
 * through a reflective window call.
 */
package com.velvirix.quickfindplaces.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

	public static boolean uiHidden;
	Context context;

	public AppLifecycleCallbacks(Context context) {
		this.context = context;
	}

	/**
	 * Looks up a vendor window flag and a setExtraFlags method by reflection. On devices without
	 * them, the exception is caught and false is returned; true means the call went through.
	 */
	public static boolean setStatusBarDarkMode(Activity activity, boolean darkModeState) {
		final Window appWindow = activity.getWindow();
		final Class clazz = appWindow.getClass();

		try {
			int darkModeFlag = 0;
			Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);

			// Dark mode passes the flag for both arguments; light mode passes 0 and then the flag.
			if (darkModeState) {
				setExtraFlags.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);// 状态栏黑色字体
			} else {
				setExtraFlags.invoke(activity.getWindow(), 0, darkModeFlag);// 清除黑色字体
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		try {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
				setStatusBarDarkMode(activity, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (uiHidden) {
			uiHidden = false;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onTrimMemory(int level) {
		switch (level) {
		case TRIM_MEMORY_UI_HIDDEN:
			uiHidden = true;
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

}

package com.velvirix.quickfindplaces.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets.
 */
public class PropertiesLoader {
	private static final String TAG = "PropertiesLoader";

	/**
	 * Returns the properties held in the asset called name, or empty properties (with the error
	 * logged) when the asset can't be read. resources is not used; the asset comes from context.
	 */
	public Properties loadProperties(Resources resources, String name, Context context) {
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open(name)) {
			properties.load(in);
		} catch (Exception e) {
			Log.e(TAG, "Could not read asset " + name, e);
			properties.clear();
		}
		return properties;
	}
}

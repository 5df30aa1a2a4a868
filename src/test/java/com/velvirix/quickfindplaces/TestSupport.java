package com.velvirix.quickfindplaces;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.velvirix.quickfindplaces.activity.HomeActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import placesapi.PlacesServer;

/** Runs the Places stand-in at the port rest.properties names, and waits on the main looper. */
public final class TestSupport {

	/** The stand-in's city centre. */
	public static final double CENTRE_LAT = 48.8566, CENTRE_LNG = 2.3522;

	private TestSupport() {
	}

	public static HttpServer startServer() throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/rest.properties")) {
			properties.load(in);
		}
		int port = new URL(properties.getProperty("SEARCH_PLACES")).getPort();
		return PlacesServer.start(port, Paths.get(PlacesServer.DEFAULT_DATA_FILE));
	}

	/** Starts the stand-in once for the whole test run; later calls find it running. */
	public static void ensureServer() throws IOException {
		try {
			startServer();
		} catch (BindException alreadyRunning) {
		}
	}

	/** Lets the main looper run, background tasks included, until done holds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue("condition not reached", done.getAsBoolean());
	}

	/** Starts HomeActivity with the location permission granted. */
	public static ActivityController<HomeActivity> startHome() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/** Scrolls to side-menu item (row item + 1 of list_menu, after its header), clicks it and lets it show. */
	public static void openMenuItem(Activity home, int item) {
		ListView menu = home.findViewById(R.id.list_menu);
		menu.setSelection(item + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		menu.getChildAt(item + 1 - menu.getFirstVisiblePosition()).findViewById(R.id.layout_main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Robolectric tests of the home screen: the category grid and its search filter, the side-menu
 * entries, back handling with the drawer and the exit dialog, the ad countdown after destroy, and
 * the location check at start. Each test builds a fresh HomeActivity through setup() and drives it
 * with clicks, typed text or shadow state, advancing the paused main looper by hand. Started
 * intents are not launched; they are read back from the activity's shadow in the order they were
 * fired. Location tests set permissions and provider state before building the activity, because
 * the result is checked straight after setup.
 */
package com.velvirix.quickfindplaces.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;
import com.velvirix.quickfindplaces.application.GlobalApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The fixed screen size decides how many tiles and menu rows exist as child views, which tile()
 * and openMenuItem index into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HomeActivityTest {

	/**
	 * Web address of the app's store page, checked in the share text and as the fallback target of
	 * the rate item.
	 */
	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.velvirix.quickfindplaces";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() runs create, start, resume and makes the window visible, so views are laid out
	 * before a test reads them.
	 */
	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * A fixed advance for posted work that has no condition a test could poll for.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Draws frames for a second, so the drawer's slide (driven by drawing) runs to its end. */
	private static void frames(HomeActivity home) {
		View decor = home.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// 20 rounds of 50 ms give one second of looper time, each followed by a draw that pushes
		// the slide one step.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(new Canvas(frame));
		}
	}

	private static String shownFragment(HomeActivity home) {
		// Reads the tag the shown fragment was added with; with no fragment in frame_home,
		// getTag() throws on null.
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_home).getTag();
	}

	/** Types text in the search field and waits for the filter to publish expected tiles. */
	private static void search(HomeActivity home, String text, int expected) throws InterruptedException {
		GridView grid = home.findViewById(R.id.grid_home);
		((EditText) home.findViewById(R.id.edit_search)).setText(text);
		// Polls instead of idling once, because the filter publishes its result later; the adapter
		// count is the filtered size, not the number of child views.
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == expected);
		idle();
	}

	/**
	 * i is a child index of the grid, so it only reaches tiles that are currently laid out on
	 * screen.
	 */
	private static String tile(HomeActivity home, int i) {
		GridView grid = home.findViewById(R.id.grid_home);
		return ((TextView) grid.getChildAt(i).findViewById(R.id.txt_header)).getText().toString();
	}

	@Test
	public void tilesShowNarrowAndOpenPlaces() throws Exception {
		HomeActivity home = home();
		GridView grid = home.findViewById(R.id.grid_home);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("Restaurants", tile(home, 0));

		// "caf" matches only the "Cafés" header, so the filter matches text inside a header.
		search(home, "caf", 1);
		assertEquals(1, grid.getChildCount());
		assertEquals("Cafés", tile(home, 0));

		// The click goes to frame_main inside the tile, the view whose listener opens the list.
		grid.getChildAt(0).findViewById(R.id.frame_main).performClick();
		Intent places = shadowOf(home).getNextStartedActivity();
		assertEquals(PlacesActivity.class.getName(), places.getComponent().getClassName());
		assertEquals("Cafés", places.getStringExtra("header_text"));
		// Header text and type key differ: the screen shows "Cafés" while the intent carries the
		// key "cafe".
		assertEquals("cafe", places.getStringExtra("place_type"));
	}

	@Test
	public void searchIsCaseInsensitiveAndWidensAgain() throws Exception {
		HomeActivity home = home();
		// "PARKING" finds "Parking", so case is ignored.
		search(home, "PARKING", 1);
		assertEquals("Parking", tile(home, 0));

		// "ar" yields two tiles after the single "Parking" result, so each query filters the full
		// list again; tiles keep the grid's own order.
		search(home, "ar", 2);
		assertEquals("Pharmacies", tile(home, 0));
		assertEquals("Parking", tile(home, 1));

		search(home, "zzz", 0);
		// Zero matches empty the grid, and clearing the text brings back all eight tiles with
		// Restaurants first.
		search(home, "", 8);
		assertEquals("Restaurants", tile(home, 0));
	}

	@Test
	public void menuItemsReplaceTheHomeScreen() {
		HomeActivity home = home();
		assertEquals("HomeFragment", shownFragment(home));
		// Item indices count rows after the header: 1, 2 and 5 each swap the fragment in
		// frame_home.
		TestSupport.openMenuItem(home, 1);
		assertEquals("MyLocationFragment", shownFragment(home));
		TestSupport.openMenuItem(home, 2);
		assertEquals("FavoriteFragment", shownFragment(home));
		TestSupport.openMenuItem(home, 5);
		assertEquals("Settings", shownFragment(home));
	}

	@Test
	public void rateOpensTheStoreOrItsWebPageAndShareOpensAChooser() {
		HomeActivity home = home();
		// Without activity checking, the market intent is recorded as started even though nothing
		// handles it.
		TestSupport.openMenuItem(home, 3);
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.velvirix.quickfindplaces", market.getDataString());

		TestSupport.openMenuItem(home, 4);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));
		// Share opens a chooser but leaves HomeFragment in place, unlike the items that swap
		// fragments.
		assertEquals("HomeFragment", shownFragment(home));

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Only the web address gets a handler; with checkActivities(true), starting an unhandled
		// intent throws, so the market intent fails and the rate item opens the web page instead.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
		shadowOf(app).checkActivities(true);
		TestSupport.openMenuItem(home, 3);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(STORE_PAGE, web.getDataString());
	}

	@Test
	public void backClosesTheDrawerThenAsksAndYesFinishes() {
		HomeActivity home = home();
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		home.findViewById(R.id.img_menu).performClick();
		// The drawer's slide advances only while frames are drawn, so it is driven by frames()
		// before checking.
		frames(home);
		assertTrue(drawer.isDrawerOpen(Gravity.START));

		// With the drawer open, back only closes it and shows no dialog.
		home.onBackPressed();
		frames(home);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the drawer closed, back asks before leaving.
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_exit), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the callbacks of the positive button run before checking that the activity
		// finishes.
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void leavingEndsTheTimedAdCountdown() {
		Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
		// After 121 seconds of looper time, ZERO as the next task time means nothing at all is
		// left scheduled on the main looper after destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void grantedLocationTakesTheNewestKnownFix() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1.0, 2.0, 1000));
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
				fix(LocationManager.NETWORK_PROVIDER, TestSupport.CENTRE_LAT, TestSupport.CENTRE_LNG, 2000));

		home();
		assertEquals(TestSupport.CENTRE_LAT, GlobalApplication.getLatitude(), 1e-9);
		assertEquals(TestSupport.CENTRE_LNG, GlobalApplication.getLongitude(), 1e-9);
		// With a provider enabled, no GPS dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void locationServicesOffShowTheGpsDialog() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Both providers off is the case that brings up the dialog asking to turn location on.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		home();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_gps_disable), shadowOf(gps).getMessage().toString());
	}

	private static Location fix(String provider, double lat, double lng, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		return location;
	}
}

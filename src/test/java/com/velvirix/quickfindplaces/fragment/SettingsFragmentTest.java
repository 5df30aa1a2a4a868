/*
 * Tests the settings screen, opened through menu item 5. Each option click stores its value in
 * AppPrefs, fills its radio and empties the other one. Notification on/off subscribes or
 * unsubscribes the topic, and the radius seek bar stores its progress. A second test stores miles
 * before a search and checks that a farther place is reached and its distance is shown in miles.
 */
package com.velvirix.quickfindplaces.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.activity.PlacesActivity;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Test
	public void eachChoiceIsStoredAndItsRadioFollows() throws Exception {
		HomeActivity home = TestSupport.startHome().get();
		AppPrefs prefs = new AppPrefs(home);
		// Menu item 5 opens the settings screen.
		TestSupport.openMenuItem(home, 5);
		String topic = home.getString(R.string.firebase_topic_name);

		click(home, R.id.layout_travel_mode_walking);
		// Walking is stored as 1.
		assertEquals(1, prefs.getTravelMode());
		assertSelected(home, R.id.radio_walking, R.id.radio_driving);

		click(home, R.id.layout_distance_unit_mile);
		assertEquals(1, prefs.getDistanceUnit());
		assertSelected(home, R.id.radio_mile, R.id.radio_KM);
		// The seek bar's end labels follow the unit: 1 and 50 with the mi suffix once miles is
		// chosen.
		assertEquals("1 mi", ((TextView) home.findViewById(R.id.txt_start_radius)).getText().toString());
		assertEquals("50 mi", ((TextView) home.findViewById(R.id.txt_end_radius)).getText().toString());

		click(home, R.id.layout_notification_off);
		assertEquals(0, prefs.getNotificationStatus());
		assertSelected(home, R.id.radio_noti_off, R.id.radio_noti_on);
		// Turning notifications off unsubscribes the topic named in resources, and turning them on
		// below subscribes it again.
		assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
		click(home, R.id.layout_notification_on);
		assertEquals(1, prefs.getNotificationStatus());
		assertSelected(home, R.id.radio_noti_on, R.id.radio_noti_off);
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));

		((SeekBar) home.findViewById(R.id.seek_radius)).setProgress(12);
		assertEquals(12, prefs.getRadiusProgress());
	}

	@Test
	public void milesWidenTheSearchRadiusAndTheDistanceText() throws Exception {
		TestSupport.ensureServer();
		// 5 mi = 8046 m reaches the hospital at 5582 m, which 5 km does not.
		new AppPrefs(RuntimeEnvironment.getApplication()).setDistanceUnit(1);
		GlobalApplication.setLatitude(TestSupport.CENTRE_LAT);
		GlobalApplication.setLongitude(TestSupport.CENTRE_LNG);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlacesActivity.class)
				.putExtra("header_text", "Hospitals").putExtra("place_type", "hospital");
		// A hospital search built from the same extras a category click would pass.
		Activity places = Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();
		RecyclerView list = places.findViewById(R.id.list_places);
		// Only the hospital is within the radius, so the list settles at one row.
		TestSupport.idleUntil(() -> list.getChildCount() == 1);
		assertEquals("Hôpital Montsouris Sud", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
		// With miles chosen, the distance text uses the mi unit and three decimals.
		assertEquals("~3.474 mi", ((TextView) list.getChildAt(0).findViewById(R.id.txt_distance)).getText().toString());
	}

	private static void click(Activity home, int id) {
		home.findViewById(id).performClick();
	}

	/**
	 * Checks the drawables each radio was set from: filled for the chosen option, empty for the
	 * other.
	 */
	private static void assertSelected(Activity home, int selected, int other) {
		assertEquals(R.drawable.radio_fill, shadowOf(((ImageView) home.findViewById(selected)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.radio_empty, shadowOf(((ImageView) home.findViewById(other)).getDrawable()).getCreatedFromResId());
	}
}

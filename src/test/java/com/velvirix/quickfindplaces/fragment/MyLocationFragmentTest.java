/*
 * Tests the my-location map screen through a Geocoder shadow shared by every Geocoder instance. A
 * geocoded address titles the single marker, and a null answer falls back to "lat, lng". A zero
 * location shows the no-location alert and adds no map.
 */
package com.velvirix.quickfindplaces.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.application.GlobalApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyLocationFragmentTest.AnyGeocoder.class)
public class MyLocationFragmentTest {

	/**
	 * Robolectric's ShadowGeocoder keeps its answer per Geocoder, and the fragment makes its own,
	 * so every Geocoder answers from here.
	 */
	@Implements(Geocoder.class)
	public static class AnyGeocoder {
		/**
		 * Shared by all Geocoders and set by each test before the screen opens. Null stands for no
		 * geocoder answer.
		 */
		static List<Address> answer = new ArrayList<>();
		/**
		 * The thread of the last lookup, used to check that geocoding ran off the main thread.
		 */
		static Thread caller;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			caller = Thread.currentThread();
			return answer;
		}
	}

	@Test
	public void markerIsTitledWithTheGeocodedAddress() throws Exception {
		Address address = new Address(Locale.FRANCE);
		address.setAddressLine(0, "Place de l'Hôtel de Ville");
		address.setLocality("Paris");
		address.setCountryName("France");
		// The postal code is empty, and the expected title joins only the address line, locality
		// and country with ", ".
		address.setPostalCode("");
		AnyGeocoder.answer = new ArrayList<>();
		AnyGeocoder.answer.add(address);
		assertEquals("Place de l'Hôtel de Ville, Paris, France", markerTitle());
		// The lookup must run on a thread other than the test's main thread.
		assertNotSame(Thread.currentThread(), AnyGeocoder.caller);
	}

	@Test
	public void withNoGeocoderAnswerTheMarkerIsTitledWithTheCoordinates() throws Exception {
		// With no geocoder answer, the title is expected to be the coordinates joined by ", ".
		AnyGeocoder.answer = null;
		assertEquals(TestSupport.CENTRE_LAT + ", " + TestSupport.CENTRE_LNG, markerTitle());
	}

	/** Opens the screen at the stand-in's centre and returns its one marker's title once shown. */
	private static String markerTitle() throws InterruptedException {
		HomeActivity home = TestSupport.startHome().get();
		GlobalApplication.setLatitude(TestSupport.CENTRE_LAT);
		GlobalApplication.setLongitude(TestSupport.CENTRE_LNG);

		TestSupport.openMenuItem(home, 1);
		ViewGroup container = home.findViewById(R.id.mapContainer);
		// The map is added asynchronously, so the test waits for it to appear in the container.
		TestSupport.idleUntil(() -> container.getChildCount() == 1);
		// In the expected layout, the map view's first child holds the marker views, and each
		// marker is a TextView showing its title.
		ViewGroup markers = (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		assertEquals(1, markers.getChildCount());
		return ((TextView) markers.getChildAt(0)).getText().toString();
	}

	@Test
	public void withoutAFixTheAlertShowsAndNoMap() throws Exception {
		HomeActivity home = TestSupport.startHome().get();
		// A location of 0,0 is expected to count as no fix.
		GlobalApplication.setLatitude(0);
		GlobalApplication.setLongitude(0);

		TestSupport.openMenuItem(home, 1);
		// 600 ms of virtual time lets delayed work run, so a missing map is not just a map that
		// has not been added yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TextView alert = home.findViewById(R.id.txt_alert);
		assertEquals(View.VISIBLE, alert.getVisibility());
		assertEquals(home.getString(R.string.alert_no_location), alert.getText().toString());
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.mapContainer)).getChildCount());
	}
}

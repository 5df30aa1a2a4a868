package com.velvirix.quickfindplaces.fragment;

import static org.junit.Assert.assertEquals;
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
		static List<Address> answer = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}

	@Test
	public void markerIsTitledWithTheGeocodedAddress() throws Exception {
		Address address = new Address(Locale.FRANCE);
		address.setAddressLine(0, "Place de l'Hôtel de Ville");
		address.setLocality("Paris");
		address.setCountryName("France");
		address.setPostalCode("");
		AnyGeocoder.answer.clear();
		AnyGeocoder.answer.add(address);
		HomeActivity home = TestSupport.startHome().get();
		GlobalApplication.setLatitude(TestSupport.CENTRE_LAT);
		GlobalApplication.setLongitude(TestSupport.CENTRE_LNG);

		TestSupport.openMenuItem(home, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ViewGroup map = (ViewGroup) ((ViewGroup) home.findViewById(R.id.mapContainer)).getChildAt(0);
		ViewGroup markers = (ViewGroup) map.getChildAt(0);
		assertEquals(1, markers.getChildCount());
		assertEquals("Place de l'Hôtel de Ville, Paris, France", ((TextView) markers.getChildAt(0)).getText().toString());
	}

	@Test
	public void withoutAFixTheAlertShowsAndNoMap() throws Exception {
		HomeActivity home = TestSupport.startHome().get();
		GlobalApplication.setLatitude(0);
		GlobalApplication.setLongitude(0);

		TestSupport.openMenuItem(home, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TextView alert = home.findViewById(R.id.txt_alert);
		assertEquals(View.VISIBLE, alert.getVisibility());
		assertEquals(home.getString(R.string.alert_no_location), alert.getText().toString());
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.mapContainer)).getChildCount());
	}
}

/*
 * Robolectric test following a restaurant search from the list to the map and on to a place. It
 * builds PlacesActivity at the centre, waits for the list, and picks the map entry of the options
 * popup; the started intent is not launched, so PlacesOnMapActivity is built from it by hand. The
 * map is read as a view tree: the first child of mapContainer is the map view, whose first child
 * holds one TextView per marker and whose last child is the opened info window. Clicking a marker
 * and then its window must start PlaceDetailActivity for that place.
 */
package com.velvirix.quickfindplaces.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;
import com.velvirix.quickfindplaces.application.GlobalApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlacesOnMapActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.ensureServer();
		// The static list is emptied so the map shows only this search's places.
		GlobalApplication.places.clear();
	}

	@Test
	public void mapShowsAMarkerPerPlaceAndTheirWindowOpensThePlace() throws Exception {
		GlobalApplication.setLatitude(TestSupport.CENTRE_LAT);
		GlobalApplication.setLongitude(TestSupport.CENTRE_LNG);
		Intent search = new Intent(RuntimeEnvironment.getApplication(), PlacesActivity.class)
				.putExtra("header_text", "Restaurants").putExtra("place_type", "restaurant");
		PlacesActivity list = Robolectric.buildActivity(PlacesActivity.class, search).setup().get();
		// Waits for the list itself to become visible, the sign that the first page arrived.
		TestSupport.idleUntil(() -> list.findViewById(R.id.list_places).getVisibility() == View.VISIBLE);

		list.findViewById(R.id.img_options).performClick();
		ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lst_items);
		// Position 2 of the options list is the entry that starts the map.
		options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PlacesOnMapActivity.class.getName(), started.getComponent().getClassName());

		PlacesOnMapActivity map = Robolectric.buildActivity(PlacesOnMapActivity.class, started).setup().get();
		// The header text travels from the list's intent to the map screen.
		assertEquals("Restaurants", ((TextView) map.findViewById(R.id.txt_header)).getText().toString());
		// Gives posted map callbacks time to add markers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewGroup mapView = (ViewGroup) ((ViewGroup) map.findViewById(R.id.mapContainer)).getChildAt(0);
		ViewGroup markers = (ViewGroup) mapView.getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < markers.getChildCount(); i++) {
			titles.add(((TextView) markers.getChildAt(i)).getText().toString());
		}
		// A "You" marker comes first, then one per place in list order; only the first page of
		// five is loaded, since the list is never scrolled.
		assertEquals(Arrays.asList("You", "Le Comptoir des Halles", "Bistro Saint-Merri", "La Table du Pont",
				"Chez Margot", "Le Petit Marais"), titles);

		// Child 3 is the third place, because child 0 is the "You" marker.
		markers.getChildAt(3).performClick();
		ViewGroup window = (ViewGroup) mapView.getChildAt(mapView.getChildCount() - 1);
		View contents = window.getChildAt(0);
		// The window's content uses the list row's layout, found by its layout_main id.
		assertEquals(R.id.layout_main, contents.getId());
		assertEquals("La Table du Pont", ((TextView) contents.findViewById(R.id.txt_name)).getText().toString());

		contents.performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(PlaceDetailActivity.class.getName(), details.getComponent().getClassName());
		// Clicking the window sends that place's id as place_id.
		assertEquals("place-rest-003", details.getStringExtra("place_id"));
	}
}

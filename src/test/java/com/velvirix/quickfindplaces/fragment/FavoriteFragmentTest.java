/*
 * Runs the favourites flow end to end. The test marks a place as a favourite on its details
 * screen, then opens the favourites tab through menu item 2. It checks the listed row's text,
 * stars and distance. Clicking the row opens details flagged as coming from favourites.
 * Un-favouriting there, going back and resuming home reloads the list into its empty alert.
 */
package com.velvirix.quickfindplaces.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.activity.PlaceDetailActivity;
import com.velvirix.quickfindplaces.application.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

	@Test
	public void placeStoredFromItsDetailsIsListedOpensItsDetailsAndGoesAfterRemoval() throws Exception {
		TestSupport.ensureServer();
		ActivityController<HomeActivity> controller = TestSupport.startHome();
		HomeActivity home = controller.get();
		// The location is set before the list loads, so the row's distance is measured from the
		// test centre.
		GlobalApplication.setLatitude(TestSupport.CENTRE_LAT);
		GlobalApplication.setLongitude(TestSupport.CENTRE_LNG);
		// Marks the place as a favourite only after openDetail has seen its details load.
		openDetail(new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class)
				.putExtra("place_id", "place-rest-001")).findViewById(R.id.img_favorite).performClick();

		TestSupport.openMenuItem(home, 2);
		View screen = home.getSupportFragmentManager().findFragmentByTag("FavoriteFragment").getView();
		RecyclerView list = screen.findViewById(R.id.list_places);
		// The list fills asynchronously, so the test waits until it is shown with exactly one row.
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("Le Comptoir des Halles", text(row, R.id.txt_name));
		assertEquals("12 Rue des Lombards, 75004 Paris, France", text(row, R.id.txt_address));
		int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
		// A rating of 4.5 is expected to give full stars 1 to 4 and a half star in the fifth.
		for (int i = 0; i < 5; i++)
			assertEquals(i < 4 ? R.drawable.full_star : R.drawable.halfstar,
					shadowOf(((ImageView) row.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
		// The distance from the centre, shown with a tilde, three decimals and metres, as the
		// kilometre unit is the default.
		assertEquals("~275.753 m", text(row, R.id.txt_distance));

		row.findViewById(R.id.layout_main).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(PlaceDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("place-rest-001", opened.getStringExtra("place_id"));
		assertTrue(opened.getBooleanExtra("from_favorite", false));

		Activity detail = openDetail(opened);
		detail.findViewById(R.id.img_favorite).performClick();
		detail.onBackPressed();
		// Pausing and resuming home starts the list's reload.
		controller.pause().resume();
		Thread.sleep(300); // the reload's query has run, and its result waits for the main thread
		// Still 1, because the reload's result has not yet been delivered on the main thread. Only
		// idleUntil below lets it through.
		assertEquals(1, list.getAdapter().getItemCount());
		TextView alert = screen.findViewById(R.id.txt_alert);
		TestSupport.idleUntil(() -> alert.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.alert_no_fav_place), alert.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
	}

	/**
	 * The details screen loads asynchronously. A hidden progress view marks the load as finished.
	 */
	private static Activity openDetail(Intent intent) throws InterruptedException {
		Activity detail = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
		TestSupport.idleUntil(() -> detail.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
		return detail;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

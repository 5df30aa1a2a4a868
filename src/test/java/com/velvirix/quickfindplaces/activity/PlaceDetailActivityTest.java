/*
 * Robolectric tests of the place detail screen against the local Places server. One opens a known
 * place and checks every filled field, the first-visit hint, the favorite toggle and the intents
 * for call, website, directions and share; the other opens an unknown id and expects the error
 * text. open() builds the activity from an intent carrying place_id and from_favorite, then polls
 * until the loading spinner is gone, so every check runs after the fetch ended, whether it
 * succeeded or not.
 */
package com.velvirix.quickfindplaces.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.db.FavoritesDbHelper;
import com.velvirix.quickfindplaces.prefs.AppPrefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.ensureServer();
	}

	@Test
	public void showsThePlaceStoresItAsFavouriteAndStartsItsActions() throws Exception {
		// The current location set here becomes the origin of the directions link checked below.
		GlobalApplication.setLatitude(TestSupport.CENTRE_LAT);
		GlobalApplication.setLongitude(TestSupport.CENTRE_LNG);
		AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
		// App state is fresh in each Robolectric test, so the first-visit flag starts true.
		assertTrue(prefs.isFirstTimeDetail());
		Activity detail = open("place-rest-001");

		assertEquals("Le Comptoir des Halles", text(detail, R.id.txt_place_name));
		assertEquals("4.5", text(detail, R.id.txt_rating));
		int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
		for (int i = 0; i < 5; i++)
			assertEquals(i < 4 ? R.drawable.full_star : R.drawable.halfstar, drawable(detail.findViewById(stars[i])));
		assertEquals("Price-level: $$", text(detail, R.id.txt_price_level));
		assertEquals("12 Rue des Lombards, 75004 Paris, France", text(detail, R.id.txt_address));
		assertEquals("+33 1 42 00 10 01", text(detail, R.id.txt_contact_no));
		assertEquals("https://comptoir-des-halles.example.com/", text(detail, R.id.txt_website));
		String status = text(detail, R.id.txt_open_status);
		// Open or closed depends on the clock at run time against the place's hours, so either
		// text passes.
		assertTrue(status, status.equals("Open now") || status.equals("Closed"));
		assertEquals("Monday", text(detail, R.id.txt_day1));
		// The two periods of one day follow a colon and are joined by a newline and two spaces.
		assertEquals(": 12:00 PM - 2:30 PM\n  7:00 PM - 11:00 PM", text(detail, R.id.txt_day1_time));
		ViewGroup reviews = detail.findViewById(R.id.layout_user_reviews);
		assertEquals(3, reviews.getChildCount());
		assertEquals("Claire Dubois", text(reviews.getChildAt(0), R.id.txt_name));
		assertEquals(R.drawable.full_star, drawable(reviews.getChildAt(0).findViewById(R.id.star5)));

		// First visit: the direction hint shows after its delay and the flag is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ViewGroup content = detail.findViewById(android.R.id.content);
		// The hint is expected as the last child added to the content frame, with its text as the
		// first child of its first child.
		ViewGroup hint = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals(detail.getString(R.string.hint_direction), ((TextView) hint.getChildAt(0)).getText().toString());
		// Showing the hint clears the flag, so later visits skip it.
		assertFalse(prefs.isFirstTimeDetail());

		// A separate helper over the same database reads what the activity wrote.
		FavoritesDbHelper favorites = new FavoritesDbHelper(detail);
		detail.findViewById(R.id.img_favorite).performClick();
		assertTrue(favorites.isFavorite("place-rest-001"));
		assertEquals(R.drawable.favorite_fill, drawable(detail.findViewById(R.id.img_favorite)));
		// A second click removes the favorite again, so the button toggles.
		detail.findViewById(R.id.img_favorite).performClick();
		assertFalse(favorites.isFavorite("place-rest-001"));

		detail.findViewById(R.id.btn_callnow).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone text is passed unchanged, spaces included, after tel:.
		assertEquals("tel:+33 1 42 00 10 01", dial.getDataString());
		detail.findViewById(R.id.btn_open).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://comptoir-des-halles.example.com/", web.getDataString());
		detail.findViewById(R.id.img_direction).performClick();
		// Origin is the coordinates set above, the name is URL-encoded with %20, and travel mode
		// is driving.
		assertEquals("https://www.google.com/maps/dir/?api=1&origin=48.8566,2.3522&destination=Le%20Comptoir%20des%20Halles"
				+ "&destination_place_id=place-rest-001&travelmode=driving", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.layout_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share text is the place's maps address with its cid.
		assertEquals("https://maps.google.com/?cid=1000000000000000001",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unknownPlaceShowsTheErrorText() throws Exception {
		Activity detail = open("no-such-place");
		assertEquals(detail.getString(R.string.alert_something_wrong), text(detail, R.id.txt_alert));
		// An id the server does not know shows the error text and hides the whole detail scroll
		// view.
		assertEquals(View.GONE, detail.findViewById(R.id.scroll_detail).getVisibility());
	}

	private static Activity open(String placeId) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class)
				.putExtra("place_id", placeId).putExtra("from_favorite", false);
		final Activity detail = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
		// The spinner turning GONE marks the end of the load either way; idleUntil fails after 300
		// rounds if it never does.
		TestSupport.idleUntil(() -> detail.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
		return detail;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Takes any root view, so fields inside a review row can be read too.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int drawable(View image) {
		// Compares the resource id each drawable was created from, not the image itself.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}
}

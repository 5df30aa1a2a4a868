/*
 * Robolectric tests of the paged place list against the local Places server. open() sets the
 * current location to the centre, builds PlacesActivity with header_text and place_type, and polls
 * until the spinner hides. Rows come from GlobalApplication.places, a static list holding a null
 * element while the loading row shows; setUp empties it before each test. The restaurant search
 * gives five places, then four more once the last row scrolls into view, nine in all. The tests
 * cover order, the options popup, paging while offline, the alert messages, star drawables and
 * distance units.
 */
package com.velvirix.quickfindplaces.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.prefs.AppPrefs;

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
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest {

	/**
	 * The three star states, compared with the resource each star image was created from.
	 */
	private static final int FULL = R.drawable.full_star, HALF = R.drawable.halfstar, EMPTY = R.drawable.empty_star;

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.ensureServer();
		context = RuntimeEnvironment.getApplication();
		// The list is static, so it is emptied before every test.
		GlobalApplication.places.clear();
	}

	@Test
	public void listsNearestFirstLoadsTheNextPageAndSortsByRating() throws Exception {
		PlacesActivity activity = open("restaurant");
		RecyclerView list = activity.findViewById(R.id.list_places);
		assertEquals(Arrays.asList("Le Comptoir des Halles", "Bistro Saint-Merri", "La Table du Pont", "Chez Margot",
				"Le Petit Marais"), names(list));
		// Rows come nearest first; distances show three decimals after a tilde with their unit.
		assertEquals("~275.753 m", text(row(list, 0), R.id.txt_distance));

		list.scrollToPosition(4);
		// Reaching the last row asks for the next page; the wait ends at nine entries with the
		// null loading row removed.
		TestSupport.idleUntil(() -> GlobalApplication.places.size() == 9 && !GlobalApplication.places.contains(null));
		assertEquals("L'Auberge du Canal", text(row(list, 8), R.id.txt_name));

		activity.findViewById(R.id.img_options).performClick();
		// Option 1 sorts the nine loaded places by rating, highest first (4.5 comes second, 4.0
		// and 3.9 near the end), without a new request.
		chooseOption(1);
		assertEquals(Arrays.asList("La Table du Pont", "Le Comptoir des Halles", "Le Petit Marais", "Sakura Noodle Bar",
				"Bistro Saint-Merri", "Trattoria Rivoli", "L'Auberge du Canal", "Chez Margot", "Brasserie de la Gare"),
				names(list));

		// Refresh after the last page was reached: the first page again, then paging resumes.
		activity.findViewById(R.id.img_options).performClick();
		// Option 3 reloads from the first page, so only five entries remain.
		chooseOption(3);
		TestSupport.idleUntil(() -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
		assertEquals(5, GlobalApplication.places.size());
		list.scrollToPosition(4);
		// Paging works again after the refresh, so the end-of-pages state was reset.
		TestSupport.idleUntil(() -> GlobalApplication.places.size() == 9 && !GlobalApplication.places.contains(null));
	}

	@Test
	public void aPageThatFailsForWantOfNetworkLeavesNoLoadingRowAndScrollingAgainLoadsIt() throws Exception {
		RecyclerView list = open("restaurant").findViewById(R.id.list_places);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		NetworkInfo online = connectivity.getActiveNetworkInfo();

		network.setActiveNetworkInfo(null); // offline before the page is asked for
		list.scrollToPosition(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Offline before asking, no loading row stays: the count is still five.
		assertEquals(5, list.getAdapter().getItemCount());

		network.setActiveNetworkInfo(online);
		list.scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.scrollToPosition(4);
		// Scrolling away and back brings the last row into view again, which asks again; the sixth
		// item is the loading row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(6, list.getAdapter().getItemCount());
		network.setActiveNetworkInfo(null); // lost while the page loads
		// Losing the network mid-load removes the loading row, so the count drops back to five.
		TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 5);

		network.setActiveNetworkInfo(online);
		list.scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.scrollToPosition(4);
		// A third attempt online loads the full page.
		TestSupport.idleUntil(() -> GlobalApplication.places.size() == 9 && !GlobalApplication.places.contains(null));
	}

	@Test
	public void noLocationNoNetworkAndNoPlacesEachShowTheirMessage() throws Exception {
		// Built without open(), so this test never sets the centre coordinates.
		PlacesActivity noLocation = Robolectric.buildActivity(PlacesActivity.class, intent("restaurant")).setup().get();
		assertAlert(noLocation, R.string.alert_no_location);

		PlacesActivity noPlaces = open("hospital");
		// Polled separately because the alert for no places may appear after the spinner hides.
		TestSupport.idleUntil(() -> noPlaces.findViewById(R.id.txt_alert).getVisibility() == View.VISIBLE);
		assertAlert(noPlaces, R.string.alert_no_places_around_you);

		// Offline before the activity starts, the no-network text shows instead of the list.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertAlert(open("restaurant"), R.string.alert_no_network);
	}

	@Test
	public void starsShowWholeHalfAndEmptyRatings() throws Exception {
		RecyclerView list = openAllRestaurants();
		assertStars(row(list, 0), FULL, FULL, FULL, FULL, HALF); // 4.5
		assertStars(row(list, 3), FULL, FULL, FULL, HALF, EMPTY); // 3.9
		// Fractions show as a half star rather than rounding: 3.9 gives three full, one half, one
		// empty; 4.0 gives four full and one empty.
		assertStars(row(list, 8), FULL, FULL, FULL, FULL, EMPTY); // 4.0
	}

	@Test
	public void distanceShowsMetresBelowAKilometreKilometresFromItAndMilesWhenChosen() throws Exception {
		RecyclerView list = openAllRestaurants();
		assertEquals("~789.766 m", text(row(list, 5), R.id.txt_distance));
		// Below 1000 m the unit is metres (789.766 m); from there on kilometres (1.073 km).
		assertEquals("~1.073 km", text(row(list, 6), R.id.txt_distance));

		// Unit 1 is miles, saved before opening; 275.753 m divided by 1609.344 m per mile gives
		// 0.171 mi.
		new AppPrefs(context).setDistanceUnit(1);
		RecyclerView miles = openAllRestaurants();
		assertEquals("~0.171 mi", text(row(miles, 0), R.id.txt_distance));
		assertEquals("~2.635 mi", text(row(miles, 8), R.id.txt_distance));
	}

	private Intent intent(String type) {
		return new Intent(context, PlacesActivity.class).putExtra("header_text", "Places").putExtra("place_type", type);
	}

	/** Starts the list at the stand-in's centre; returns once it has loaded, or not, when offline. */
	private PlacesActivity open(String type) throws Exception {
		GlobalApplication.setLatitude(TestSupport.CENTRE_LAT);
		GlobalApplication.setLongitude(TestSupport.CENTRE_LNG);
		PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class, intent(type)).setup().get();
		TestSupport.idleUntil(() -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
		return activity;
	}

	private RecyclerView openAllRestaurants() throws Exception {
		RecyclerView list = open("restaurant").findViewById(R.id.list_places);
		list.scrollToPosition(4);
		TestSupport.idleUntil(() -> GlobalApplication.places.size() == 9 && !GlobalApplication.places.contains(null));
		return list;
	}

	private void chooseOption(int position) {
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lst_items);
		// Clicks the item with a view made for its position, passing the position as id as well.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling after the scroll lets the holder be bound; without it,
		// findViewHolderForAdapterPosition returns null.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static List<String> names(RecyclerView list) {
		List<String> names = new ArrayList<String>();
		// Read once before scrolling, so a loading row added on reaching the end, which has no
		// name, is not visited.
		int count = list.getAdapter().getItemCount(); // reaching the last row may add a loading row
		for (int i = 0; i < count; i++) {
			names.add(text(row(list, i), R.id.txt_name));
		}
		return names;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertStars(View row, int... drawables) {
		int[] ids = { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 };
		for (int i = 0; i < ids.length; i++) {
			ImageView star = row.findViewById(ids[i]);
			assertEquals("star " + (i + 1), drawables[i], shadowOf(star.getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * Each alert replaces the list, which becomes GONE.
	 */
	private void assertAlert(PlacesActivity activity, int message) {
		TextView alert = activity.findViewById(R.id.txt_alert);
		assertEquals(View.VISIBLE, alert.getVisibility());
		assertEquals(context.getString(message), alert.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.list_places).getVisibility());
	}
}

/*
 * Tests FavoritesDbHelper in a Robolectric database. Adding the same place twice keeps one row per
 * place id, rows come back newest first, and removing an id that is not stored still reports
 * success.
 */
package com.velvirix.quickfindplaces.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvirix.quickfindplaces.model.PlaceInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDbHelperTest {

	@Test
	public void addKeepsOneRowPerPlaceRemoveToleratesMissingAndNewestComesFirst() {
		// The raw insert gives the older row a fixed early updated_at. Only ordering by that
		// column, and not insertion order, puts the new place first.
		FavoritesDbHelper favorites = new FavoritesDbHelper(RuntimeEnvironment.getApplication());
		// An older row stored before, so insertion order alone would list it first.
		favorites.getWritableDatabase().execSQL("INSERT INTO tbl_favorite (place_id, place_name, updated_at)"
				+ " VALUES ('place-old', 'Old Place', '2000-01-01 00:00:00')");

		PlaceInfo place = new PlaceInfo();
		place.setPlaceId("place-rest-001");
		place.setName("Le Comptoir des Halles");
		place.setAddress("12 Rue des Lombards, 75004 Paris, France");
		place.setRating(4.5);
		place.setLatitude(48.8579);
		place.setLongitude(2.3490);
		assertTrue(favorites.addFavorite(place));
		// The second add of the same id also returns true. The count of 2 below shows it did not
		// add another row.
		assertTrue(favorites.addFavorite(place));

		List<PlaceInfo> stored = favorites.getFavorites();
		assertEquals(2, stored.size());
		// Every stored field of the place must survive the round trip through the table.
		PlaceInfo newest = stored.get(0);
		assertEquals("place-rest-001", newest.getPlaceId());
		assertEquals("Le Comptoir des Halles", newest.getName());
		assertEquals("12 Rue des Lombards, 75004 Paris, France", newest.getAddress());
		assertEquals(4.5, newest.getRating(), 0);
		assertEquals(48.8579, newest.getLatitude(), 0);
		assertEquals(2.3490, newest.getLongitude(), 0);
		assertEquals("place-old", stored.get(1).getPlaceId());

		assertTrue(favorites.removeFavorite("place-rest-001"));
		assertFalse(favorites.isFavorite("place-rest-001"));
		// A second removal of an id that is already gone still returns true.
		assertTrue(favorites.removeFavorite("place-rest-001"));
		// Only the old raw-inserted row is left.
		assertEquals(1, favorites.getFavorites().size());
	}
}

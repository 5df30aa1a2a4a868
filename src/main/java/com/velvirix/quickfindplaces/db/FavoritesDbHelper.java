/*
 * Stores favorite places in a single SQLite table and maps rows to and from PlaceInfo. Each public
 * method opens the database, does its work and closes it again, sharing the database field.
 * addFavorite and removeFavorite first call isFavorite, which opens and closes the database
 * itself, before opening it for their own write. Distances are not stored; each read computes them
 * from the coordinates held in GlobalApplication.
 */
package com.velvirix.quickfindplaces.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.model.PlaceInfo;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.ArrayList;

public class FavoritesDbHelper extends SQLiteOpenHelper {

	static String TAG = "DBHelper";
	SQLiteDatabase database;
	Context context;

	public FavoritesDbHelper(Context con) {
		super(con, "quick_discover_db", null, 1);
		context = con;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key or unique constraint on place_id; duplicates are kept out only by
		// the isFavorite check in addFavorite.
		String create = "CREATE Table IF NOT EXISTS tbl_favorite ( place_id varchar(255),place_name text ,place_address text"
				+ " ,place_icon text ,is_place_icon integer(1) ,place_open_status varchar(20) ,place_rating double ,place_lat double"
				+ " ,place_lng double ,updated_at DATETIME )";
		db.execSQL(create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("Drop table IF EXISTS tbl_favorite"); // drop previous table
	}

	/* get all favorite places */
	public ArrayList<PlaceInfo> getFavorites() {
		ArrayList<PlaceInfo> favorites = new ArrayList<PlaceInfo>();

		// Newest first, by the updated_at value written in addFavorite.
		String rawQuery = "SELECT * FROM tbl_favorite ORDER BY updated_at DESC";
		Cursor cursor = null;
		try {
			database = this.getWritableDatabase();
			cursor = database.rawQuery(rawQuery, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PlaceInfo favorite = new PlaceInfo();

				favorite.setPlaceId(cursor.getString(cursor.getColumnIndex("place_id")));
				favorite.setName(cursor.getString(cursor.getColumnIndex("place_name")));
				favorite.setAddress(cursor.getString(cursor.getColumnIndex("place_address")));
				favorite.setImage(cursor.getString(cursor.getColumnIndex("place_icon")));
				favorite.setHasPhoto(cursor.getInt(cursor.getColumnIndex("is_place_icon")) == 1);
				favorite.setOpenNow(cursor.getString(cursor.getColumnIndex("place_open_status")));
				favorite.setRating(cursor.getDouble(cursor.getColumnIndex("place_rating")));
				favorite.setLatitude(cursor.getDouble(cursor.getColumnIndex("place_lat")));
				favorite.setLongitude(cursor.getDouble(cursor.getColumnIndex("place_lng")));

				// set dynamic distance value
				float[] distances = new float[1];
				// distanceBetween writes metres into distances[0]; while GlobalApplication still
				// holds 0,0, the distance is measured from that point.
				Location.distanceBetween(GlobalApplication.getLatitude(), GlobalApplication.getLongitude(), favorite.getLatitude(),
						favorite.getLongitude(), distances);
				favorite.setDistance(distances[0]);

				favorites.add(favorite);
				cursor.moveToNext();
			}

		} finally {
			// There is no catch here, so a query error propagates to the caller after the cursor
			// and database are closed.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null && database.isOpen())
				database.close();
		}
		return favorites;
	}

	/* add favorite place */
	public boolean addFavorite(PlaceInfo place) {
		// Adding a place that is already stored reports success without inserting or refreshing
		// updated_at.
		if (isFavorite(place.getPlaceId()))
			return true;

		// Stays false on any caught exception; insert returns the new row id or -1 on error, so
		// only a positive id counts as success.
		boolean isSuccess = false;
		try {
			database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("place_id", place.getPlaceId());
			values.put("place_name", place.getName());
			values.put("place_address", place.getAddress());
			values.put("place_icon", place.getImage());
			values.put("is_place_icon", place.hasPhoto() ? 1 : 0);
			// Open status is always stored empty, so favorites read back carry no open state from
			// the place.
			values.put("place_open_status", "");
			values.put("place_rating", place.getRating());
			values.put("place_lat", place.getLatitude());
			values.put("place_lng", place.getLongitude());
			values.put("updated_at", UiUtils.getCurrentDateTime());
			// insert
			if (database.insert("tbl_favorite", null, values) > 0)
				isSuccess = true;
		} catch (Exception e) {
		} finally {
			if (database != null && database.isOpen())
				database.close();
		}

		return isSuccess;
	}

	/* remove favorite place */
	public boolean removeFavorite(String placeId) {
		// Removing a place that is not stored also reports success.
		if (!isFavorite(placeId)) // item not added to favorites yet
			return true;

		boolean isSuccess = false;
		try {
			database = this.getWritableDatabase();
			// Deletes every row with this place_id and succeeds when at least one is removed.
			if (database.delete("tbl_favorite", "place_id = ?", new String[] { placeId }) > 0)
				isSuccess = true;
		} catch (Exception e) {
		} finally {
			if (database != null && database.isOpen())
				database.close();
		}

		return isSuccess;
	}

	/* Check if the place already added to favorite table */
	public boolean isFavorite(String placeId) {
		String selectQuery = "SELECT  place_id " + "FROM tbl_favorite WHERE place_id = ?";
		try {
			database = this.getWritableDatabase();
			Cursor cursor = database.rawQuery(selectQuery, new String[] { placeId });
			// moveToFirst is true only when at least one row matches; a caught exception yields
			// false.
			boolean found = cursor.moveToFirst();
			cursor.close();
			return found;
		} catch (Exception e) {
		} finally {
			if (database != null && database.isOpen())
				database.close();
		}

		return false;
	}

}

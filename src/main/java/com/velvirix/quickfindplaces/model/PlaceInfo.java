package com.velvirix.quickfindplaces.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A place, under two sets of names.
 *
 * Search results and stored favorites (PlacesActivity, FavoritesDbHelper.getFavorites), read by
 * PlaceAdapter and PlacesOnMapActivity: placeId, name, address, image (photo reference or icon
 * URL), hasPhoto, rating, openNow ("true", "false" or ""), latitude, longitude, distance (meters)
 * and refreshPending.
 *
 * The detail screen (PlaceDetailActivity, FavoritesDbHelper.addFavorite) keeps its own use of the
 * fields: placeName holds place_id, address holds name, phone holds formatted_address, latitude
 * holds rating, count holds price_level, rating and longitude hold lat and lng, placeType holds
 * website, website holds url, vicinity holds international_phone_number, iconUrl holds open_now,
 * photos holds the weekday_text lines, open and photoUrl the first photo, types the photo
 * references and nearbyPlaces the reviews.
 */
public class PlaceInfo {
	private String placeId = "";
	private String name = "";
	private String address = "";
	private String image = "";
	private boolean hasPhoto;
	private double rating;
	private String openNow = "";
	private double latitude;
	private double longitude;
	private double distance;
	// True until the map has shown the info window with the loaded image.
	private boolean refreshPending = true;

	private String placeName = "";
	private String phone = "";
	private int count;
	private String placeType = "";
	private String website = "";
	private String vicinity = "";
	private String iconUrl = "";
	private ArrayList<String> photos = new ArrayList<String>();
	private boolean open;
	private String photoUrl = "";
	private ArrayList<String> types = new ArrayList<String>();
	private ArrayList<PlaceSummary> nearbyPlaces = new ArrayList<PlaceSummary>();
	private boolean favorite;

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean hasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getOpenNow() {
		return openNow;
	}

	public void setOpenNow(String openNow) {
		this.openNow = openNow;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public boolean isRefreshPending() {
		return refreshPending;
	}

	public void setRefreshPending(boolean refreshPending) {
		this.refreshPending = refreshPending;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPlaceType() {
		return placeType;
	}

	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getVicinity() {
		return vicinity;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(ArrayList<String> types) {
		this.types = types;
	}

	public List<PlaceSummary> getNearbyPlaces() {
		return nearbyPlaces;
	}

	public void setNearbyPlaces(ArrayList<PlaceSummary> nearbyPlaces) {
		this.nearbyPlaces = nearbyPlaces;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}

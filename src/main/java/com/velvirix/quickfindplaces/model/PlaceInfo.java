package com.velvirix.quickfindplaces.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A place. Search results and stored favorites fill placeId to refreshPending: image is the first
 * photo reference when hasPhoto is set and the icon URL otherwise, openNow is "true", "false" or
 * "", and distance is in meters. The detail screen also fills phone, priceLevel, website, url (the
 * place's page on the map service), openingHours (the weekday_text lines), photoReferences and
 * reviews.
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

	private String phone = "";
	private String website = "";
	private int priceLevel;
	private String url = "";
	private ArrayList<String> openingHours = new ArrayList<String>();
	private ArrayList<String> photoReferences = new ArrayList<String>();
	private ArrayList<PlaceSummary> reviews = new ArrayList<PlaceSummary>();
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public int getPriceLevel() {
		return priceLevel;
	}

	public void setPriceLevel(int priceLevel) {
		this.priceLevel = priceLevel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<String> getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(ArrayList<String> openingHours) {
		this.openingHours = openingHours;
	}

	public List<String> getPhotoReferences() {
		return photoReferences;
	}

	public void setPhotoReferences(ArrayList<String> photoReferences) {
		this.photoReferences = photoReferences;
	}

	public List<PlaceSummary> getReviews() {
		return reviews;
	}

	public void setReviews(ArrayList<PlaceSummary> reviews) {
		this.reviews = reviews;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}

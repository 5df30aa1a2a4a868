package com.velvirix.quickfindplaces.model;

/**
 * A review of a place on the detail screen: its author's name, the author's profile photo URL,
 * the rating given and the review text.
 */
public class PlaceSummary {
	private String authorName = "";
	private String profilePhotoUrl = "";
	private double rating;
	private String text = "";

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getProfilePhotoUrl() {
		return profilePhotoUrl;
	}

	public void setProfilePhotoUrl(String profilePhotoUrl) {
		this.profilePhotoUrl = profilePhotoUrl;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

package com.velvirix.quickfindplaces.model;

/**
 * A short place row. The detail screen uses it for reviews: name holds author_name, vicinity the
 * profile photo URL, distance the review rating and iconUrl the review text.
 */
public class PlaceSummary {
	private String name = "";
	private String vicinity = "";
	private double distance;
	private String iconUrl = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}

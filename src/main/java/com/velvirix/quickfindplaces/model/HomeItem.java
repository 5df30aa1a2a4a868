package com.velvirix.quickfindplaces.model;

/**
 * A home screen tile: its title, its icon drawable id and the Places type it searches for.
 */
public class HomeItem {
	private String title;
	private int icon;
	private String placeType;

	public HomeItem(String title, int icon, String placeType) {
		this.title = title;
		this.icon = icon;
		this.placeType = placeType;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getPlaceType() {
		return placeType;
	}
}

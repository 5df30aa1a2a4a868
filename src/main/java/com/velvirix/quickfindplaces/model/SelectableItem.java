package com.velvirix.quickfindplaces.model;

/**
 * A drawer menu row: its title, whether it is the selected one, and a description (the tag of
 * the fragment it opens, or "" when it opens none).
 */
public class SelectableItem {
	private String title;
	private boolean selected;
	private String description;

	public SelectableItem(String title, boolean selected, String description) {
		this.title = title;
		this.selected = selected;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getDescription() {
		return description;
	}
}

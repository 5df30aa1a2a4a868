package com.velvirix.quickfindplaces.callback;

/**
 * A callback with one int, such as the position of a selected row.
 */
public interface IntCallback {
	void onCallback(int position);
}

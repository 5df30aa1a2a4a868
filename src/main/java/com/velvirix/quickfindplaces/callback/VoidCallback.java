package com.velvirix.quickfindplaces.callback;

/**
 * A callback without arguments.
 */
public interface VoidCallback {
	void execute();
}

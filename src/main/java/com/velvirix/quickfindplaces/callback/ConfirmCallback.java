package com.velvirix.quickfindplaces.callback;

/**
 * Answer of a yes/no dialog: onConfirm for yes, onCancel for no.
 */
public interface ConfirmCallback {
	void onConfirm();

	void onCancel();
}

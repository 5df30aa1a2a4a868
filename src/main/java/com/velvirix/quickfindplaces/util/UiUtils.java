package com.velvirix.quickfindplaces.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.callback.ConfirmCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: typefaces, network state, dialogs, the saved place images and image options.
 */
public class UiUtils {

	/** The face for titles and headers. No font file ships with the app, so the system's. */
	public static Typeface getBoldTypeface(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	/** The face for body text. */
	public static Typeface getRegularTypeface(Context context) {
		return Typeface.DEFAULT;
	}

	/** True when an active network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/** Shows the message with an OK button; the faces are set once the dialog is shown. */
	public static void showMessageDialog(Context context, Resources resources, Typeface bodyTypeface,
			Typeface headerTypeface, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setPositiveButton(resources.getString(R.string.button_ok), null);
		AlertDialog alert = builder.create();
		alert.show();

		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setTypeface(bodyTypeface);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(headerTypeface);
	}

	/** Asks whether to exit: Yes calls onConfirm, No calls onCancel. */
	public static void showExitDialog(Context context, Typeface bodyTypeface, Typeface headerTypeface,
			final ConfirmCallback callback) {
		Resources resources = context.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(resources.getString(R.string.alert_exit))
				.setPositiveButton(resources.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						callback.onConfirm();
					}
				})
				.setNegativeButton(resources.getString(R.string.button_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						callback.onCancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setTypeface(bodyTypeface);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(headerTypeface);
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(headerTypeface);
	}

	/** The folder of saved place images, in the app's own storage. */
	public static File getImageDir(Context context) {
		return new File(context.getFilesDir(), "images");
	}

	/** The absolute path of the image saved under name, or "" when there is none. */
	public static String getImagePath(Context context, String name) {
		File file = new File(getImageDir(context), name + ".png");
		return file.exists() ? file.getAbsolutePath() : "";
	}

	/** Saves the bitmap as a PNG under name in the folder of getImageDir. */
	public static void saveBitmap(Context context, String name, Bitmap bitmap) {
		File dir = getImageDir(context);
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Display options for place images: cached in memory and on disk, with a placeholder. */
	public static DisplayImageOptions getLocationImageOptions() {
		return getImageOptions(R.drawable.place_placeholder);
	}

	/** The same for reviewers' photos, with their own placeholder. */
	public static DisplayImageOptions getDefaultUserImageOptions() {
		return getImageOptions(R.drawable.user_placeholder);
	}

	private static DisplayImageOptions getImageOptions(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss", which sorts as text in time order. */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Hides the soft keyboard from the view's window; a null view does nothing. */
	public static void hideKeyboard(View view, Context context) {
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}

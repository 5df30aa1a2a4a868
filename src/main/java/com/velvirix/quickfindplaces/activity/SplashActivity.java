/*
 * Shows a portrait splash screen sized from the display, then after a fixed delay opens
 * HomeActivity and finishes itself. onCreate reads preferences and screen size and may subscribe
 * to a messaging topic. onStart marks the app as foreground and schedules the launch, and onStop
 * clears that flag and cancels the pending launch. Just before launching, it checks a stored
 * timestamp and starts a cache-clearing service once 30 or more days have passed.
 */
package com.velvirix.quickfindplaces.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.service.ClearCacheImagesService;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.Date;

public class SplashActivity extends Activity {

	private static int splashDelay = 1500;
	Activity activity;
	Resources resources;
	AppPrefs prefs;
	TextView titleView;
	ImageView splashImage;
	Typeface typeface;
	int screenWidth, screenHeight, titlePadding, imageSize;
	String TAG = "SplashActivity";
	/**
	 * Set by onBackPressed so that a launch already queued does not open HomeActivity after the
	 * user backs out; reset to false in onCreate.
	 */
	boolean backPressed = false;
	/**
	 * Created along with the activity on the main thread, so the delayed launch also runs on the
	 * main thread.
	 */
	Handler handler = new Handler();

	private void initFields() {
		activity = this;
		resources = activity.getResources();
		prefs = new AppPrefs(activity);
		typeface = UiUtils.getBoldTypeface(activity);
	}

	private void readScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	private void computeSizes() {
		// Padding is 3.125% of screen height and the image side is 25% of width, both truncated to
		// int; e.g. a 1080 x 1920 display gives 60 px of padding and a 270 px square image.
		titlePadding = (int) (screenHeight * 3.125 / 100);
		imageSize = screenWidth * 25 / 100;
	}

	private void setupViews() {
		splashImage = (ImageView) findViewById(R.id.img_splash);
		splashImage.getLayoutParams().width = imageSize;
		splashImage.getLayoutParams().height = imageSize;

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setTypeface(typeface);
		titleView.setPadding(0, titlePadding, 0, 0);

		// Posted from onStart, so each return to this screen schedules the launch again; onStop
		// cancels the one still pending.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (GlobalApplication.isInForeground()) {
					if (!backPressed) { // if user didn't press back button
										// during splash time
						clearOldCacheIfDue(); // clear cache images if more than
												// 30 days past
						Intent i = new Intent(activity, HomeActivity.class);
						activity.startActivity(i);
						activity.finish();
					}
				}
			}
		}, splashDelay);
	}

	private void clearOldCacheIfDue() {
		try {
			long lastTimeCheck = prefs.getLastDateCheck();

			// A stored 0 means no check has been recorded yet, so this first run only saves the
			// current time and never clears.
			if (lastTimeCheck == 0) {
				prefs.setLastDateCheck(new Date().getTime());
			} else {
				long now = new Date().getTime();

				// Elapsed milliseconds become whole days by integer division, so 29 days and 23
				// hours counts as 29 and does not trigger clearing.
				long diff = (now - lastTimeCheck) / 1000;
				long days = diff / 60 / 60 / 24;

				if (days >= 30) { // if more than 30 days, clear cache images
					Intent intent = new Intent(activity, ClearCacheImagesService.class);
					startService(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backPressed = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_splash);

		backPressed = false;
		initFields();
		readScreenSize();
		computeSizes();

		// Only a stored status of 1 subscribes to the topic; any other value leaves the
		// subscription as it is.
		if (prefs.getNotificationStatus() == 1) {
			FirebaseMessaging.getInstance().subscribeToTopic(resources.getString(R.string.firebase_topic_name));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		GlobalApplication.setInForeground(true);
		setupViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalApplication.setInForeground(false);
		handler.removeCallbacksAndMessages(null);
	}

}

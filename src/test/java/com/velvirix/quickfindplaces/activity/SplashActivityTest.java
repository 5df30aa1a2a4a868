/*
 * Robolectric tests of the splash screen: the home screen opens after a delay, the news topic is
 * subscribed, and the image-clearing service starts depending on the stored last-check time. Each
 * test moves the main looper forward in virtual time with idleFor, so delayed posts run without
 * real waiting. The same preferences the activity reads are written before each run and read back
 * after it.
 */
package com.velvirix.quickfindplaces.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.service.ClearCacheImagesService;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * 86,400,000 ms. Because DAY is a long, products such as 30 * DAY (2,592,000,000) are computed
	 * in long, so they do not overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;
	private AppPrefs prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new AppPrefs(app);
		// Clears the topic first, so a subscription seen by an assertion can only come from the
		// splash run under test.
		FirebaseMessaging.getInstance().unsubscribeFromTopic("places_news");
	}

	/**
	 * setup() takes the activity through create, start and resume. idleFor then runs every
	 * main-thread post due within millis of virtual time.
	 */
	private SplashActivity runSplash(long millis) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return splash;
	}

	@Test
	public void opensHomeAfterItsDelayAndSubscribesTheTopic() {
		// Nothing has started at 1400 ms, but home has started 100 ms later, so the delay lies
		// between 1400 and 1500 ms.
		SplashActivity splash = runSplash(1400);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("places_news"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheDelayOpensNothing() {
		SplashActivity splash = runSplash(500);
		// The back press at 500 ms must cancel the pending navigation. Otherwise the 2 s idle that
		// follows would run it.
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void leavingAndReturningDuringTheDelayOpensHomeOnce() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Leaving and coming back makes start and resume run a second time while the first delay
		// is still pending.
		controller.pause().stop().restart().resume(); // restart() starts it again too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
		// A second null read shows that home was started only once. The delay was not scheduled
		// again by the repeated start.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void aMonthOldClearingStartsTheServiceThatDeletesSavedImages() {
		UiUtils.saveBitmap(app, "place-rest-001", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		File image = new File(UiUtils.getImagePath(app, "place-rest-001"));
		assertTrue(image.exists());
		// Exactly 30 days old, which the test expects to trigger the clearing.
		prefs.setLastDateCheck(System.currentTimeMillis() - 30 * DAY);

		runSplash(1500);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ClearCacheImagesService.class.getName(), service.getComponent().getClassName());

		// Runs the service's intent handling on this thread, so the file is already deleted when
		// the next line checks it.
		Robolectric.buildIntentService(ClearCacheImagesService.class, service).create().handleIntent();
		assertFalse(image.exists());
		// After the service runs, the last-check time is expected to be reset to the present,
		// allowing a minute of slack.
		assertTrue(System.currentTimeMillis() - prefs.getLastDateCheck() < 60_000);
	}

	@Test
	public void clearingRuleAndNotificationsOff() {
		// 29.5 days, just under the 30-day case above, so no service is expected and the stored
		// time stays as it was.
		long recent = System.currentTimeMillis() - 29 * DAY - DAY / 2;
		prefs.setLastDateCheck(recent);
		// With notifications off (0), the splash run must not subscribe the topic.
		prefs.setNotificationStatus(0);
		runSplash(1500);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(recent, prefs.getLastDateCheck());
		assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("places_news"));

		// A zero time is expected to start no service, but the current time is stored as the new
		// last check.
		prefs.setLastDateCheck(0);
		runSplash(1500);
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(System.currentTimeMillis() - prefs.getLastDateCheck() < 60_000);
	}
}

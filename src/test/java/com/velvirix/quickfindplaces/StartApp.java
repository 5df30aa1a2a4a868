/*
 * Starts the local Places server, asks the package manager which activity answers the launcher
 * intent, and builds that splash activity under Robolectric with native graphics. It advances the
 * main looper so the splash starts its next screen, builds that screen from the very intent the
 * splash fired, and lets it settle. It then walks the home window printing every visible non-empty
 * text, draws the decor view into a bitmap and saves it as a PNG. The server is stopped in
 * finally, so its port is freed even when a step throws.
 */
package com.velvirix.quickfindplaces;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the app as Android would, on Robolectric as its host: the launcher activity from the
 * manifest, then the screen the splash opens. Prints the home screen's texts and writes a
 * screenshot to target/home-screen.png. Run by README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before any activity, since the screens opened below may query it at the port
		// named in rest.properties.
		HttpServer server = TestSupport.startServer();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("com.velvirix.quickfindplaces");
			// The launcher class is resolved from the manifest rather than written in, so the run
			// follows whatever activity the manifest declares.
			String launcher = launcherActivity(launch);
			Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
			// Two seconds of looper time lets the splash's delayed work run; if nothing was
			// started by then, next is null and the following line throws.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// One more second for callbacks the home screen posts while it starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View root = home.getWindow().getDecorView();
			printTexts(root);
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
				// PNG is lossless, so the quality argument 100 has no effect on the output.
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/home-screen.png");
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Takes the first match; get(0) throws when no activity of the package answers the launcher
	 * intent.
	 */
	private static String launcherActivity(Intent launch) {
		return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo.name;
	}

	/**
	 * Depth-first walk; returning on a view that is not VISIBLE skips its whole subtree, so texts
	 * inside hidden containers are never printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}

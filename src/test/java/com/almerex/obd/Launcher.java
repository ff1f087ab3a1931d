/*
 * Starts the launcher activity under Robolectric and dumps the visible view tree to standard
 * output. start resolves the activity from the manifest's launcher entry and runs it through
 * setup. It then lets the main looper run for a second, prints the screen's title, and walks the
 * decor view with print.
 */
package com.almerex.obd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command (not part of the test suite): starts the app from its launcher entry on the
 * Robolectric host, against the replacement server, and prints what the screen shows.
 * {@code mvn -q -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Loaded by name, so whichever activity the manifest marks as launcher is the one started.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start and resume, then makes the window visible.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		// Advances the paused main looper's clock so posts delayed by up to a second run before
		// printing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("== " + screen.getSimpleName() + " (" + activity.getTitle() + ")");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Invisible or gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text prints nothing. Buttons print too, since they are TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Prints the resource name when the drawable came from a resource id, otherwise just
			// "image".
			int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println(indent + "ImageView: " + (image > 0 ? view.getResources().getResourceName(image) : "image"));
		} else if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			// The page is printed 1-based: the first of three pages shows as page 1 of 3.
			System.out.println(indent + "ViewPager: page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Inside a pager, only the child whose left edge equals the pager's scroll offset
				// is walked, which is the page in view.
				if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
					print(child, indent + "  ");
				}
			}
		}
	}
}

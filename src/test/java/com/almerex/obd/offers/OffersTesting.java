/*
 * Static helpers shared by the offers tests. home and open build activities through setup(). next
 * takes the application's started intents one at a time. rows, toast and the wait inside next rest
 * on StubServerRule.waitFor, so a test can state what it expects and let asynchronous server
 * answers arrive. cell, click and text read or act on views directly, through the adapter or by
 * id.
 */
package com.almerex.obd.offers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.testing.StubServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Helpers of the offers tests: the main screen, the next screen started, list rows, toasts. */
final class OffersTesting {
	/**
	 * There are only static helpers here; no instance is made.
	 */
	private OffersTesting() {
	}

	static BottomTabActivity home() {
		// setup() takes the activity through create, start and resume and makes it visible. The
		// wait ends once the R.id.myname view can be found.
		BottomTabActivity a = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		StubServerRule.waitFor(() -> a.findViewById(R.id.myname) != null);
		return a;
	}

	/** The next screen started, checked to be of the given class; lets 100 ms steps pass until one is. */
	static Intent next(Class<? extends Activity> screen) {
		StubServerRule.waitFor(() -> {
			// Each check first moves the main looper clock on 100 ms, so intents started from
			// delayed posts get their turn. peek leaves the intent queued.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		// getNextStartedActivity removes the intent, so two calls in a row return two different
		// started screens.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the list holds n rows (headers and footers aside). */
	static void rows(ListView list, int n) {
		// The adapter is null until the screen sets it, so it is checked before the count. For
		// example, one header, ten rows and one footer give 12 - 1 - 1 = 10.
		StubServerRule.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
	}

	/** The text of the view with that id in row i of the list's adapter. */
	static String cell(ListView list, int i, int id) {
		ListAdapter a = list.getAdapter();
		// i is an adapter position with headers included, unlike the count in rows. A null
		// convertView makes the adapter inflate a fresh row.
		return ((TextView) a.getView(i, null, list).findViewById(id)).getText().toString();
	}

	static void click(ListView list, int i) {
		// The item id passed is the adapter's own id for that position, as a real tap would pass
		// it.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for a toast with exactly this text. */
	static void toast(String text) {
		StubServerRule.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}

/*
 * Drives the notice screens under Robolectric against StubServer. It covers the list opened from
 * the home tab and paged by simulated drags, a row click that starts the detail screen, and the
 * detail's call button. It also covers details opened from a push, details the server refuses, and
 * a lost passport. Each test first logs in with StubServerRule.loginAs so the activities find the
 * preferences they read. Answers arrive on background threads and reach the views only once the
 * main looper is idled, so every check polls through StubServerRule.waitFor. The row and drag
 * helpers turn data indexes and pulls into what the XListView expects.
 */
package com.almerex.obd.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.MessagesActivity;
import com.almerex.obd.client.activitys.MessagesDetailActivity;
import com.almerex.obd.client.domain.MessageItem;
import com.almerex.obd.client.widget.xlist.XListView;
import com.almerex.obd.testing.StubServerRule;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Notices: the paged list (pulled down and up), a notice's detail (also from a push) with its call. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Maps a data index to an adapter position by skipping position 0, which the adapter keeps
	 * ahead of the notices; row(list, 0) reads adapter item 1.
	 */
	private static MessageItem row(ListView list, int i) {
		return (MessageItem) list.getAdapter().getItem(i + 1);
	}

	/** The user's pull on the list: down at its top refreshes, up at its end loads the next page. */
	private static void drag(XListView list, float from, float to) {
		// Places the list at the edge the pull acts on: a downward drag (from < to) needs the top,
		// an upward one the last row, so drag(list, 400, 100) selects getCount() - 1.
		list.setSelection(from < to ? 0 : list.getCount() - 1);
		// Lets the selection take effect before any touch arrives.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Five events share one timestamp: a DOWN at from, then MOVEs at quarter steps, so 400 to
		// 100 gives y values 400, 325, 250, 175 and 100.
		for (int i = 0; i <= 4; i++) {
			float y = from + (to - from) * i / 4;
			list.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// The release is the event after which the list acts on the pull.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
		// Runs 1.5 s of main-looper time so the work the release posted, including the list's
		// request, gets started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/**
	 * Returns only once the call button has text, which the tests take as the sign that the
	 * notice's answer has been applied to the screen.
	 */
	private static MessagesDetailActivity detail(Intent intent) {
		MessagesDetailActivity d = Robolectric.buildActivity(MessagesDetailActivity.class, intent).setup().get();
		StubServerRule.waitFor(() -> ((TextView) d.findViewById(R.id.messages_detail_btn)).getText().length() > 0);
		return d;
	}

	/**
	 * The first page fills 12 adapter items and pulling up adds a page (15). Opening a row swaps
	 * its unread icon, and pulling down reloads 12 items with that row still marked read.
	 */
	@Test
	public void listPagesOpensADetailAndCallsItsNumber() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		Intent open = SecretaryTest.fromHome(h -> h.message6(null));
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class, open).setup().visible().get();
		XListView list = (XListView) a.findViewById(R.id.messages_table);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("欢迎使用", row(list, 0).getTitle());
		// An unread notice carries the _new variant of the icon.
		assertEquals(R.drawable.message_icon_3_new, row(list, 0).getImgId());
		drag(list, 400, 100);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 15);
		assertEquals("服务通知1", row(list, 12).getTitle());

		// Position 3 is data row 2 because of the leading position, and the started intent carries
		// that notice's mid.
		list.performItemClick(null, 3, 3);
		open = shadowOf(a).getNextStartedActivity();
		assertEquals("11", open.getStringExtra("mid"));
		// Idling applies the read mark the click posted, so row 2 shows the plain icon.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.message_icon_3, row(list, 2).getImgId());

		MessagesDetailActivity d = detail(open);
		assertEquals("服务通知11", ((TextView) d.findViewById(R.id.messages_detail_title)).getText().toString());
		assertEquals("第11条通知的内容。", ((TextView) d.findViewById(R.id.messages_detail_text)).getText().toString());
		// The button starts ACTION_CALL with a tel: URI built from the notice's number.
		d.findViewById(R.id.messages_detail_btn).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008003002", call.getDataString());

		// A pull down at the top reloads the first page, and the reloaded row must still carry the
		// read icon.
		drag(list, 100, 400);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 12 && row(list, 2).getImgId() == R.drawable.message_icon_3);
	}

	@Test
	public void aCancelledFirstLoadLeavesPullDownWorking() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		// Only create() runs, so the first load's dialog is up and can be cancelled before the
		// screen resumes.
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).create().get();
		ShadowDialog.getLatestDialog().cancel();
		a.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ListView list = (ListView) a.findViewById(R.id.messages_table);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void pushOpensItsNoticeAndRefusalsShowTheServersMsg() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		// With mid empty, the detail must find notice 13 through the push's custom content JSON
		// instead.
		Intent push = new Intent().putExtra("mid", "").putExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT, "{\"nid\":\"13\"}");
		ActivityController<MessagesDetailActivity> shown = Robolectric.buildActivity(MessagesDetailActivity.class, push).setup();
		MessagesDetailActivity d = shown.get();
		StubServerRule.waitFor(() -> ((TextView) d.findViewById(R.id.messages_detail_btn)).getText().length() > 0);
		assertEquals("李女士，欢迎使用车管家。", ((TextView) d.findViewById(R.id.messages_detail_text)).getText().toString());
		shown.pause().newIntent(new Intent().putExtra("mid", "11")).resume(); // a second notice opened on this screen
		StubServerRule.waitFor(() -> "服务通知11".equals(((TextView) d.findViewById(R.id.messages_detail_title)).getText().toString()));

		// As the first owner, notice 13 is refused, and the alert shows the server's msg as it was
		// sent.
		StubServerRule.loginAs("13800000001", "123456");
		Robolectric.buildActivity(MessagesDetailActivity.class, new Intent().putExtra("mid", "13")).setup();
		StubServerRule.waitFor(() -> "该消息不存在".equals(String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// Dropping the first stored owner's passport makes the list's request fail as a lost
		// login; the list must stay visible under the toast.
		StubServerRule.state().getJSONArray("owners").getJSONObject(0).remove("passport");
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		StubServerRule.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.messages_table).getVisibility());
	}
}

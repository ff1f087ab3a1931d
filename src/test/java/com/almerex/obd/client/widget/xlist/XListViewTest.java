package com.almerex.obd.client.widget.xlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.MessagesActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

/** Pull-to-refresh and load-more of the notice list, against the server's notices. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private static void drag(XListView list, float from, float to) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			float y = from + (to - from) * i / 4;
			list.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	private static int rows(XListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String title(XListView list, int row) {
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.table_title_left))
				.getText().toString();
	}

	@Test
	public void pullDownRefreshesFromTheServerAndPullUpAppendsTheNextPage() throws Exception {
		StubServerRule.loginAsOwner();
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.messages_table);
		StubServerRule.waitFor(() -> rows(list) == 10);
		assertEquals("服务通知12", title(list, 0));

		StubServer.list("notices").add(JSONObject.parseObject(
				"{id:14,type:1,title:'新通知',content:'c',telType:2,time:'2015-11-01 10:00',readBy:[]}"));
		drag(list, 100, 400);
		StubServerRule.waitFor(() -> "新通知".equals(title(list, 0)));
		assertEquals(10, rows(list));

		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 400, 100);
		StubServerRule.waitFor(() -> rows(list) == 13);
		assertEquals("服务通知1", title(list, 12));
	}
}

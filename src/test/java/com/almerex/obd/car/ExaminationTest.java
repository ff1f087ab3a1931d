/*
 * Runs the one-tap car check screen against the stub server: a full scan that finds faults, a
 * cancelled scan that is run again, and a connection failure that is retried after switching
 * accounts. The scan advances in short timed steps on the main looper, so scan() moves the looper
 * clock forward while polling; waitFor is enough where only a server answer is awaited. The tests
 * share the field a, which each test sets before text() reads from it.
 */
package com.almerex.obd.car;

import static com.almerex.obd.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.ExaminationActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ExaminationTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Each test sets this first; text() throws NullPointerException before that.
	 */
	private ExaminationActivity a;

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the 1 ms scan steps run while waiting. */
	static void scan(Callable<Boolean> done) throws Exception {
		// The deadline is 10 s of real time; the condition is checked before each step, and an
		// exception it throws goes straight to the caller.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the main looper's clock forward 20 ms, so scan steps scheduled in
			// between run; the short sleep gives background answers time to arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}

	@Test
	public void scanShowsTheServersFaultsPerSubsystemAndCallsTheDealer() throws Exception {
		StubServerRule.loginAsOwner();
		a = Robolectric.buildActivity(ExaminationActivity.class).setup().get();
		// the readings come in their own answer, which may follow the scan's end
		scan(() -> text(R.id.exam_btn).equals("一键呼叫") && text(R.id.ext_shuiwen).equals("水温：89℃"));
		// The trailing space is part of the expected text.
		assertEquals("车辆状况有待优化！ ", text(R.id.exam_title));
		// The four problems reported here match the four rows of the found list below.
		assertEquals("发现4个问题，请检查有问题的项，建议咨询4S经销商。", text(R.id.exam_desc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.exam_fail1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.exam_right3).getVisibility());
		ListView table = (ListView) a.findViewById(R.id.exam_table);
		// The first subsystem row's title_num reads "2".
		assertEquals("2", ((Map<?, ?>) table.getAdapter().getItem(0)).get("title_num").toString());
		ListView found = (ListView) a.findViewById(R.id.exam_checking_table);
		assertEquals(4, found.getAdapter().getCount());
		assertEquals("检测到随机/多缸失火", ((Map<?, ?>) found.getAdapter().getItem(0)).get("title_detail"));
		assertEquals("水温：89℃", text(R.id.ext_shuiwen));
		assertEquals("当月平均：90.5℃", text(R.id.ext_shuiwenMonthAve));
		a.findViewById(R.id.exam_btn).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// When faults are found, the button dials the dealer's number.
		assertEquals("tel:4008001001", call.getData().toString());
	}

	@Test
	public void cancellingTheScanAsksFirstThenOffersARecheck() throws Exception {
		StubServerRule.loginAsOwner();
		a = Robolectric.buildActivity(ExaminationActivity.class).setup().get();
		waitFor(() -> text(R.id.exam_title).equals("正在进行汽车体检..."));
		// During a scan the button asks for confirmation before cancelling.
		a.findViewById(R.id.exam_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在检查，即将完成扫描，您确认要取消吗？ ", shadowOf(d).getMessage().toString());
		// In this dialog the negative button is the one that confirms the cancel.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		scan(() -> text(R.id.exam_btn).equals("重新体检"));
		assertEquals("体检已被取消!", text(R.id.exam_title));
		// After a cancel the button starts a new scan, which runs to the call button.
		a.findViewById(R.id.exam_btn).performClick();
		scan(() -> text(R.id.exam_btn).equals("一键呼叫"));
	}

	@Test
	public void failureDialogReconnects() throws Exception {
		// An expired passport makes the scan fail and shows the connection-failure dialog.
		StubServerRule.loginAsOwner().edit().putString("passport", "expired").commit();
		a = Robolectric.buildActivity(ExaminationActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法连接OBD设备，请确认 \r\n1，检查您的手机是否有网络信号。\r\n2，当前车辆处于熄火状态，需点火后才能体检。"
				+ "\r\n如以上问题不存在，仍无法连接设备，请联系4S经销商。", shadowOf(d).getMessage().toString());
		assertEquals("重新体检", text(R.id.exam_btn));
		// The second account's scan ends with "完成" and the good-condition title instead of the
		// call button.
		StubServerRule.loginAs("13800000002", "654321");
		// The neutral button retries the scan with the session just logged in.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		scan(() -> text(R.id.exam_btn).equals("完成"));
		assertEquals("汽车状况良好！", text(R.id.exam_title));
	}
}

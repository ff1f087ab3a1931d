/*
 * Covers the owner's service bookings against the stub server, with every test starting signed in
 * through the @Before method. The booking form is driven by calling its click handlers directly
 * with a null View, and its pickers are answered through the latest dialog. Lists and detail
 * tables are read through their adapters, whose items are maps keyed by title_left and
 * title_right. Server state is checked with StubServer.find and list: the fixture holds three
 * bookings, id 1 finished and id 2 refused for rating, and the first new booking gets id 4.
 */
package com.almerex.obd.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.activitys.MySettingActivity;
import com.almerex.obd.client.activitys.PromiseDetailActivity;
import com.almerex.obd.client.activitys.PromiseFormActivity;
import com.almerex.obd.client.activitys.PromiseHistoryActivity;
import com.almerex.obd.client.activitys.PromisePingjiaActivity;
import com.almerex.obd.client.activitys.RebackActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import stubserver.StubServer;

/** Booking a visit, my bookings, a booking's detail, cancel, rating and feedback. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * A JUnit rule field, so every test method runs wrapped by a new StubServerRule instance.
	 */
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Before
	public void login() throws Exception {
		StubServerRule.loginAsOwner();
	}

	/**
	 * Polls because the answers are shown asynchronously. It matches on the title, so an older
	 * dialog with another title is never returned. String.valueOf turns a missing title into
	 * "null" instead of throwing.
	 */
	static AlertDialog dialogShown(final String title) {
		StubServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * After the click, the main looper is idled so that work the button's handler posts has run
	 * before the caller asserts.
	 */
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * DatePickerDialog months are zero-based, so 4 is May. With yearsAhead 1 the picked day is 8
	 * May of next year, which is stored as "<year>-05-08". A negative yearsAhead gives a past
	 * date.
	 */
	static void pickDate(PromiseFormActivity form, int yearsAhead) {
		form.dateAction(null);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(Calendar.getInstance().get(Calendar.YEAR) + yearsAhead, 4, 8);
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	static void pickTime(PromiseFormActivity form) {
		form.timeAction(null);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picks 09:05 in 24-hour form, which is stored as 09:05:00 and shown as 09:05.
		t.updateTime(9, 5);
		click(t, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Reads the dialog right after submit, without waiting, and requires the failure title. It
	 * therefore suits only failures the form shows synchronously.
	 */
	static String submitMessage(PromiseFormActivity form) {
		form.submit(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("预约失败", String.valueOf(shadowOf(d).getTitle()));
		return message(d);
	}

	/** What the main screen starts when the view (a mine-tab shortcut, a home entry) is tapped. */
	static Intent fromMainScreen(int viewId) {
		// The shortcut view may not exist right after setup, so the helper waits for it before
		// clicking.
		BottomTabActivity main = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		StubServerRule.waitFor(() -> main.findViewById(viewId) != null);
		main.findViewById(viewId).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Each adapter item is a Map; String.valueOf turns a missing key into "null".
	 */
	static String row(ListView list, int i, String key) {
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
	}

	@Test
	public void bookAVisitAndSeeItAmongWaitingBookings() {
		// These extras act like an opening from a store page; the booking keeps dealerId 203.
		Intent fromStore = new Intent().putExtra("dealerId", "203").putExtra("dealerName", "北京运通大众4S店");
		PromiseFormActivity form = Robolectric.buildActivity(PromiseFormActivity.class, fromStore).setup().get();
		// The contact field is already filled with the signed-in owner's phone.
		assertEquals("13800000001", ((EditText) form.findViewById(R.id.promise_form_edittel)).getText().toString());
		((RadioGroup) form.findViewById(R.id.promise_form_type_rdg)).check(R.id.promise_form_type_wx);
		pickDate(form, 1);
		pickTime(form);
		((EditText) form.findViewById(R.id.promise_form_edittext)).setText("刹车异响");
		form.submit(null);
		assertEquals("客服人员会尽快和您联系", message(dialogShown("预约成功")));

		JSONObject b = StubServer.find("bookings", "info", "刹车异响");
		assertEquals("created", b.getString("state"));
		// The chosen type radio is stored as type "2".
		assertEquals("2", b.getString("type"));
		assertEquals("203", b.getString("dealerId"));
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertEquals(year + "-05-08 09:05:00", b.getString("bookTime"));

		PromiseHistoryActivity history = Robolectric.buildActivity(PromiseHistoryActivity.class,
				fromMainScreen(R.id.conting)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.data_order_list);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(year + "-05-08 09:05", row(list, 0, "title_left"));
		assertEquals("待受理", row(list, 0, "title_right"));
		assertFalse("passport sent over plain http", StubServer.plain.contains("mainteranceList"));
	}

	@Test
	public void bookingFormChecksItsInputInOrder() {
		PromiseFormActivity form = Robolectric.setupActivity(PromiseFormActivity.class);
		// The messages fix the order of checks: type, date, past date/time, empty phone, phone
		// format.
		assertEquals("请选择预约类型！", submitMessage(form));
		((RadioGroup) form.findViewById(R.id.promise_form_type_rdg)).check(R.id.promise_form_type_by);
		assertEquals("请选择到店日期！", submitMessage(form));
		form.dateAction(null);
		// Cancelling the date picker and then picking a time still fails on the date, so a time
		// alone never fills it in.
		ShadowDialog.getLatestDialog().cancel();
		pickTime(form);
		assertEquals("a cancelled date picker leaves the date empty", "请选择到店日期！", submitMessage(form));
		pickDate(form, -1);
		assertEquals("请选择未来的日期/时间", submitMessage(form));
		pickDate(form, 1);
		EditText tel = (EditText) form.findViewById(R.id.promise_form_edittel);
		tel.setText("");
		assertEquals("请填写联系电话", submitMessage(form));
		tel.setText("1380000");
		assertEquals("请检查手机号码输入是否正确！", submitMessage(form));
		// None of the rejected submits created a booking; the count is still the fixture's three.
		assertEquals(3, StubServer.list("bookings").size());
	}

	@Test
	public void myBookingsOpenADetailThatCanBeCancelled() {
		PromiseFormActivity form = Robolectric.setupActivity(PromiseFormActivity.class);
		((RadioGroup) form.findViewById(R.id.promise_form_type_rdg)).check(R.id.promise_form_type_by);
		pickDate(form, 1);
		pickTime(form);
		form.submit(null);
		dialogShown("预约成功");

		PromiseHistoryActivity history = Robolectric.buildActivity(PromiseHistoryActivity.class,
				fromMainScreen(R.id.all)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.data_order_list);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(history).getNextStartedActivity();
		// The new booking has id 4, passed to the detail screen as the mid extra.
		assertEquals("4", open.getStringExtra("mid"));

		PromiseDetailActivity detail = Robolectric.buildActivity(PromiseDetailActivity.class, open).setup().get();
		ListView table = (ListView) detail.findViewById(R.id.promise_detail_table);
		StubServerRule.waitFor(() -> "待受理".equals(row(table, 0, "title_right")));
		assertEquals("保养", row(table, 1, "title_right"));
		assertEquals("09:05", row(table, 3, "title_right"));
		assertEquals("13800000001", row(table, 4, "title_right"));
		// A waiting booking's detail has six rows, with state at index 0, type at 1, time at 3 and
		// phone at 4.
		assertEquals(6, table.getAdapter().getCount());

		detail.cancelPromise(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认取消本次预约吗？", message(confirm));
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		StubServerRule.waitFor(() -> "cancelled".equals(StubServer.find("bookings", "id", "4").getString("state")));
		StubServerRule.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(PromiseHistoryActivity.class.getName(), back.getComponent().getClassName());
		// After cancelling, the detail screen opens the history list with flag 3. The default of 4
		// makes a missing extra fail.
		assertEquals(3, back.getIntExtra("flag", 4));

		PromiseDetailActivity reopened = Robolectric.buildActivity(PromiseDetailActivity.class, open).setup().get();
		ListView again = (ListView) reopened.findViewById(R.id.promise_detail_table);
		// Once cancelled, the detail gains a seventh row, for the cancellation reason.
		StubServerRule.waitFor(() -> again.getAdapter().getCount() == 7);
		assertEquals("取消预约", row(again, 0, "title_right"));
		assertEquals("取消原因", row(again, 6, "title_left"));
	}

	@Test
	public void anEmptyListShowsTheTip() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		PromiseHistoryActivity history = Robolectric.buildActivity(PromiseHistoryActivity.class,
				new Intent().putExtra("flag", 4)).setup().get();
		StubServerRule.waitFor(() -> history.findViewById(R.id.data_order_request_tips).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, history.findViewById(R.id.data_order_list).getVisibility());
	}

	@Test
	public void aFinishedBookingCannotBeCancelledAndTheServerSaysWhy() {
		PromiseDetailActivity detail = Robolectric.buildActivity(PromiseDetailActivity.class,
				new Intent().putExtra("mid", "1")).setup().get();
		ListView table = (ListView) detail.findViewById(R.id.promise_detail_table);
		// A finished booking's detail has eight rows, with the rating at index 6.
		StubServerRule.waitFor(() -> table.getAdapter().getCount() == 8);
		assertEquals("评价", row(table, 6, "title_left"));
		detail.cancelPromise(null);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The server refuses the cancellation with its reason, and the state stays finished.
		assertEquals("该预约已完成，不能取消", message(dialogShown("提示")));
		assertEquals("finished", StubServer.find("bookings", "id", "1").getString("state"));
	}

	@Test
	public void rateAFinishedBooking() {
		PromisePingjiaActivity rate = Robolectric.buildActivity(PromisePingjiaActivity.class,
				new Intent().putExtra("mid", "1")).setup().get();
		((RadioGroup) rate.findViewById(R.id.promise_pingjia_radio)).check(R.id.radio_pingjia_vgood);
		((EditText) rate.findViewById(R.id.promise_jianyi_text)).setText("很快");
		rate.commitPingjia(null);
		AlertDialog thanks = dialogShown("提示");
		assertEquals("谢谢您的评价", message(thanks));
		JSONObject b = StubServer.find("bookings", "id", "1");
		assertEquals("rated", b.getString("state"));
		// The very-good radio is stored as its label text, together with the comment.
		assertEquals("非常满意", b.getString("evaluate"));
		assertEquals("很快", b.getString("evaluateInfo"));
		click(thanks, DialogInterface.BUTTON_POSITIVE);
		assertEquals(PromiseHistoryActivity.class.getName(),
				shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rate.isFinishing());
	}

	@Test
	public void ratingNeedsATypeAndAFinishedBooking() {
		PromisePingjiaActivity rate = Robolectric.buildActivity(PromisePingjiaActivity.class,
				new Intent().putExtra("mid", "1")).setup().get();
		((RadioGroup) rate.findViewById(R.id.promise_pingjia_radio)).clearCheck();
		rate.commitPingjia(null);
		assertEquals("请选择评价类型", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("finished", StubServer.find("bookings", "id", "1").getString("state"));

		// Booking 2 is refused by the server with its own message instead of being rated.
		rate = Robolectric.buildActivity(PromisePingjiaActivity.class, new Intent().putExtra("mid", "2")).setup().get();
		rate.commitPingjia(null);
		assertEquals("评价失败：该预约已评价，不能评价", message(dialogShown("提示")));
	}

	@Test
	public void sendFeedback() {
		MySettingActivity settings = Robolectric.setupActivity(MySettingActivity.class);
		((ListView) settings.findViewById(R.id.mycarListView)).performItemClick(null, 2, 2);
		RebackActivity reback = Robolectric.buildActivity(RebackActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		reback.commitReback(null);
		// Empty text is refused locally and no feedback is stored.
		assertEquals("请输入", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(0, StubServer.list("feedback").size());

		((EditText) reback.findViewById(R.id.reback_txt)).setText("希望增加夜间预约");
		reback.commitReback(null);
		click(dialogShown("提交成功"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(reback.isFinishing());
		JSONObject f = StubServer.list("feedback").getJSONObject(0);
		// The feedback is tied to the signed-in owner's car, 1001.
		assertEquals("1001", f.getString("carId"));
		assertEquals("希望增加夜间预约", f.getString("info"));
		// Sending feedback leaves the fixture's three bookings unchanged.
		assertEquals(3, StubServer.list("bookings").size());
	}
}

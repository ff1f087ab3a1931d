/*
 * Drives the store list, store pages, order payment, invoice and service-call screens under
 * Robolectric against the stub server, reading and changing its in-memory records through
 * StubServer to prove what each screen sent or shows. The rule gives every test its own stub
 * server, and login() signs in as the owner before each test, so every screen here runs with that
 * session. Each test builds its activity from an Intent carrying the extras the screen reads, then
 * clicks or calls callbacks directly. waitFor polls until a background answer has reached the
 * views, and started activities, dialogs and toasts are read back through Robolectric shadows.
 */
package com.almerex.obd.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.CallActivity;
import com.almerex.obd.client.activitys.FaPiaoActivity;
import com.almerex.obd.client.activitys.FaPiaoWanZhengActivity;
import com.almerex.obd.client.activitys.PromiseFormActivity;
import com.almerex.obd.client.activitys.PromiseHistoryActivity;
import com.almerex.obd.client.activitys.PromisePayActivity;
import com.almerex.obd.client.activitys.StoreAddressInfoActivity;
import com.almerex.obd.client.activitys.StoreDetailInfoActivity;
import com.almerex.obd.client.activitys.StoreListActivity;
import com.almerex.obd.client.view.PosDialog;
import com.almerex.obd.testing.StubServerRule;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;

/** Stores and their pages, paying a maintenance order, invoices and the service calls. */
@RunWith(RobolectricTestRunner.class)
public class StorePayInvoiceTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Before
	public void login() throws Exception {
		// JUnit applies the rule around @Before methods, so this login already talks to the stub
		// server that the rule has started.
		StubServerRule.loginAsOwner();
	}

	/**
	 * Package-level helper for reading a view's text. The cast throws ClassCastException if the id
	 * names a view that is not a TextView, and an id missing from the layout ends in a
	 * NullPointerException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void browseStoresPageByPageAndOpenOne() {
		// setupActivity runs the activity through create, start and resume, so the first page
		// request is already under way when the list is read.
		StoreListActivity stores = Robolectric.setupActivity(StoreListActivity.class);
		ListView list = (ListView) stores.findViewById(R.id.storeListview);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 5);
		// Trace: the first page gives a count of 5, page 2 brings in one more store for a count of
		// 6, and page 3 comes back empty, so the count stays at 6.
		for (int page = 2; page <= 3; page++) {
			synchronized (StubServer.class) { // the page answers after the user stops at the end once more
				StubServerRule.stopAtTheEndTwice(stores, list);
			}
			// Exactly one footer after two stops at the end shows that only one page load is in
			// flight.
			assertEquals("page " + page + " is loading, once", 1, list.getFooterViewsCount());
			// The test takes the last adapter position as the loading footer row.
			int footer = list.getAdapter().getCount() - 1;
			list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
			// Clicking the footer row must not open a store page.
			assertNull("the loading footer is no store", shadowOf(stores).getNextStartedActivity());
			// The footer is removed once the page's answer has been handled, which is the signal
			// that the page is done.
			StubServerRule.waitFor(() -> list.getFooterViewsCount() == 0);
			assertEquals(6, list.getAdapter().getCount());
		}
		// After the empty third page, a further idle scroll at the end starts no request, so no
		// footer appears.
		stores.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("no request after an empty page", 0, list.getFooterViewsCount());

		// The title's right button reloads from the first page, which brings the count back to 5.
		stores.findViewById(R.id.titleRightbtn).performClick();
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 5);
		// The refresh must re-enable paging that the empty page had stopped, so this scroll shows
		// the footer again and adds the sixth store.
		stores.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("refresh starts paging again", 1, list.getFooterViewsCount());
		StubServerRule.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(6, list.getAdapter().getCount());

		// Position 5 is the sixth row, the store that page 2 brought in, so its extras carry that
		// store's dealerId and name; passing a null view is enough to reach the item-click
		// listener.
		list.performItemClick(null, 5, 5);
		Intent open = shadowOf(stores).getNextStartedActivity();
		assertEquals("206", open.getStringExtra("dealerId"));
		assertEquals("北京博瑞大众4S店", open.getStringExtra("dealerName"));
	}

	@Test
	public void storePageShowsTheDealerAndItsButtonOpensTheBookingForm() throws Exception {
		// The store pages read only these two extras.
		Intent open = new Intent().putExtra("dealerId", "203").putExtra("dealerName", "北京运通大众4S店");
		StoreDetailInfoActivity page = Robolectric.buildActivity(StoreDetailInfoActivity.class, open).setup().get();
		assertEquals("4S店详情", text(page, R.id.titleText));
		// The page content is a WebView, so the test checks the loaded URL: dealerId comes from
		// the Intent and passport is the session value from the owner login.
		String url = shadowOf((WebView) page.findViewById(R.id.storeInfoWebView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/V10/dealerDetail4MaintainPage?dealerId=203&passport=pass1001"));

		// The next button opens the booking form and passes on the same dealerId.
		page.findViewById(R.id.next).performClick();
		Intent form = shadowOf(page).getNextStartedActivity();
		assertEquals(PromiseFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("203", form.getStringExtra("dealerId"));
	}

	@Test
	public void storeMapPage() throws Exception {
		Intent open = new Intent().putExtra("dealerId", "202").putExtra("dealerName", "北京华通大众4S店");
		StoreAddressInfoActivity page = Robolectric.buildActivity(StoreAddressInfoActivity.class, open).setup().get();
		assertEquals("4S店地址", text(page, R.id.titleText));
		// The map page hides the linerBottom bar.
		assertEquals(View.GONE, page.findViewById(R.id.linerBottom).getVisibility());
		String url = shadowOf((WebView) page.findViewById(R.id.storeInfoWebView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/V10/dealerMapPage?dealerId=202&passport=pass1001"));
	}

	@Test
	public void payAnOrderWithWeChatWhichStaysUnpaid() {
		// mid is the order number the screen shows, supportCardPay set to 1 makes the POS option
		// visible (compare GONE further down, where it is absent), and couponId 101 is the coupon
		// whose discount gives the price.
		Intent open = new Intent().putExtra("mid", "1").putExtra("supportCardPay", 1).putExtra("couponId", 101L);
		PromisePayActivity pay = Robolectric.buildActivity(PromisePayActivity.class, open).setup().get();
		// The price arrives asynchronously, after the server applies the coupon.
		StubServerRule.waitFor(() -> "312".equals(text(pay, R.id.promise_pay_price)));
		assertEquals("1", text(pay, R.id.promise_pay_no));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.paytype_switch_pos).getVisibility());
		// The WeChat request list may already hold earlier requests, so this size is the baseline
		// and only the request at index sent is checked.
		int sent = WXAPIFactory.getSentRequests().size();

		// Choosing WeChat shows its tick and hides the Alipay tick.
		pay.chosePayType(pay.findViewById(R.id.paytype_switch_wx));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.promise_pay_wx_yes).getVisibility());
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.promise_pay_zfb_yes).getVisibility());
		pay.findViewById(R.id.promise_pay_btn).performClick();
		// The request is sent only after the server has answered the pay click, so the test waits
		// for it to appear.
		StubServerRule.waitFor(() -> WXAPIFactory.getSentRequests().size() == sent + 1);
		// Runs the payment timeout task at once instead of waiting for its delay; the booking must
		// still be unpaid afterwards.
		pay.new PayTimeoutTask().run();

		JSONObject flow = StubServer.list("payFlows").getJSONObject(0);
		PayReq req = (PayReq) WXAPIFactory.getSentRequests().get(sent);
		// prepayId is "wx" followed by the flow number the server recorded, which ties the WeChat
		// request to that flow.
		assertEquals("wx" + flow.getString("payFlowNo"), req.prepayId);
		assertEquals("wx5f2c8a41d0b7e913", req.appId);
		// Worked number: 368 × 0.85 = 312.8, and the recorded amount is 312.
		assertEquals("368 at the coupon's 8.5折", 312, flow.getIntValue("amount"));
		assertFalse(StubServer.find("bookings", "id", "1").getBooleanValue("paid"));

		// The unpaid order must appear under the to-pay filter of the main screen, and clicking it
		// reopens payment for mid 1.
		PromiseHistoryActivity toPay = Robolectric.buildActivity(PromiseHistoryActivity.class,
				BookingTest.fromMainScreen(R.id.daifukuan)).setup().get();
		ListView list = (ListView) toPay.findViewById(R.id.data_order_list);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(toPay).getNextStartedActivity().getStringExtra("mid"));
	}

	@Test
	public void aPaidOrderIsSeenByThePollingAndClosesTheScreen() {
		// No coupon and no card-pay extra, so the plain order price applies.
		PromisePayActivity pay = Robolectric.buildActivity(PromisePayActivity.class,
				new Intent().putExtra("mid", "1")).setup().get();
		pay.chosePayType(pay.findViewById(R.id.paytype_switch_zfb));
		pay.findViewById(R.id.promise_pay_btn).performClick();
		// Once the server holds the pay flow, the booking is marked paid directly in the stub
		// state; the screen's polling has to notice this by itself and finish with the success
		// toast.
		StubServerRule.waitFor(() -> StubServer.list("payFlows").size() == 1);
		StubServer.find("bookings", "id", "1").put("paid", true);
		StubServerRule.waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWithoutAMethodOpensThePosDialogAndAsksNothing() {
		PromisePayActivity pay = Robolectric.buildActivity(PromisePayActivity.class,
				new Intent().putExtra("mid", "1")).setup().get();
		// Without supportCardPay the POS option is hidden.
		assertEquals(View.GONE, pay.findViewById(R.id.paytype_switch_pos).getVisibility());
		// With no payment method chosen, the pay click opens the POS dialog instead of creating a
		// pay flow.
		pay.onPayClick(null);
		// Clicking the dialog's image closes it, and the empty payFlows list shows that nothing
		// reached the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.pos_image).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PosDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, StubServer.list("payFlows").size());
	}

	@Test
	public void anExpiredCouponIsRefusedByTheServer() {
		PromisePayActivity pay = Robolectric.buildActivity(PromisePayActivity.class,
				new Intent().putExtra("mid", "1").putExtra("couponId", 104L)).setup().get();
		// Coupon 104 is refused by the server with a toast, and the price stays empty because no
		// amount was ever set.
		StubServerRule.waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(pay, R.id.promise_pay_price));
	}

	@Test
	public void requestAnInvoiceThenSeeItWithItsCourier() {
		Intent open = new Intent().putExtra("maintainNo", "1");
		// maintainNo selects the order that the invoice is for.
		FaPiaoActivity form = Robolectric.buildActivity(FaPiaoActivity.class, open).setup().get();
		// Each submit stops at the first empty field, in the order title, recipient name, phone,
		// address, and shows a toast naming that field.
		form.findViewById(R.id.cmmit_btn).performClick();
		assertEquals("请输入个人或单位名称", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.fapiao_taitou)).setText(" 北京某某科技有限公司 ");
		form.findViewById(R.id.cmmit_btn).performClick();
		assertEquals("请输入收件人姓名", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.fapiao_name)).setText("张三");
		form.findViewById(R.id.cmmit_btn).performClick();
		assertEquals("请输入收件人电话", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.fapiao_phone)).setText("13900000000");
		form.findViewById(R.id.cmmit_btn).performClick();
		assertEquals("请输入邮件地址", ShadowToast.getTextOfLatestToast());
		// The failed submits sent nothing: the single invoice counted here was already in the stub
		// data before the form was used.
		assertEquals(1, StubServer.list("invoices").size());
		((TextView) form.findViewById(R.id.fapiao_dress)).setText("北京市海淀区中关村大街1号");
		// With all four fields filled, the request goes out and the form finishes once the server
		// accepts it.
		form.findViewById(R.id.cmmit_btn).performClick();
		StubServerRule.waitFor(form::isFinishing);
		assertEquals("发票申请已提交", ShadowToast.getTextOfLatestToast());

		// Reopening the form for the same order refills the last entries; the title comes back
		// without the spaces typed around it.
		FaPiaoActivity again = Robolectric.buildActivity(FaPiaoActivity.class, open).setup().get();
		assertEquals("the last entries come back", "北京某某科技有限公司", text(again, R.id.fapiao_taitou));

		FaPiaoWanZhengActivity shown = Robolectric.buildActivity(FaPiaoWanZhengActivity.class, open).setup().get();
		// Invoice details load asynchronously, so the test waits for the courier number before
		// comparing the fields.
		StubServerRule.waitFor(() -> !text(shown, R.id.fapiao_kuaididanhao).isEmpty());
		assertEquals("北京某某科技有限公司", text(shown, R.id.fapiao_taitou1));
		assertEquals("张三", text(shown, R.id.fapiao_name1));
		assertEquals("13900000000", text(shown, R.id.fapiao_phone1));
		assertEquals("北京市海淀区中关村大街1号", text(shown, R.id.fapiao_dress1));
		assertEquals("SF3100000002", text(shown, R.id.fapiao_kuaididanhao));
		assertEquals("顺丰速运", text(shown, R.id.fapiao_kauidiname));
	}

	@Test
	public void invoiceErrorsShowTheServersMessage() {
		// The server already holds an invoice for order 2.
		FaPiaoActivity twice = Robolectric.buildActivity(FaPiaoActivity.class,
				new Intent().putExtra("maintainNo", "2")).setup().get();
		// All four fields get a value, so local validation passes and the request reaches the
		// server.
		for (int id : new int[] { R.id.fapiao_taitou, R.id.fapiao_name, R.id.fapiao_phone, R.id.fapiao_dress }) {
			((TextView) twice.findViewById(id)).setText("x");
		}
		twice.findViewById(R.id.cmmit_btn).performClick();
		StubServerRule.waitFor(() -> "该订单已申请发票".equals(ShadowToast.getTextOfLatestToast()));
		// On a server error the form shows the server's message and stays open.
		assertFalse(twice.isFinishing());

		// No invoice has been requested for order 1 in this test, so the detail screen shows the
		// server's message instead of details.
		Robolectric.buildActivity(FaPiaoWanZhengActivity.class, new Intent().putExtra("maintainNo", "1")).setup();
		StubServerRule.waitFor(() -> "该订单尚未申请发票".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theThreeServiceNumbersFromTheLoginAreDialled() {
		// fromMainScreen builds the Intent that the main screen's call button would send.
		CallActivity call = Robolectric.buildActivity(CallActivity.class, BookingTest.fromMainScreen(R.id.call7)).setup().get();
		call.weixiuAction(null);
		Intent i = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		// The repair and insurance numbers are the ones the login answer supplied.
		assertEquals("tel:4008001001", i.getDataString());
		call.baoxianAction(null);
		assertEquals("tel:4008003001", shadowOf(call).getNextStartedActivity().getDataString());
		// The customer-service number depends on the hour: 7 through 19 inclusive gives the first
		// number, so 19:59 still dials it, while from 20:00 the other number is used.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		call.kefuAction(null);
		assertEquals(hour >= 7 && hour <= 19 ? "tel:4008000007" : "tel:4008002001",
				shadowOf(call).getNextStartedActivity().getDataString());
	}
}

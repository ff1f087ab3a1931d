/*
 * Robolectric tests of the package screens, run against the server state of StubServerRule. They
 * cover buying a package from its detail page, paying for its order, and the owner's own packages
 * with refund and booking. order finds an order in state() by its number, so the tests check
 * status and payMethod on the server side as well as on screen. refund drives the confirm dialog
 * of MyDiscountPackageInfoActivity. WeChat pay requests are read from WXAPIFactory.getSentRequests
 * and compared by count before and after a press.
 */
package com.almerex.obd.offers;

import static com.almerex.obd.offers.OffersTesting.cell;
import static com.almerex.obd.offers.OffersTesting.click;
import static com.almerex.obd.offers.OffersTesting.home;
import static com.almerex.obd.offers.OffersTesting.next;
import static com.almerex.obd.offers.OffersTesting.open;
import static com.almerex.obd.offers.OffersTesting.rows;
import static com.almerex.obd.offers.OffersTesting.text;
import static com.almerex.obd.offers.OffersTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.DiscountPackageInfoActivity;
import com.almerex.obd.client.activitys.DiscountPackagePayActivity;
import com.almerex.obd.client.activitys.DiscountPackagesActivity;
import com.almerex.obd.client.activitys.MyDiscountPackageInfoActivity;
import com.almerex.obd.client.activitys.MyDiscountPackagesActivity;
import com.almerex.obd.client.activitys.StoreListActivity;
import com.almerex.obd.testing.StubServerRule;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Packages: list, detail with its stores, buy, WeChat prepay (stays unpaid); my packages and refund. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Returns the first order whose orderNo matches, or null. Callers read fields from it at once,
	 * so the number must exist.
	 */
	private static JSONObject order(String no) {
		for (Object o : StubServerRule.state().getJSONArray("packageOrders")) {
			if (no.equals(((JSONObject) o).getString("orderNo"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * The right title button asks for confirmation, and only pressing OK in that dialog sends the
	 * refund. The dialog must be closed afterwards.
	 */
	private static void refund(MyDiscountPackageInfoActivity info) {
		info.findViewById(R.id.titleRightbtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要申请退款吗?", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
		confirm.findViewById(R.id.dialog_ok).performClick();
		assertTrue(!confirm.isShowing());
	}

	@Test
	public void buyAPackageAndPayWithWeChatLeavesTheOrderUnpaid() throws Exception {
		StubServerRule.loginAsOwner();
		// A store is added to the package at index 2, so that package's detail lists three stores.
		StubServerRule.state().getJSONArray("packages").getJSONObject(2).getJSONArray("stores")
				.add(new JSONObject().fluentPut("name", "城北店"));
		// onDiscountClick on the main screen starts the package list, and next takes that intent.
		home().onDiscountClick(null);
		DiscountPackagesActivity list = open(DiscountPackagesActivity.class, next(DiscountPackagesActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.myPackages);
		rows(rows, 3);
		assertEquals("精致洗车十次卡", cell(rows, 2, R.id.package_row_name));
		assertEquals("￥199.00", cell(rows, 2, R.id.package_row_info));
		// Row 2 carries tcId 3 to the detail screen.
		click(rows, 2);

		Intent detailIntent = next(DiscountPackageInfoActivity.class);
		assertEquals(3L, detailIntent.getLongExtra("tcId", 0));
		DiscountPackageInfoActivity detail = open(DiscountPackageInfoActivity.class, detailIntent);
		// The detail fills in only after the server answers, so its name is awaited.
		StubServerRule.waitFor(() -> "精致洗车十次卡".equals(text(detail, R.id.taocan_name)));
		assertEquals("￥199.00", text(detail, R.id.taocan_price));
		// showMoreMd opens the store panel. Picking a store writes its name to taocan_mendian and
		// hides the panel again.
		detail.showMoreMd(null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.toacan_mendian_rl).getVisibility());
		ListView stores = (ListView) detail.findViewById(R.id.taocan_mendian_ll);
		rows(stores, 3);
		// Idling the main looper lets the list lay out; three children means every store row was
		// laid out.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, stores.getChildCount()); // every store is laid out, not the first alone
		click(stores, 1);
		assertEquals("高新店", text(detail, R.id.taocan_mendian));
		assertEquals(View.GONE, detail.findViewById(R.id.toacan_mendian_rl).getVisibility());

		// payPackage creates the order at once, so it exists as unpaid before any payment. The
		// price extra is in cents: 19900 for ￥199.00.
		detail.payPackage(null);
		Intent payIntent = next(DiscountPackagePayActivity.class);
		String orderNo = payIntent.getStringExtra("orderNo");
		assertEquals("unpaid", order(orderNo).getString("status"));
		assertEquals(19900, payIntent.getIntExtra("price", 0));
		DiscountPackagePayActivity pay = open(DiscountPackagePayActivity.class, payIntent);
		assertEquals(orderNo, text(pay, R.id.promise_pay_no));
		assertEquals("￥199.00", text(pay, R.id.promise_pay_realprice));

		// Pressing pay before a method is chosen only shows a toast.
		pay.findViewById(R.id.promise_pay_btn).performClick();
		toast("请选择支付方式");
		// The count of sent requests is taken first, so this press's WeChat request is the one
		// beyond that count and the last in the list.
		int sent = WXAPIFactory.getSentRequests().size();
		pay.findViewById(R.id.paytype_switch_wx).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.promise_pay_wx_yes).getVisibility());
		pay.findViewById(R.id.promise_pay_btn).performClick();
		StubServerRule.waitFor(() -> WXAPIFactory.getSentRequests().size() > sent);
		List<BaseReq> reqs = WXAPIFactory.getSentRequests();
		PayReq req = (PayReq) reqs.get(reqs.size() - 1);
		// The request carries the order's prepayId from the server, and payMethod becomes "2". The
		// order stays unpaid and the screen stays open, since nothing here reports a finished
		// payment.
		assertEquals(order(orderNo).getString("prepayId"), req.prepayId);
		assertEquals("2", order(orderNo).getString("payMethod"));
		assertEquals("unpaid", order(orderNo).getString("status"));
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void aBoughtPackageIsRefundedOnceAfterConfirming() throws Exception {
		StubServerRule.loginAsOwner();
		// Marking the order paid in state() puts it among the owner's packages.
		order("TC202611010001").put("status", "paid");
		MyDiscountPackagesActivity mine = open(MyDiscountPackagesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyDiscountPackagesActivity.class));
		ListView rows = (ListView) mine.findViewById(R.id.myPackages);
		rows(rows, 1);
		assertEquals("订单号：TC202611010001", cell(rows, 0, R.id.package_row_info));
		click(rows, 0);
		Intent i = next(MyDiscountPackageInfoActivity.class);
		assertEquals(2L, i.getLongExtra("tcId", 0));
		MyDiscountPackageInfoActivity info = open(MyDiscountPackageInfoActivity.class, i);
		StubServerRule.waitFor(() -> "大保养套餐".equals(text(info, R.id.taocan_name)));

		// The first refund moves the order to refunding. A second request is refused, and a
		// freshly opened list no longer shows the order.
		refund(info);
		toast("退款申请已提交，订单状态：退款中");
		assertEquals("refunding", order("TC202611010001").getString("status"));
		refund(info);
		toast("该订单不能申请退款");
		rows((ListView) open(MyDiscountPackagesActivity.class, new Intent(info, MyDiscountPackagesActivity.class))
				.findViewById(R.id.myPackages), 0);

		// yuyue starts StoreListActivity with the package's tcId 2.
		info.yuyue(null);
		assertEquals(2L, next(StoreListActivity.class).getLongExtra("tcId", 0));
	}

	@Test
	public void unknownPackageExpiredLoginAlipayAndTheToggleOfPayMethods() throws Exception {
		StubServerRule.loginAsOwner();
		// tcId 99 matches no package, so the detail screen only shows a toast.
		open(DiscountPackageInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DiscountPackageInfoActivity.class).putExtra("tcId", 99L));
		toast("套餐不存在");

		// The order is created by calling the buy endpoint directly. Its number and price go into
		// the pay screen's intent under the same extras payPackage used above.
		JSONObject data = StubServerRule.call("http://app.obd-service.example/V10/goods/buy", "goodsId", "1", "carId",
				"1001", "passport", "pass1001").getJSONObject("data");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiscountPackagePayActivity.class)
				.putExtra("orderNo", data.getString("orderNo")).putExtra("price", data.getIntValue("price"));
		DiscountPackagePayActivity pay = open(DiscountPackagePayActivity.class, i);
		View zfb = pay.findViewById(R.id.paytype_switch_zfb);
		// Each press on the zfb switch flips the choice: the first shows the zfb mark, and the
		// second brings back the WeChat mark with the zfb mark hidden.
		zfb.performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.promise_pay_zfb_yes).getVisibility());
		zfb.performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.promise_pay_wx_yes).getVisibility());
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.promise_pay_zfb_yes).getVisibility());
		pay.findViewById(R.id.paytype_switch_wx).performClick();
		int sent = WXAPIFactory.getSentRequests().size();
		pay.findViewById(R.id.promise_pay_btn).performClick();
		// The latest dialog after the press is the loading box awaited below.
		Dialog loading = ShadowDialog.getLatestDialog();
		// the app has handled the prepay answer once its loading box is closed
		StubServerRule.waitFor(() -> !loading.isShowing()
				&& "1".equals(order(data.getString("orderNo")).getString("payMethod")));
		// With payMethod "1" recorded, the order is still unpaid and no WeChat request was sent.
		assertEquals("unpaid", order(data.getString("orderNo")).getString("status"));
		assertEquals(sent, WXAPIFactory.getSentRequests().size());

		// loginAsOwner returns the preferences. Overwriting passport makes the next server call
		// end in the expired-login toast.
		StubServerRule.loginAsOwner().edit().putString("passport", "gone").commit();
		open(DiscountPackagesActivity.class, new Intent(RuntimeEnvironment.getApplication(), DiscountPackagesActivity.class));
		toast("登录已失效，请重新登录");
	}
}

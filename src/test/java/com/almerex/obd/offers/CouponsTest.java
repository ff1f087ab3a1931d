/*
 * Robolectric tests of the coupon screens, run against the server state that StubServerRule sets
 * up and exposes through state(). The OffersTesting helpers open a screen, catch the next started
 * intent and wait for list rows. page finds the ListView of one ViewPager page in
 * MyCouponsActivity by the "position" argument of its fragment. The tests cover the per-status
 * pages for a logged-in owner, the bundled rows and the refusal toast for a guest, and
 * SelectCouponsActivity. That picker loads more rows on scroll and returns either the chosen
 * coupon id or a cancel.
 */
package com.almerex.obd.offers;

import static com.almerex.obd.offers.OffersTesting.cell;
import static com.almerex.obd.offers.OffersTesting.click;
import static com.almerex.obd.offers.OffersTesting.home;
import static com.almerex.obd.offers.OffersTesting.next;
import static com.almerex.obd.offers.OffersTesting.open;
import static com.almerex.obd.offers.OffersTesting.rows;
import static com.almerex.obd.offers.OffersTesting.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.MyCouponsActivity;
import com.almerex.obd.client.activitys.SelectCouponsActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My coupons per status (and a guest's bundled ones), and choosing a coupon for a payment. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
	/**
	 * Each test runs with the rule's server in place; a test that needs a user calls loginAsOwner
	 * first.
	 */
	@Rule
	public final StubServerRule server = new StubServerRule();

	/** The list of the coupon page at that position (0 all, 1 unused, ...). */
	private static ListView page(MyCouponsActivity a, int position) {
		// A pager fragment has a view only once it is created, so this waits until the fragment
		// whose "position" argument matches has one. Every fragment in the manager must carry an
		// arguments bundle, or getInt is called on null.
		StubServerRule.waitFor(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (f.getArguments().getInt("position") == position && f.getView() != null) {
					return true;
				}
			}
			return false;
		});
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("position") == position) {
				// The page's list is the first child of its fragment's root ViewGroup.
				return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
			}
		}
		return null;
	}

	@Test
	public void myCouponsAreListedPerStatus() throws Exception {
		StubServerRule.loginAsOwner();
		// youhuijuan9 on the main screen starts MyCouponsActivity, and next takes that intent so
		// the screen opens as the app would open it.
		home().youhuijuan9(null);
		MyCouponsActivity a = open(MyCouponsActivity.class, next(MyCouponsActivity.class));
		ListView all = page(a, 0);
		// Page 0 lists coupons of every status, four here: rows 2 and 3 are a used coupon and an
		// expired one, while page 1 keeps only the two unused ones.
		rows(all, 4);
		assertEquals("折扣券", cell(all, 0, R.id.coupon_type));
		assertEquals("8.5折", cell(all, 0, R.id.coupon_discount));
		assertEquals("20.0元", cell(all, 1, R.id.coupon_discount));
		assertEquals("已使用", cell(all, 2, R.id.coupon_state));
		assertEquals("已失效", cell(all, 3, R.id.coupon_state));
		ListView unused = page(a, 1);
		rows(unused, 2);
		assertEquals("YH0102", cell(unused, 1, R.id.coupon_code));
		((android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager_message)).setCurrentItem(3);
		// Page 3 is looked up only after the pager is moved to item 3, since a ViewPager creates
		// pages near its current item.
		ListView expired = page(a, 3);
		rows(expired, 1);
		assertEquals("满500减80", cell(expired, 0, R.id.coupon_rule));
	}

	@Test
	public void aGuestSeesTheBundledCouponsAndTheServersRefusal() {
		// Without a login no passport is stored. The list still shows three coupons, DEMO0001
		// first, and the server's answer shows up only as the expired-login toast.
		MyCouponsActivity a = open(MyCouponsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCouponsActivity.class));
		ListView all = page(a, 0);
		rows(all, 3);
		assertEquals("DEMO0001", cell(all, 0, R.id.coupon_code));
		toast("登录已失效，请重新登录");
	}

	@Test
	public void aValidCouponIsChosenAndPagedByScrolling() throws Exception {
		StubServerRule.loginAsOwner();
		for (int i = 0; i < 10; i++) {
			// Ten unexpired type 1 coupons, with ids 200 to 209 and codes P0 to P9, are added for
			// car 1001, so the valid coupons fill more than a first page of ten.
			StubServerRule.state().getJSONArray("coupons").add(new JSONObject().fluentPut("id", 200 + i)
					.fluentPut("carId", "1001").fluentPut("code", "P" + i).fluentPut("rule", "满100减10")
					.fluentPut("endDate", "2030-01-01").fluentPut("status", 1).fluentPut("type", 1).fluentPut("discount", 90));
		}
		SelectCouponsActivity s = open(SelectCouponsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectCouponsActivity.class));
		ListView list = (ListView) s.findViewById(R.id.selectCouponsListView);
		rows(list, 10);
		// Measuring and laying out the list 20000 pixels tall puts every row on screen. The idle
		// scroll state sent next to the activity's own listener is then expected to load the next
		// page, taking the count from 10 to 11, with P9 last at index 10.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(list, 11);
		assertEquals("only discount coupons (type 1), unexpired", "P9", cell(list, 10, R.id.coupon_code));
		// Row 0 is a coupon from the initial state with id 101. Choosing it sets RESULT_OK, puts
		// that id in the long extra couponId and finishes the screen.
		click(list, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(101L, shadowOf(s).getResultIntent().getLongExtra("couponId", 0));
		assertTrue(s.isFinishing());

		SelectCouponsActivity none = open(SelectCouponsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectCouponsActivity.class));
		// A second picker closed through the no-coupon image returns RESULT_CANCELED, so the
		// caller can tell no coupon from a chosen one.
		none.findViewById(R.id.coupn_noneImg).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
		assertTrue(none.isFinishing());
	}
}

/*
 * Scroll listener that drives paging on the coupon picker by calling loadCoupons with the next
 * page number.
 */
package com.almerex.obd.client.activitys;

import android.widget.AbsListView;

/**
 * 选择优惠券的翻页：停在最后一行且还有更多时，加上“正在加载”行并取下一页
 */
public class CouponScrollListener implements AbsListView.OnScrollListener {
	private final SelectCouponsActivity activity;

	public CouponScrollListener(SelectCouponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer also acts as an in-flight flag. While it is attached no second request
		// starts, and CouponCallback removes it when the request finishes. The request fires only
		// when scrolling stops with the last row visible.
		if (scrollState == SCROLL_STATE_IDLE && activity.hasMore
				&& activity.couponListView.getFooterViewsCount() == 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			activity.couponListView.addFooterView(activity.emptyView);
			activity.loadCoupons(activity.pageNo + 1, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

/*
 * Pages the coupon wallet. When scrolling stops on the last row and the previous page was not
 * empty, it shows the loading footer and asks for the next page.
 */
package com.almerex.obd.client.activitys.fragment;

import android.widget.AbsListView;

/**
 * 券包的翻页：停在最后一行且上一页不空时，加上“正在加载”行并取下一页
 */
public class CouponScrollListener implements AbsListView.OnScrollListener {
	private final MyCouponsFragment fragment;

	public CouponScrollListener(MyCouponsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only reacts once scrolling has stopped, paging is still on, the adapter exists and the
		// last visible position equals the last index. Because footer views are counted, that last
		// index includes them.
		if (scrollState == SCROLL_STATE_IDLE && fragment.canLoadMore && fragment.couponListAdapter != null
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The flag is cleared before the request so repeated idle events cannot ask for the
			// same page twice. CouponListCallback sets it again from the size of the page it
			// receives.
			fragment.canLoadMore = false;
			fragment.couponsListView.addFooterView(fragment.footerLayoutView);
			fragment.pageNo++;
			fragment.queryData(fragment.pageNo, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

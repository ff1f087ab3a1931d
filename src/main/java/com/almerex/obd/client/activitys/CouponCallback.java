/*
 * Reply handler for one page of selectable coupons. Rows are converted with
 * CouponListCallback.toCoupon, and the activity's page number and hasMore flag are updated.
 * onFinish removes the loading footer added by CouponScrollListener, which lets the next page be
 * requested.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.almerex.obd.client.activitys.fragment.CouponListCallback;
import com.almerex.obd.client.domain.Coupon;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

/**
 * 可用优惠券一页的回复：clearAll 时替换列表，否则追加；空页表示没有更多
 */
public class CouponCallback extends AsyncHttpResponseHandler {
	private final SelectCouponsActivity activity;
	private final int pageIndex;
	private final boolean clearAll;

	public CouponCallback(SelectCouponsActivity activity, Context context, boolean showProgress, int pageIndex,
			boolean clearAll) {
		super(context, showProgress);
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.clearAll = clearAll;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		JSONArray data = JSON.parseObject(response).getJSONArray("data");
		if (clearAll) {
			// Clearing only inside the success path keeps the old list visible when a refresh
			// fails.
			activity.coupons.clear();
		}
		for (int i = 0; i < data.size(); i++) {
			Coupon coupon = CouponListCallback.toCoupon(data.getJSONObject(i));
			activity.coupons.add(coupon);
		}
		// pageNo advances only on success, so a failed page is asked for again with the same
		// number on the next scroll.
		activity.pageNo = pageIndex;
		// Only an empty page ends paging. For example, a last page of 3 rows still sets hasMore,
		// and the following empty page clears it.
		activity.hasMore = !data.isEmpty();
		activity.couponAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.show(context, PackagesLoadCallback.errorMsg(error), Toast.LENGTH_LONG);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		activity.couponListView.removeFooterView(activity.emptyView);
	}
}

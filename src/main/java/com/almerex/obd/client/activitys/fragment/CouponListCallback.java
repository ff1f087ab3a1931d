/*
 * Handles one page of coupons. With clearAll the adapter's list is replaced, otherwise the page is
 * appended. An empty page turns off further paging, and the loading footer is removed once the
 * request ends, whether it succeeded or failed. toCoupon turns one JSON coupon into a Coupon with
 * its type label and discount text.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.client.domain.Coupon;
import com.almerex.obd.client.http.AsyncHttpResponseHandler;
import com.almerex.obd.client.utils.ToastUtil;

/**
 * 券包一页的回复：clearAll 时替换列表，否则追加；空页后不再翻页
 */
public class CouponListCallback extends AsyncHttpResponseHandler {
	private final MyCouponsFragment fragment;
	private final boolean clearAll;

	public CouponListCallback(MyCouponsFragment fragment, Context context, boolean showProgress, boolean clearAll) {
		super(context, showProgress);
		this.fragment = fragment;
		this.clearAll = clearAll;
	}

	@Override
	public boolean isProcessJson() {
		return true;
	}

	@Override
	public void onSuccess(String response) {
		// The reply is parsed before checking the adapter, so a malformed reply fails here even if
		// the page is gone.
		JSONArray data = JSON.parseObject(response).getJSONArray("data");
		// The adapter is null when the page is gone, and the result is then dropped.
		if (fragment.couponListAdapter == null) {
			return;
		}
		if (clearAll) {
			fragment.couponListAdapter.clear();
		}
		for (int i = 0; i < data.size(); i++) {
			fragment.couponListAdapter.add(toCoupon(data.getJSONObject(i)));
		}
		// Paging stops on the first empty page. This flag is what the scroll listener checks
		// before asking for the next page.
		fragment.canLoadMore = !data.isEmpty();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// An IllegalStateException's own message is shown to the user; any other error shows the
		// generic service message.
		ToastUtil.show(context, error instanceof IllegalStateException ? error.getMessage()
				: "当前服务异常，请稍后再试 ^_^", Toast.LENGTH_LONG);
	}

	@Override
	public void onFinish() {
		// Runs after both success and failure, so the loading footer added by the scroll listener
		// is always removed.
		super.onFinish();
		if (fragment.couponsListView != null) {
			fragment.couponsListView.removeFooterView(fragment.footerLayoutView);
		}
	}

	/** 服务端的券与自带示例券同样换算：类型名、折扣文字、已用与有效 */
	public static Coupon toCoupon(JSONObject jo) {
		Coupon coupon = new Coupon();
		coupon.setRule(jo.getString("rule"));
		coupon.setCode(jo.getString("code"));
		coupon.setEndDate(jo.getString("endDate"));
		int status = jo.getIntValue("status");
		// A status of 3 marks the coupon as used.
		coupon.setUsed(status == 3);
		coupon.setId(jo.getLongValue("id"));
		int type = jo.getIntValue("type");
		coupon.setType(type);
		if (type == 1) {
			coupon.setTypeName("折扣券");
			// For discount coupons the discount is stored in tenths, so a discount of 85 shows
			// "8.5折".
			coupon.setDiscountText((((double) jo.getIntValue("discount")) / 10.0d) + "折");
		} else if (type == 2 || type == 3) {
			coupon.setTypeName(type == 2 ? "现金券" : "满减券");
			// For cash and full-reduction coupons the amount is stored in hundredths, so a
			// discount of 500 shows "5.0元".
			coupon.setDiscountText((((double) jo.getIntValue("discount")) / 100.0d) + "元");
		} else {
			coupon.setTypeName("其他");
			coupon.setDiscountText("其他");
		}
		// Only statuses 1 and 2 count as valid.
		coupon.setValid(status == 2 || status == 1);
		return coupon;
	}
}

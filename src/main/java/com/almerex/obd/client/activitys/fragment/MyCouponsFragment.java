/*
 * Shows one status tab of the user's coupons in a list; the tab number comes from the fragment
 * arguments and is sent as the request's status. onCreate starts the first page request before any
 * view exists, and onCreateView then builds the list in code and picks its data source. Logged-in
 * users get an adapter over couponItems, while guests on tabs 0 and 1 get coupons parsed from a
 * bundled asset. Taps, scrolling and the server reply are handled by CouponItemClickListener,
 * CouponScrollListener and CouponListCallback, each of which is given this fragment.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.CouponAdapter;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.domain.Coupon;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LoadingViewFactory;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    static final String TAG = MyCouponsFragment.class.getSimpleName();
    View footerLayoutView;
    ListView couponsListView;
    private int position;
    CouponAdapter couponListAdapter;
    private SharedPreferences sprefs;
    private View view;
    /**
     * Handed to the adapter for logged-in users.
     */
    private List<Coupon> couponItems = new ArrayList();
    /**
     * Next page to request; it starts at 1 and is what queryData sends.
     */
    int pageNo = 1;
    /**
     * Reset to true each time onCreateView rebuilds the view.
     */
    boolean canLoadMore = true;

    public static MyCouponsFragment newInstance(int position) {
        MyCouponsFragment fragment = new MyCouponsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.position = getArguments().getInt(ARG_POSITION);
        LogUtil.d(TAG, "position==" + this.position);
        // The first request runs once per fragment creation, not in onCreateView, so rebuilding
        // only the view does not fetch again.
        queryData(this.pageNo, true);
        LogUtil.d(TAG, "====++++++++++++++++++++=");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "==============");
        this.canLoadMore = true;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(lp);
        this.footerLayoutView = LoadingViewFactory.create(getActivity());
        this.couponsListView = new ListView(getActivity());
        this.couponsListView.setLayoutParams(lp);
        this.couponsListView.setCacheColorHint(Color.TRANSPARENT);
        this.couponsListView.setVerticalScrollBarEnabled(false);
        // Divider height is given in pixels.
        this.couponsListView.setDividerHeight(30);
        // sprefs is first set here, so it stays null until the view exists.
        this.sprefs = getActivity().getSharedPreferences("System", Context.MODE_PRIVATE);
        // A guest gets an adapter only for positions 0 and 1. For any other position couponListAdapter
        // stays null and the list is empty.
        if (this.sprefs.getBoolean("isUser", false)) {
            this.couponListAdapter = new CouponAdapter(getActivity(), this.couponItems);
        } else if (this.position == 0 || this.position == 1) {
            // The asset list is built anew on each view creation and is not stored in couponItems.
            this.couponListAdapter = new CouponAdapter(getActivity(), getNoUserList());
        }
        this.couponsListView.setAdapter(this.couponListAdapter);
        frameLayout.addView(this.couponsListView);
        this.couponsListView.setOnItemClickListener(new CouponItemClickListener(this));
        this.couponsListView.setOnScrollListener(new CouponScrollListener(this));
        return frameLayout;
    }

    // Guests see the coupons bundled under "youHuiJuan" instead of server data
    private List<Coupon> getNoUserList() {
        List<Coupon> list = new ArrayList<>();
        // The asset must hold a JSON object with a data array; each element becomes one Coupon.
        JSONArray jsonArray = JSON.parseObject(AssetFileReader.read(getActivity(), "youHuiJuan")).getJSONArray("data");
        LogUtil.d(TAG, "jsonArray==" + jsonArray.toString());
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            Coupon coupon = new Coupon();
            coupon.setRule(jo.getString("rule"));
            coupon.setCode(jo.getString("code"));
            coupon.setEndDate(jo.getString("endDate"));
            int status = jo.getIntValue("status");
            // Status 3 marks a coupon used, and status 1 or 2 marks it valid, so any other status
            // leaves it neither used nor valid.
            coupon.setUsed(status == 3);
            coupon.setId((long) jo.getIntValue("id"));
            int type = jo.getIntValue("type");
            coupon.setType(type);
            LogUtil.d(TAG, type + "========type");
            LogUtil.d(TAG, jo.getString("rule") + "========rule");
            if (type == 1) {
                coupon.setTypeName("折扣券");
                // discount is read in tenths for type 1 and in hundredths for types 2 and 3:
                // discount 85 gives "8.5折" and discount 500 gives "5.0元".
                coupon.setDiscountText((((double) jo.getIntValue("discount")) / 10.0d) + "折");
            } else if (type == 2) {
                coupon.setTypeName("现金券");
                coupon.setDiscountText((((double) jo.getIntValue("discount")) / 100.0d) + "元");
            } else if (type == 3) {
                coupon.setTypeName("满减券");
                coupon.setDiscountText((((double) jo.getIntValue("discount")) / 100.0d) + "元");
            } else {
                // Any other type gets the same fallback label as both its name and its discount
                // text.
                coupon.setTypeName("其他");
                coupon.setDiscountText("其他");
            }
            coupon.setValid(status == 2 || status == 1);
            list.add(coupon);
        }
        return list;
    }

    /**
     * The page sent is the pageNo field; page is only logged, so callers must set pageNo before
     * calling.
     */
    final void queryData(int page, boolean clear) {
        LogUtil.d(TAG, "pageNo=" + page + "==status=" + this.position);
        LogUtil.d(TAG, "showProgress=" + clear + "==status=" + this.position);
        LogUtil.d(TAG, "pageNo==============" + page);
        // A local prefs read is used, so this works when called from onCreate, before the sprefs
        // field is set.
        SharedPreferences sprefs = getActivity().getSharedPreferences("System", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("carId", sprefs.getString("carid", ""));
        params.put("pageNo", "" + this.pageNo);
        params.put("status", this.position + "");
        params.put("passport", sprefs.getString("passport", ""));
        // clear is passed as both boolean flags of CouponListCallback; onCreate passes true.
        HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/coupons/all", params, new CouponListCallback(this, getActivity(), clear, clear));
    }
}

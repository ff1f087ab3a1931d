/*
 * Shows one discount package. onCreate reads the package id passed in the launching intent under
 * "tcId". loadPackageDetail requests that package from the goods/detail endpoint and hands the
 * reply to PackageDetailCallback, which is given this activity. The store row works as a dropdown:
 * showMoreMd toggles the store list, keeping the open or closed state as a "0"/"1" tag on the
 * store text view, and picking a store writes its name into that view and closes the list.
 * payPackage posts a buy request for the same id to goods/buy, and PackagePayCallback handles the
 * reply.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.activitys.adapter.StoreListAdapter;
import com.almerex.obd.client.domain.Store;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DiscountPackageInfoActivity extends ActivitySupport implements
        AdapterView.OnItemClickListener {
    String logTag = DiscountPackageInfoActivity.class.getSimpleName();
    private TextView titleRightButton;
    private TextView titleLeftButton;
    private TextView titleView;
    /**
     * Holds 0 only until onCreate reads the intent extra; it is then sent as goodsId by both the
     * detail and the buy request.
     */
    long packageId = 0;
    int selectedPosition = 0;
    ImageView packageImage;
    TextView nameView;
    TextView priceView;
    TextView storeView;
    TextView contentView;
    ListView storeList;
    private RelativeLayout storeLayout;
    private Drawable arrowDrawable;
    StoreListAdapter storeAdapter;
    /**
     * The same list object is passed to storeAdapter, so entries placed here are what the list
     * view shows and what onItemClick indexes by position.
     */
    List<Store> stores = new ArrayList<Store>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_info);
        titleRightButton = (TextView) findViewById(R.id.titleRightbtn);
        titleRightButton.setBackgroundDrawable(null);
        titleLeftButton = (TextView) findViewById(R.id.titleftbtn);
        titleLeftButton.setBackgroundResource(R.drawable.returnlast);
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("套餐详情");

        titleLeftButton
                .setOnClickListener(new PackageInfoBackListener(
                        DiscountPackageInfoActivity.this));

        // getExtras() must be non-null here; if "tcId" is absent, getLong returns 0 and the detail
        // request is made for goodsId 0.
        packageId = getIntent().getExtras().getLong("tcId");
        packageImage = (ImageView) findViewById(R.id.package_info_img);
        nameView = (TextView) findViewById(R.id.taocan_name);
        priceView = (TextView) findViewById(R.id.taocan_price);
        storeView = (TextView) findViewById(R.id.taocan_mendian);
        contentView = (TextView) findViewById(R.id.taocan_content);
        storeLayout = (RelativeLayout) findViewById(R.id.toacan_mendian_rl);
        storeList = (ListView) findViewById(R.id.taocan_mendian_ll);
        storeList.setOnItemClickListener(this);
        storeAdapter = new StoreListAdapter(this.getApplicationContext(),
                stores);
        storeList.setAdapter(storeAdapter);
        // Tag value "0" means the store list is collapsed; showMoreMd and onItemClick read and
        // write this same tag key to track the dropdown state.
        storeView.setTag(R.string.tag_package_info, "0");
        // The request starts only after every view and the adapter are bound, so the callback
        // finds them ready.
        loadPackageDetail();
    }

    private void loadPackageDetail() {
        // The passport comes from the private "System" preferences; if none is stored, an empty
        // string is sent.
        SharedPreferences settings = getSharedPreferences("System",
                Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("goodsId", "" + packageId);
        params.put("passport",
                settings.getString("passport", ""));
        HttpClient2 client = HttpClient2.getInstance();
        // The short version from ObdApplication is inserted between the base URL and the path, so
        // the endpoint called depends on that value.
        client.get(
                ApiConfig.BASE_URL
                        + ((ObdApplication) this.getApplication())
                        .getShortVersion() + "/goods/detail",
                params, new PackageDetailCallback(DiscountPackageInfoActivity.this, this));
    }

    /**
     * Toggles the store dropdown. It also stores the closed-arrow drawable in arrowDrawable, which
     * onItemClick reuses. Both drawables get bounds from their minimum size, because
     * setCompoundDrawables draws nothing without bounds.
     */
    public void showMoreMd(View view) {
        arrowDrawable = this.getResources().getDrawable(R.drawable.mendian);
        Drawable arrowDrawableSelect = this.getResources().getDrawable(
                R.drawable.mendian_select);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(),
                arrowDrawable.getMinimumHeight());
        arrowDrawableSelect.setBounds(0, 0,
                arrowDrawableSelect.getMinimumWidth(),
                arrowDrawableSelect.getMinimumHeight());
        // When the tag is "0" (closed), this shows the highlighted arrow and the list and marks
        // the state "1". Any other tag value closes the list again.
        if ("0".equals(storeView.getTag(R.string.tag_package_info))) {
            storeView.setCompoundDrawables(null, null, arrowDrawableSelect,
                    null);
            storeLayout.setVisibility(View.VISIBLE);
            storeView.setTag(R.string.tag_package_info, "1");
        } else {
            storeView.setCompoundDrawables(null, null, arrowDrawable, null);
            storeLayout.setVisibility(View.GONE);
            storeView.setTag(R.string.tag_package_info, "0");
        }
    }

    /**
     * Posts a buy request for this package with the stored car id and passport, each sent as an
     * empty string when not stored; PackagePayCallback decides what follows.
     */
    public void payPackage(View view) {
        SharedPreferences settings = getSharedPreferences("System",
                Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("goodsId", "" + packageId);
        params.put("carId",
                settings.getString("carid", ""));
        params.put("passport",
                settings.getString("passport", ""));
        HttpClient2 client = HttpClient2.getInstance();
        client.post(
                ApiConfig.BASE_URL
                        + ((ObdApplication) this.getApplication())
                        .getShortVersion() +  "/goods/buy",
                params, new PackagePayCallback(DiscountPackageInfoActivity.this, this));
    }

    public void returnLast(View view) {
        this.finish();
    }

    /**
     * The position is used directly as an index into stores. After showing the chosen store's
     * name, this closes the list just as showMoreMd's closing branch does and resets the tag to
     * "0".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        storeView.setText(stores.get(position).getName());
        storeView.setCompoundDrawables(null, null, arrowDrawable, null);
        storeLayout.setVisibility(View.GONE);
        storeView.setTag(R.string.tag_package_info, "0");
    }

}

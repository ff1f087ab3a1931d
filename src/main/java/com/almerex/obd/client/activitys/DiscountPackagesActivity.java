/*
 * Lists the discount packages for the stored car. onCreate builds the list view over the packages
 * list and wires the back and item-click listeners. It then requests goods/list with the car id
 * and passport. The reply goes to PackagesLoadCallback, which is given this activity; the adapter
 * reads the same packages list, so that list is what the screen shows.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.activitys.adapter.DiscountPackageAdapter;
import com.almerex.obd.client.domain.DiscountPackage;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DiscountPackagesActivity extends ActivitySupport {
    String logTag = DiscountPackagesActivity.class.getSimpleName();
    private TextView titleRightButton;
    private TextView titleLeftButton;
    private TextView titleView;
    private ListView packageList;
    DiscountPackageAdapter packageAdapter;
    /**
     * The same list object is passed to packageAdapter, so its contents are the rows displayed.
     */
    List<DiscountPackage> packages = new ArrayList<DiscountPackage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        packageList = (ListView) findViewById(R.id.myPackages);
        packageAdapter = new DiscountPackageAdapter(this.getApplicationContext(), packages);
        packageList.setAdapter(packageAdapter);

        titleRightButton = (TextView) this.findViewById(R.id.titleRightbtn);
        titleRightButton.setBackgroundDrawable(null);
        titleLeftButton = (TextView) this.findViewById(R.id.titleftbtn);
        titleLeftButton.setBackgroundResource(R.drawable.returnlast);
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("精选套餐");

        titleLeftButton.setOnClickListener(new PackagesBackListener(
                DiscountPackagesActivity.this));
        // PackageItemClickListener is given this activity and handles taps on package rows.
        packageList.setOnItemClickListener(new PackageItemClickListener(this));
        // Called last, after the adapter and listeners are in place.
        loadPackages();
    }

    private void loadPackages() {
        SharedPreferences settings = getSharedPreferences("System",
                Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        // The car id and passport come from the private "System" preferences, each sent as an
        // empty string when not stored.
        params.put("carId",
                settings.getString("carid", ""));
        params.put("passport",
                settings.getString("passport", ""));
        HttpClient2 client = HttpClient2.getInstance();
        client.get(
                ApiConfig.BASE_URL
                        + ((ObdApplication) this.getApplication())
                        .getShortVersion() + "/goods/list",
                params, new PackagesLoadCallback(DiscountPackagesActivity.this, this)
        );
    }

    public void returnLast(View view) {
        this.finish();
    }
}

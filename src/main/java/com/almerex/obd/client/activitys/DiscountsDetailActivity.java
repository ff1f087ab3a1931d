/*
 * Opens the server's detail page for one message in a ProgressWebView. The address is built from
 * the interface version, the mid extra that DiscountsActivity passes and the stored passport.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.widget.ProgressWebView;

public class DiscountsDetailActivity extends ActivitySupport {

    private ProgressWebView discounts_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts_detail);

        discounts_webview = (ProgressWebView) findViewById(R.id.discounts_webview);

        // getExtras() returns null when the starting intent has no extras; DiscountsActivity
        // always puts mid, so a value of "0" still reaches the page.
        String mid = getIntent().getExtras().getString("mid");

        SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
        discounts_webview.loadUrl("https://app.service.example/" + getInterfaceVersion() + "/messageDetailPage?msgId=" + mid +
                "&passport=" + sprefs.getString("passport", ""));
    }
}

/*
 * Shows a dealer's map page in a ProgressWebView. onCreate reads dealerId from the launching
 * intent's extras, builds the dealerMapPage address from it and the saved passport, and loads it.
 * Links open inside the same view, and any SSL error cancels the load.
 */
package com.almerex.obd.client.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.widget.ProgressWebView;

public class StoreAddressInfoActivity extends ActivitySupport {

	private static final String TAG = StoreAddressInfoActivity.class.getSimpleName();
	private ProgressWebView webView;
	private Button button ;
	private LinearLayout bottomLayout;
	private TextView leftButton,rightButton,addressTitle,titleText;//头部
	private String dealerId,dealerName;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_store_info);
		this.titleText = (TextView) this.findViewById(R.id.titleText);
		this.titleText.setText("4S店详情");
		// The caller must attach extras. With none, getExtras returns null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		dealerId = bundle.getString("dealerId");
		dealerName = bundle.getString("dealerName");
		bottomLayout = (LinearLayout) this.findViewById(R.id.linerBottom);
		// The shared activity_store_info layout has a bottom bar; it is hidden here, while
		// StoreDetailInfoActivity uses its next button.
		bottomLayout.setVisibility(View.GONE);
		 
		this.leftButton = (TextView) this.findViewById(R.id.titleftbtn);
		this.rightButton = (TextView) this.findViewById(R.id.titleRightbtn);
		this.leftButton.setBackgroundResource(R.drawable.returnlast);
		this.rightButton.setBackgroundDrawable(null);
		this.leftButton.setOnClickListener(new OnClickListener() {//返回
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		 
		// R.id.titleText is the same view as titleText above, so this text replaces the title set
		// earlier.
		this.addressTitle = (TextView) this.findViewById(R.id.titleText);
		this.addressTitle.setText("4S店地址");
		webView = (ProgressWebView) this.findViewById(R.id.storeInfoWebView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		// 打开JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Loading every link here and returning true keeps navigation inside this view
				// instead of handing it to another app.
				view.loadUrl(url);

				return true;

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// Any certificate problem stops the load, so that page is never shown.
				handler.cancel();

			}

			

		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}

		});
		 SharedPreferences preferences = getSharedPreferences("System",Context.MODE_PRIVATE);
		 // dealerId and passport are appended unencoded. For dealerId "7" and passport "abc" the
		 // address ends in "/dealerMapPage?dealerId=7&passport=abc".
		 String urlString = ApiConfig.BASE_URL + ((ObdApplication)getApplication()).getShortVersion() + "/dealerMapPage?dealerId="+ dealerId+"&passport="+preferences.getString("passport","");
		 webView.loadUrl(urlString);
		 LogUtil.info(TAG, urlString);
		
	}
}

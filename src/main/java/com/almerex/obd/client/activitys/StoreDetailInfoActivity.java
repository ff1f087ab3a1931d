/*
 * Reads dealerId and dealerName from the launching intent, which StoreListActivity fills from a
 * tapped row. Both are kept in fields so the next button's listener can forward them long after
 * onCreate returns. The page comes from dealerDetail4MaintainPage, keyed by dealerId and the saved
 * passport, in a WebView set up like StoreAddressInfoActivity's: JavaScript on, links kept inside,
 * SSL errors cancelled.
 */
package com.almerex.obd.client.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.widget.ProgressWebView;

/**
 * Shows a dealer's detail page, with a button that opens the booking form for that dealer.
 */
public class StoreDetailInfoActivity extends ActivitySupport{
	
	static final String TAG = StoreDetailInfoActivity.class.getSimpleName();
	/**
	 * These are fields, not locals, because the click listener reads them after onCreate has
	 * finished.
	 */
	String dealerId,dealerName;
	private ProgressWebView webView;
	private Button nextButton;
	private TextView leftButton,rightButton,titleText,titleTextSecond;//头部
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_store_info);
		this.titleText = (TextView) this.findViewById(R.id.titleText);
		this.titleText.setText("4S店详情");
		// There is no null check, so starting this screen without extras makes the next line
		// throw.
		Bundle bundle = getIntent().getExtras();
		dealerId = bundle.getString("dealerId");
		dealerName = bundle.getString("dealerName");
		nextButton = (Button) this.findViewById(R.id.next);
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards the same two keys this screen received to the booking form.
				Intent intent =new Intent();
				// A new Bundle is built, so only these two keys reach PromiseFormActivity, not the
				// other extras of this screen's intent.
				Bundle storeInfo =new Bundle ();
				storeInfo.putString("dealerId", dealerId);
				storeInfo.putString("dealerName", dealerName);
				intent.putExtras(storeInfo);
				LogUtil.info(TAG, "item.getDealerId()========="+dealerId);
				LogUtil.info(TAG, "item.dealerName()========="+dealerName);
				intent.setClass(StoreDetailInfoActivity.this, PromiseFormActivity.class);
				startActivity(intent);
			}
		});
		 
		this.leftButton = (TextView) this.findViewById(R.id.titleftbtn);
		this.rightButton = (TextView) this.findViewById(R.id.titleRightbtn);
		this.leftButton.setBackgroundResource(R.drawable.returnlast);
		this.rightButton.setBackgroundDrawable(null);
		this.leftButton.setOnClickListener(new OnClickListener() {//返回
			public void onClick(View v) {
				
				finish();
			}
		});
		 
		// This is the same view as titleText, so the title is set a second time with the same
		// text.
		this.titleTextSecond = (TextView) this.findViewById(R.id.titleText);
		this.titleTextSecond.setText("4S店详情");
		webView = (ProgressWebView) this.findViewById(R.id.storeInfoWebView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		// 打开JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Links are loaded in this view, and returning true stops the system from opening
				// them elsewhere.
				view.loadUrl(url);

				return true;

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// The load is cancelled on any SSL error.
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
		 // The values are appended unencoded. For dealerId "7" the address ends in
		 // "/dealerDetail4MaintainPage?dealerId=7&passport=" followed by the saved passport.
		 String urlString = ApiConfig.BASE_URL + ((ObdApplication)getApplication()).getShortVersion() + "/dealerDetail4MaintainPage?dealerId="+ dealerId+"&passport="+preferences.getString("passport","");
		 webView.loadUrl(urlString);
		 LogUtil.info(TAG, urlString);
		
	}
	

}

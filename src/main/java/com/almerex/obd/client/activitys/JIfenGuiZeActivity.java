/*
 * Shows the points rules by loading a fixed URL into a WebView, under a title bar whose back
 * button finishes the activity. The custom WebViewClient keeps links tapped inside the page
 * loading in the same WebView.
 */
package com.almerex.obd.client.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.almerex.obd.R;

public class JIfenGuiZeActivity extends Activity {

	private TextView backBtn;
	private WebView webView;
	private TextView titleView;
	private String ruleUrl = "http://testapp.obd-service.example/V3/showJifenRule";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen_gui_ze);
		initViews();
	}


	/**
	 * 初始化控件
	 */
	private void initViews() {
		backBtn=(TextView)findViewById(R.id.titleftbtn);
		backBtn.setBackgroundResource(R.drawable.returnlast);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleView=(TextView)findViewById(R.id.titleText);
		titleView.setText("积分规则");
		
		webView = (WebView) findViewById(R.id.jfguize_webview);
		webView.loadUrl(ruleUrl);
		webView.setWebViewClient(new WebViewClient(){
			// Loading the URL and then returning true marks the navigation as handled, so each
			// tapped link opens in place instead of in another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}

/*
 * Shows one message's detail page in a WebView and offers to share it. onCreate sets up the title
 * bar, then initWebView builds the WebView and reads the messageId, title, content and imgUrl
 * extras. It also sets detailUrl, which onCreate passes to ShareHelper.initShare after configuring
 * the share platforms. onDestroy takes the WebView out of its container and destroys it.
 */
package com.almerex.obd.client.activitys;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.utils.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class SecretaryZhiXunActivity extends ActivitySupport {
	static String TAG = SecretaryZhiXunActivity.class.getSimpleName();
	private TextView titleView;
	private TextView backButton;
	private TextView shareButton;
	
	String detailUrl;
	String imgUrl;
	String title;
	String content;

	private LinearLayout webContainer;
	/**
	 * The share service is fetched once when the activity is built, with a fixed descriptor
	 * string.
	 */
	final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhixun);
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("详情");
		shareButton = (TextView)findViewById(R.id.titleRightbtn);
		shareButton.setText("分享");
		backButton = (TextView)findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		backButton.setOnClickListener(new ZhiXunBackListener(this));
		
		// Must run before ShareHelper.initShare below, because it is what sets detailUrl; calling
		// them the other way round would pass null.
		initWebView();
	    shareService.getConfig().setPlatforms(
	    		SHARE_MEDIA.WEIXIN,
	    		SHARE_MEDIA.WEIXIN_CIRCLE,
	    		SHARE_MEDIA.QQ,
	    		SHARE_MEDIA.QZONE,
	    		SHARE_MEDIA.TENCENT,
	    		SHARE_MEDIA.DOUBAN, 
	    		SHARE_MEDIA.RENREN);

		shareButton.setOnClickListener(new SecretaryShareListener(this));
		ShareHelper.initShare(this, shareService, detailUrl);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webContainer = (LinearLayout) this.findViewById(R.id.webview);
		
		// The WebView is built on the application context and added at runtime. onDestroy removes
		// it from the container and destroys it.
		WebView webView = new WebView(this.getApplicationContext());
		webContainer.addView(webView);
		
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("utf-8");
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		// With wide viewport and overview mode together, the page is scaled out to fit the screen
		// width, and zoom lets the user enlarge it.
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setUseWideViewPort(true);
		setting.setLoadsImagesAutomatically(true);
		setting.setLoadWithOverviewMode(true);

		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		imgUrl = getIntent().getStringExtra("imgUrl");
		String messageId = getIntent().getStringExtra("messageId");

		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		// The loaded URL carries the passport as a query parameter, while detailUrl, the one
		// handed to sharing, leaves it out. messageId is concatenated as is, so a missing extra
		// becomes the text "null".
		webView.loadUrl(ApiConfig.BASE_URL
				+ ((ObdApplication) getApplication()).getShortVersion()
				+ "/messageDetailPage?msgId=" + messageId + "&passport="
				+ prefs.getString("passport", ""));
		detailUrl = ApiConfig.BASE_URL
				+ ((ObdApplication) getApplication()).getShortVersion()
				+ "/messageDetailPage?msgId=" + messageId;
	}
	
	public void returnLast(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(webContainer!=null){
		    // Index 0 is the WebView because initWebView adds exactly one child. It is fetched
		    // before removeAllViews, which would empty the container.
		    WebView webView = (WebView) webContainer.getChildAt(0);
		    webContainer.removeAllViews();
		    webView.destroy();
		    webContainer.destroyDrawingCache();
	    }
	}
}

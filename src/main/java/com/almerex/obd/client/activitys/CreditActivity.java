/*
 * Web page shell for the points mall. The intent supplies url plus navColor and titleColor, and
 * the title bar takes its text from each loaded page's title. Back steps through the web history
 * before closing, and share hands the current page to the static creditsListener.
 */
package com.almerex.obd.client.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;

/**
 * 积分商城：以给定的导航栏颜色打开 url 页面；分享交给 creditsListener。
 */
public class CreditActivity extends ActivitySupport {

	public interface CreditsListener {
		void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle,
				String shareSubtitle);
	}

	/**
	 * Static, so it can be set before the activity starts, and it stays set across instances until
	 * replaced.
	 */
	public static CreditsListener creditsListener;

	private WebView webView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		// Both color extras must parse with Color.parseColor, for example #RRGGBB or #AARRGGBB.
		int navColor = Color.parseColor(getIntent().getStringExtra("navColor"));
		int titleColor = Color.parseColor(getIntent().getStringExtra("titleColor"));
		findViewById(R.id.credit_nav).setBackgroundColor(navColor);
		titleView = (TextView) findViewById(R.id.credit_title);
		TextView back = (TextView) findViewById(R.id.credit_back);
		TextView share = (TextView) findViewById(R.id.credit_share);
		titleView.setTextColor(titleColor);
		back.setTextColor(titleColor);
		share.setTextColor(titleColor);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView's history first. After visiting three pages, it takes
				// three presses to close.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share does nothing when no listener is registered.
				if (creditsListener != null) {
					// The thumbnail is always empty and the subtitle fixed. The title is whatever
					// page title was last shown.
					creditsListener.onShareClick(webView, webView.getUrl(), "", titleView.getText().toString(),
							"积分商城");
				}
			}
		});
		webView = (WebView) findViewById(R.id.credit_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only a non-null title replaces the bar text, so a page without one keeps the
				// previous title.
				if (view.getTitle() != null) {
					titleView.setText(view.getTitle());
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}

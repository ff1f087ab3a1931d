/*
 * Passes the points mall's share request to the "my car" page, which opens the share panel.
 */
package com.almerex.obd.client.activitys.fragment;

import android.app.Activity;
import android.webkit.WebView;

import com.almerex.obd.client.activitys.CreditActivity;

/**
 * 积分商城页面要求分享时，由“我的”页打开分享面板。
 */
class CreditsListener implements CreditActivity.CreditsListener {
	private final MyCarFragment fragment;

	CreditsListener(MyCarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle,
			String shareSubtitle) {
		// The web view's context must be an Activity for this cast to work. The arguments go on in
		// a different order: title, subtitle, thumbnail, then URL.
		fragment.shared((Activity) webView.getContext(), shareTitle, shareSubtitle, shareThumbnail, shareUrl);
	}
}

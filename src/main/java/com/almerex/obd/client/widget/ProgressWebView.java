/*
 * Adds a thin horizontal progress bar as a child of the WebView and feeds it by always installing
 * its own WebChromeClient. A client passed in is wrapped rather than replaced, so progress and
 * title updates still reach it.
 */
package com.almerex.obd.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.almerex.obd.R;

/**
 * 顶部带加载进度条的 WebView。页面自己的 WebChromeClient 被包在内，进度照常更新。
 */
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
		// WebView uses absolute layout params: full width, 6 px high, at x 0 and y 0, so the bar
		// sits along the top edge.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressBar);
		// Installs the wrapper with no inner client, so the bar works even if no page ever sets a
		// client.
		setWebChromeClient(null);
	}

	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				showProgress(newProgress);
				if (client != null) {
					client.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (client != null) {
					client.onReceivedTitle(view, title);
				}
			}
		});
	}

	final void showProgress(int progress) {
		// Hidden at 100 so a finished page shows no bar. Any lower value, as on the next load,
		// shows it again.
		progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
		progressBar.setProgress(progress);
	}
}

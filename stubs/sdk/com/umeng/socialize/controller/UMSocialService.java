// Stand-in for the Umeng share service: keeps the share content; opening the panel shares nowhere.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private String targetUrl;
	private int openCount;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * The title and the image below are dropped here, where the Umeng service puts them into the
	 * share.
	 */
	public void setShareTitle(String title) {
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	/** An image url or file path. */
	public void setShareImage(String image) {
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/** Counts the panel openings; no share platform exists here. */
	public void openShare(Activity activity, boolean forceLogin) {
		openCount++;
	}

	public int getOpenCount() {
		return openCount;
	}
}

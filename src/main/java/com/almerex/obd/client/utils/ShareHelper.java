/*
 * Fills a Umeng share service with title, content, image and target link before the caller opens
 * the share panel. Each method only sets fields on the service passed in and keeps nothing itself.
 */
package com.almerex.obd.client.utils;

import android.app.Activity;

import com.almerex.obd.R;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 配置友盟分享服务的内容；调用者随后 openShare。
 */
public class ShareHelper {

	private ShareHelper() {
	}

	/** 默认标题为应用名，链接为 url。 */
	public static void init(Activity activity, UMSocialService service, String url) {
		service.setShareTitle(activity.getString(R.string.app_name));
		service.setTargetUrl(url);
	}

	/**
	 * Same as init.
	 */
	public static void initShare(Activity activity, UMSocialService service, String url) {
		init(activity, service, url);
	}

	/** type "1"：行车数据分享，标题为应用名。 */
	public static void setShareContent(Activity activity, UMSocialService service, String content, String type) {
		// Sets no target link, so a share that needs one relies on init having been called on this
		// service.
		service.setShareTitle(activity.getString(R.string.app_name));
		service.setShareContent(content);
	}

	/** type "2"：积分商城分享，标题、内容、图片与链接由页面给出。 */
	public static void share(Activity activity, UMSocialService service, String title, String content,
			String photoName, String url, String type) {
		service.setShareTitle(title);
		service.setShareContent(content);
		// photoName is handed to setShareImage unchanged.
		service.setShareImage(photoName);
		service.setTargetUrl(url);
	}
}

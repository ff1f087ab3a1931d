/*
 * Shares the news item that is shown. The activity's title, content and imgUrl are copied into its
 * shareService before the share panel opens.
 */
package com.almerex.obd.client.activitys;

import android.view.View;

/** Shares the shown news item: its title, text and first picture (the link is set on create). */
class SecretaryShareListener implements View.OnClickListener {
	private final SecretaryZhiXunActivity activity;

	SecretaryShareListener(SecretaryZhiXunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The setters must run before openShare, so the share uses the values current at tap time
		// rather than older ones.
		activity.shareService.setShareTitle(activity.title);
		activity.shareService.setShareContent(activity.content);
		activity.shareService.setShareImage(activity.imgUrl);
		activity.shareService.openShare(activity, false);
	}
}

// Stand-in for the XG push SDK's notification click result.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	/** Intent extra of an activity opened from a notification: the push's custom content (JSON). */
	public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}

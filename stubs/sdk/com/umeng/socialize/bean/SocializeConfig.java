// Stand-in for the Umeng share SDK's service settings (the platforms offered).
package com.umeng.socialize.bean;

public class SocializeConfig {
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}
}

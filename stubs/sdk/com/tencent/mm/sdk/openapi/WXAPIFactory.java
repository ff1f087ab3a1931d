// Stand-in for the WeChat SDK's API factory. Billing stand-in: requests are kept, never answered as paid.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored here, unlike the WeChat SDK; only registerApp sets
		// the id.
		return new StandInApi();
	}

	/** The requests sent so far (for a test to look at). */
	public static List<BaseReq> getSentRequests() {
		synchronized (sentRequests) {
			return new ArrayList<BaseReq>(sentRequests);
		}
	}

	/** Reports the app installed, so the pay screens go through prepay; no answer ever comes back. */
	static class StandInApi implements IWXAPI {
		private String appId;

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (sentRequests) {
				sentRequests.add(req);
			}
			// Nothing reaches WeChat here; the result only shows whether registerApp was called.
			return appId != null;
		}
	}
}

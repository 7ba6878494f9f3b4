/*
 * STAND-IN for the chat app's share/sign-in SDK (see IWXAPI): an API object for a phone without
 * the chat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				// no chat app to hand the request to
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// only the chat app sends these intents, so none carries a request or an answer
				return false;
			}
		};
	}
}

/*
 * STAND-IN for the chat app's share/sign-in SDK, a service that can't be had: the calls the app
 * makes, answered as on a phone without the chat app (nothing is registered or sent).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Hands a request to the chat app; false when it could not be handed over. */
	boolean sendReq(BaseReq req);

	/** Passes a request or answer of the chat app carried by the intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

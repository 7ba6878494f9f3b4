/*
 * STAND-IN for the chat app's share/sign-in SDK (see IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

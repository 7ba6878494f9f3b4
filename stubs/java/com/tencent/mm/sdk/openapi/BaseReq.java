/*
 * STAND-IN for the chat app's share/sign-in SDK (see IWXAPI): a request to the chat app.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}

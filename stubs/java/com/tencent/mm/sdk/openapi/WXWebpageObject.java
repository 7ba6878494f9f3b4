/*
 * STAND-IN for the chat app's share/sign-in SDK (see IWXAPI): a shared web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}

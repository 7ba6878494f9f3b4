/*
 * Receives WeChat SDK callbacks: onCreate creates and registers the API with APP_ID, passes the
 * launching intent to this class as the event handler, then finishes. Responses are turned into a
 * toast naming the outcome, and requests are ignored.
 */
package com.dravivan.std96186.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dravivan.org.R;
import com.lanmenix.util.LogUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	private IWXAPI api;
	
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.print("YKBTAG", "---onCreate()", true);
		super.onCreate(savedInstanceState);
		
	    api = WXAPIFactory.createWXAPI(this, APP_ID);
		setContentView(R.layout.send_to_wx);

	    api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
		finish();
	}
	
	/**
	 * Builds a transaction label from the type followed by the current time in milliseconds, or
	 * from the time alone when the type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.print("YKBTAG", "onResp()", true);
		int result = 0;
		
		// Maps success, user cancel and auth denied to their own messages, and any other error
		// code to the unknown-error message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
	}
}

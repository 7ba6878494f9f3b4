/*
 * Shows a web page named by the intent's link extra and lets the user share, report or open the
 * organisation behind it. The WebView is built in code once by initWebParams, then attached to the
 * layout's container and loaded in viewData, so initViews must have found the container first. The
 * more-menu stays disabled until the page reports 100 percent progress, and onClick routes the
 * menu's picks by view id. The lifecycle overrides pass pause and resume to the WebView and tear
 * it down on destroy.
 */
package com.dravivan.org;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.std96186.wxapi.Util;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 链接照片的详情
 */
public class OrgContentDetailLinkActivity extends OrgContentDetailActivitiy {

	protected static final String TAG = OrgContentDetailLinkActivity.class.getSimpleName();
	private WebView webView;
	private View moreMenu;
	private ProgressBar webProgress;
	private LinearLayout webViewParent;
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same app id is used to create and register the handle that sendToWXCircle later uses
		// for sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	@Override
	public void initArgs() {
		super.initArgs();
		// These extras fill fields of the parent class; linkUrl is both the page loaded and the
		// link shared, and orgId opens the organisation detail.
		title = getIntent().getStringExtra("TITLE");
		logo = getIntent().getStringExtra("LOGO");
		linkUrl = getIntent().getStringExtra("LINK_URL");
		orgId = getIntent().getStringExtra("SRC_FROM_ID");
		orgName = getIntent().getStringExtra("SRC_FROM_NAME");
	}
	@Override
	protected int obtainLayoutRes() {
		return R.layout.activity_common_web;
	}

	@Override
	protected void initViews() {
		moreMenu = findViewById(R.id.img_right);
		// Kept disabled so the menu cannot open before the page reports 100 percent progress.
		moreMenu.setEnabled(false);
		webViewParent = (LinearLayout) findViewById(R.id.webview_contaner);
		webProgress = (ProgressBar) findViewById(R.id.web_progress);
	}
	@Override
	protected void viewData() {
		// initWebParams must run first, because webView stays null until it is built there.
		initWebParams();
		webViewParent.addView(webView);
		showLink();
	}

	/**
	 * 显示链接内容
	 */
	private void showLink(){
		LogUtil.d("showLink  url->" + linkUrl);
		webView.loadUrl(linkUrl);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebParams(){
		// Settings and the WebViewClient are applied only the first time, while the chrome client
		// below is replaced on every call.
		if(null == webView){
			LogUtil.d("web view init..");
			webView = new WebView(this);
			WebSettings webSettings  = webView.getSettings();
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
			// network only when none exists.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setSupportZoom(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(false);
			webSettings.setDomStorageEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Each navigation from inside the page is reloaded with an "iid" header
					// carrying the signed-in user's id; returning true means the WebView does not
					// also load the URL itself. The first load in showLink sends no such header.
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("iid", String.valueOf(ServiceManager.getInstance().getIAuthService().getSelfId()));
					view.loadUrl(url,extraHeaders);
					return true;
				}
			});
		}
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is tracked only while the bar is visible, so once it is hidden at 100
				// later navigations neither update nor reshow it.
				if(webProgress.getVisibility() == View.VISIBLE){
					webProgress.setProgress(newProgress);
					if(newProgress == 100){
						// 网页加载完成
						moreMenu.setEnabled(true);
						webProgress.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	
	private void forwardContent(){
		ComponentUtil.startForwardComponent(this, title, logo, linkUrl, orgId, orgName);
	}
	@Override
	public void onClick(View v) {
		// item1 shares, item2 reports, item3 opens the organisation, and img_right opens the menu;
		// the product config picks timeline sharing or the forward component.
		if(v.getId() == R.id.item1){
			if (ProductConfig.isStd96186()){
				sendToWXCircle();
			}else {
				forwardContent();
			}
		}else if(v.getId() == R.id.item2){
			reportContent();
		}else if(v.getId() == R.id.item3){
			OrgDetailActivity.actionLuanch(this, orgId);
		}else if(v.getId() == R.id.img_right){
				if (ProductConfig.isStd96186()){
					// Both menus have the same three entries except for the label of the first.
					final String[] menuItems = { getString(R.string.share_to_weixin_circle),
							getString(R.string.str_share_contextmenu2),
							getString(R.string.org_label_title)};
					DialogUtil.showMenuDialog(this,
							new DialogUtil.DialogParams(this, menuItems) , true);

				}else {
					final String[] menuItems = { getString(R.string.str_share_to_circle),
							getString(R.string.str_share_contextmenu2),
							getString(R.string.org_label_title)};
					DialogUtil.showMenuDialog(this,
							new DialogUtil.DialogParams(this, menuItems) , true);
				}
		}
	}

	private void sendToWXCircle() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = linkUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo); //设置缩略图
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the type followed by the current milliseconds, for example "webpage"
		// at 1234 ms gives "webpage1234".
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneTimeline sends the page to the timeline rather than to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		// The null check covers lifecycle calls made before viewData has built the WebView.
		if(null != webView){
			webView.onPause();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if(null != webView){
			webView.onResume();
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its container before being cleared and destroyed, and set
		// to null so the pause and resume overrides skip it afterwards.
		webViewParent.removeAllViews();
		if(null != webView){
			webView.removeAllViews();
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView.loadData(" ", "text/html", "UTF-8");
			webView.destroy();
			webView = null;
			System.gc();
			LogUtil.printInfo(TAG,"onDestroy webView destoryed");
		}
	}
}

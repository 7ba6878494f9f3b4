/*
 * Shows a web page inside a WebView under a title bar. actionLunch starts the screen with a link
 * and a type. onCreate picks the title from the type, builds and attaches the WebView, then loads
 * the link. Navigation inside the page stays in the same WebView, and requests to the link's own
 * host carry an extra "iid" header holding the signed-in user's id. A progress bar follows loading
 * until it reaches 100, the WebView is paused and resumed with the activity, and it is torn down
 * in onDestroy.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 加载动态详情
 */

public class CampusDetailActivity extends BaseActivity implements View.OnClickListener  {

    protected static final String TAG = CampusDetailActivity.class.getSimpleName();
    /**
     * Each instance of this screen builds its own WebView, with that instance as its context, and
     * destroys it in onDestroy.
     */
    private WebView webView;
    private WebChromeClient mWebChromeClient;
    private ProgressBar webProgress;
    private LinearLayout webViewParent;
    /**
     * Set from the "link_url" extra in onCreate; isLinkHost compares every navigated URL's host
     * against it.
     */
    private String linkUrl;

    public static void actionLunch(Context context, String linkUrl,  int type){
        context.startActivity(new Intent(context, CampusDetailActivity.class)
        .putExtra("link_url", linkUrl).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campusdetail_layout);
        linkUrl = getIntent().getStringExtra("link_url");
        // A missing "type" extra defaults to 1, giving the dynamic title. Type 3, or any value
        // other than 1, 2 or 4, falls to the teacher/student title.
        int type = getIntent().getIntExtra("type", 1);
        TitleModule module = new TitleModule(findViewById(R.id.title_container), false);
        module.initActionMode(true, false, true, false, false);
        if(type == 1){
            module.setActionTitle(getString(R.string.str_schoolmsg_dynamic));
        }else if(type == 2){
            module.setActionTitle(getString(R.string.str_schoolmsg_notice));
        }else if(type == 4){
            module.setActionTitle(getString(R.string.str_schoolmsg_headline));
        }else{
            module.setActionTitle(getString(R.string.str_schoolmsg_teacherstudent));
        }
        module.setActionLeftIcon(R.drawable.icon_back);
        module.setEvent(this);
        initView();
        // This runs after initView, so the WebView exists and is already in the layout when
        // loading starts.
        showLink();
    }
    private void initView() {
        webViewParent = (LinearLayout) ResourceUtil.findViewById(this, R.id.webview_contaner);
        webProgress = (ProgressBar) ResourceUtil.findViewById(this, R.id.web_progress);
        // This must run before the parent check, because the WebView is created here on
        // first use.
        initWebParams();
        // the WebView may still be attached to a previous parent
        ViewParent temp = webView.getParent();
        if(temp != null && temp instanceof ViewGroup) {
            ((ViewGroup)temp).removeView(webView);
        }
        webViewParent.addView(webView);
    }

    private void showLink() {
        LogUtil.printInfo(TAG, "showLink  url->" + linkUrl);
        webView.loadUrl(linkUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebParams() {
        // Settings are applied only when the WebView is created here; an existing instance keeps
        // the settings it already has.
        if(webView == null ) {
            webView = new WebView(this);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // A cached copy is used when one exists, even if expired; otherwise the network is
            // used.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
        }

        // The clients are set on every create, so callbacks use this instance's link and progress
        // bar.
        webView.setWebViewClient(new WebViewClient() {
            //加载指定的URL（与详情链接同一主机时附带iid请求头），返回true
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {

                // Hosts are compared case-insensitively, so a target whose host differs from the
                // link's only in letter case still gets the header.
                if (isLinkHost(url)) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("iid", String.valueOf(ServiceManager.getInstance().getIAuthService().getSelfId()));
                    view.loadUrl(url,extraHeaders);
                } else {
                    view.loadUrl(url);
                }
                // Returning true marks the load as handled here, so every link opens in this
                // WebView rather than being passed elsewhere.
                return true;
            }
        });

        mWebChromeClient = new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Updates apply only while the bar is visible. Once 100 hides it, later progress
                // calls change nothing.
                if(webProgress.getVisibility() == ViewGroup.VISIBLE) {
                    webProgress.setProgress(newProgress);
                    if(newProgress == 100) {
                        webProgress.setVisibility(ViewGroup.GONE);
                    }
                }


            }
        };
        webView.setWebChromeClient(mWebChromeClient);
    }

    private boolean isLinkHost(String url) {
        // A null URL, or a missing link, means no header is added.
        if (url == null || linkUrl == null) {
            return false;
        }
        String baseHost = Uri.parse(linkUrl).getHost();
        String targetHost = Uri.parse(url).getHost();
        // getHost returns null for URLs without a host; a null base yields false, and
        // equalsIgnoreCase with a null target also yields false.
        return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The back icon's layout closes the screen.
            case R.id.left_img_event_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // The null check covers the case where onDestroy has already cleared the field.
        if(webView != null ) {
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if(webView != null ) {
            webView.onResume();
        }

        super.onResume();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The WebView is detached, blanked and destroyed; the next instance builds its own.
        webViewParent.removeAllViews();
        if(webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            // A blank page replaces the current content before destroy is called.
            webView.loadData(" ", "text/html", "UTF-8");
            webView.destroy();
            webView = null;
            // This only asks the VM to collect; it does not force a collection.
            System.gc();
            LogUtil.printInfo(TAG, "onDestroy webView destoryed");
        }



    }
}

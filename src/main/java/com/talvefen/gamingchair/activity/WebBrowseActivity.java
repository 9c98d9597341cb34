/*
 * Shows a web page whose address comes from the url extra of the launching intent. The WebView
 * runs JavaScript, supports zoom and lays pages out at overview width. It serves cached content
 * before going to the network and keeps followed links inside itself. The title changes to the
 * shop string only when the url matches Constants.lockFunctionIntroductionUrl.
 */
package com.talvefen.gamingchair.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvefen.gamingchair.R;
import com.talvefen.gamingchair.constant.Constants;

public class WebBrowseActivity extends AppCompatActivity implements
		View.OnClickListener {

	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	
	private TextView mCommonNameTv = null;
	private WebView mWebView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browse);
        mContext = this;
        initView();
        initSetting();
        initData();
    }

    private void initView(){
        mLayoutInflater = LayoutInflater.from(mContext);
        mCommonNameTv = (TextView) findViewById(R.id.id_web_top);
        // The emptiness check runs first, so a missing extra never reaches equals.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("url")) && getIntent().getStringExtra("url")
                .equals(Constants.lockFunctionIntroductionUrl))
            mCommonNameTv.setText(getResources().getString(R.string.shop));

        mWebView = (WebView) findViewById(R.id.id_web_browse);
    }

    private void initSetting(){
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays a page out at its declared width and
        // zooms out to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().supportMultipleWindows();
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only when none exists.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
    }

    private void initData(){
        String strUrl = getIntent().getStringExtra("url");

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load each link itself instead of handing it to
                // another app.
                return false;
            }
        });

        mWebView.loadUrl(strUrl);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back view closes the page.
		case R.id.id_back_tv:
			finish();
			break;
		default:
			break;
		}
	}

}

/*
 * Shows a web page in a WebView, taking its URL and screen title from intent extras. A loading
 * dialog appears in onCreate, and the page client dismisses it each time a page finishes, also
 * recording that page's URL. Both the title-bar back icon and the back key go through
 * finishThisActivity. That method compares the recorded URL with the start URL to decide between
 * closing the screen and stepping back in web history.
 */
package com.calriria.mall.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calriria.mall.R;
import com.calriria.mall.activity.BaseActivity;
import com.calriria.mall.utils.LogUtils;

/** 
 * H5界面
 */
public class WebViewActivity extends BaseActivity{
	private WebView mWebView; 
	Dialog loadingDialog;
	/**
	 * Intent extra keys: URL names the page loaded in initView, TITLE the text set on the title
	 * bar.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	String homeUrl = "";
	/**
	 * Overwritten in onPageFinished with each finished URL; finishThisActivity reads it.
	 */
	String currentUrl = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("jack.log", "h5...onCreate..");
		setContentView(R.layout.activity_webview);
		// The dialog is shown before initView starts loading, so it covers the page until
		// onPageFinished dismisses it.
		showLoadingDialog();
		initActionBar();
        initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
		titleTv.setText(getIntent().getStringExtra(TITLE));
		setLeftTvDrawable(R.mipmap.back_icon,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled") 
    private void initView() {
		mWebView = (WebView) findViewById(R.id.common_webview);
		WebSettings webSettings = mWebView.getSettings();
		// Passwords and form data are not stored; JavaScript and zoom are turned on for the loaded
		// page.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		mWebView.setWebViewClient(new HomeWebviewClient());
		// Kept so finishThisActivity can tell whether the user is back on the start page.
		homeUrl = getIntent().getStringExtra(URL);
		mWebView.loadUrl(homeUrl);
	}

	final class JavaScriptInterface {

		public JavaScriptInterface() {
		}

		public void toSetting() {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishThisActivity, so it steps back through web history
        // before closing the screen; other keys keep their system handling.
        boolean processed=true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finishThisActivity();
				// The back key is reported as not handled (false) even though finishThisActivity
				// has already acted on it.
				processed=false;
				break;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}	
		return processed;
	}
	
	/**
	 * 结束Activity，区分页面跳转回退和返回按钮
	 */
	@Override
	public void finishThisActivity() {
		// The screen closes with RESULT_OK when the last finished page is the start URL, or when
		// the WebView has no page to go back to (the first page is still loading, or the start
		// URL redirected); otherwise back steps the WebView back.
		if (currentUrl.equals(homeUrl) || !mWebView.canGoBack()) {
			setResult(RESULT_OK);
			finish();
		}else {
			mWebView.goBack();
		}
	}
	
	/**
	 * 显示加载中的动画
	 */
	@Override
	public void showLoadingDialog() {
		// Built once and reused, so repeated calls do not create new dialogs; the isShowing check
		// below keeps an open dialog from being shown a second time.
		if (loadingDialog==null) {
			loadingDialog = new Dialog(getContext(),R.style.DialogTheme);
			RelativeLayout mLoadingView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.waiting_view_loading_widget, null); 
			loadingDialog.setContentView(mLoadingView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	/**
	 * 关闭加载中的动画
	 */
	public void disLoadingDialog() {
		// Any exception thrown while dismissing is ignored.
		try {
			if (loadingDialog!=null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	

	class HomeWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!url.contains("/user/login")) {
			}else if(url.contains("/user/reg")){
			}
			
			// Runs for every finished load, including pages reached by goBack, so currentUrl names
			// the last finished page.
			currentUrl = url;
			LogUtils.d("jack.log", "url...:"+url);
			disLoadingDialog();
		}
	}
	
}

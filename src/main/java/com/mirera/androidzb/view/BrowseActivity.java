/*
 * Loads the URL from the urlKey extra into a WebView with JavaScript on. The back key steps back
 * through the page history and closes the activity only from the first page.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.R;

/** The in-app browser: shows the page of extra urlKey; back goes back in it, then closes it. */
public class BrowseActivity extends BaseActivity {
	public static final String EXTRA_URL = "urlKey";
	/** int extra: which kind of page is shown (1 help) */
	public static final String EXTRA_TYPE = "type";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browse);
		ApplicationBase.getInstance().addActivity(this);
		webView = (WebView) findViewById(R.id.browse_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than handing them
		// to another browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops a page while history remains; on the first page it falls through to the
		// default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void OnClickBar(View v) {
		finish();
	}
}

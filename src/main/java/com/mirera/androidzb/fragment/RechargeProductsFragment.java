/*
 * Hosts a WebView page inside a fragment of HomeFragmentActivity and bridges the page's scripts to
 * native screens. onActivityCreated binds the layout's WebView into the application-wide
 * ApplicationBase discoverWebView slot and registers a refresh receiver. It then posts
 * loadWebPage, which signs the URL, configures settings and clients, and loads the page. Refresh
 * broadcasts reach reloadWebPage through the handler, and tapping the error text reloads. The
 * loading flag, driven by progress callbacks, decides whether setUserVisibleHint shows the
 * progress dialog.
 */
package com.mirera.androidzb.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.DialQQList;
import com.mirera.androidzb.R;
import com.mirera.androidzb.view.AboutActivity;
import com.mirera.androidzb.view.BrowseActivity;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;
import com.mirera.androidzb.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import unnamed.AppLog;
import unnamed.ApiClient;
import unnamed.ByteEncoder;
import unnamed.UiHelper;
import unnamed.UrlHelper;

public class RechargeProductsFragment extends Fragment implements OnClickListener {

	/**
	 * Message code that the handler maps to reloadWebPage.
	 */
	private static final int REFRESH_WHAT = 0;
	public static final String REFRESH_BALANCE_ACTION = "refresh_balance";
	public static final String REFRESH_PRODUCT_IMAGE_ACTION = "refresh_product_image_view";
	public static final String REFRESH_ACTIVE_DATA_ACTION = "action_refresh_active_data";
	public static final String REFRESH_ACTIVE_IMAGE_ACTION = "action_refresh_active_image_view";
	public static final String REFRESH_XIAN_HAO_PRODUCT_ACTION = "aciton_refresh_xian_hao_product";
	/**
	 * The only action registerRefreshReceiver listens for; broadcasting it reloads the page.
	 */
	public static final String REFRESH_DATA_ACTION = "action_refresh_data";
	/**
	 * Appended after the username and password before hashing in buildSignedUrl, to form the sign
	 * key.
	 */
	public static final String SIGN_SALT = "YOUR_SIGN_SALT";
	/**
	 * Static, so once any instance reaches onActivityCreated it stays true for all instances;
	 * nothing in this class resets it.
	 */
	public static boolean initialized = false;
	
	LayoutInflater inflater;
	
	/** rootView */
	private View rootView;
	
	/**
	 * True while page progress is between 1 and 79; setUserVisibleHint reads it to choose between
	 * showing and dismissing the progress dialog.
	 */
	private boolean loading = false;
	private TextView errorText = null;
	
	private UrlHelper buildUrlHelper = null;
	/**
	 * The last signed page URL. It stays empty until loadWebPage builds it, and onClick uses that
	 * to choose between a full reload and reloading the stored URL.
	 */
	private String url = "";
	private RefreshReceiver refreshReceiver = null;
	
	public HomeFragmentActivity homeActivity = null;
	
	/**
	 * Created on the main thread, where fragments are built, so the reloads it triggers run there.
	 * super.dispatchMessage runs first, then the switch acts on the message code.
	 */
	private final Handler mHandler = new Handler() {
		
		@Override
		public void dispatchMessage(Message message) {
			super.dispatchMessage(message);
			 
			switch (message.what) {
			 case REFRESH_WHAT:
				   reloadWebPage();
				  break;
			 default:
				 break;
			 }
		
		}
	};
	
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The container attaches the view itself, so attachToRoot is false.
		rootView = inflater.inflate(R.layout.recharge_products_activity, container,false);
	    
		return rootView;
	}
	
	@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			try {
				// If the host activity is of another type, the exception is only printed and
				// homeActivity stays null.
				homeActivity = (HomeFragmentActivity) getActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// initViews must come first. It sets errorText, the shared discoverWebView and
			// buildUrlHelper, which loadWebPage, buildSignedUrl and the receiver's reload all rely
			// on.
			initViews();
			registerRefreshReceiver();
			initialized = true;
			
			// Posting through the WebView defers the first load until the view is attached and its
			// queue runs. An action_load_data broadcast then follows 400 ms later via the
			// activity's handler.
			ApplicationBase.getInstance().discoverWebView.post(new Runnable() {
				
				@Override
				public void run() {
					reloadWebPage();
					if(homeActivity.getHandler() != null) {
						
						homeActivity.getHandler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setAction("action_load_data");
								ApplicationBase.appContext.sendBroadcast(intent);
							}
						}, 400);
					}
				}
			});
		}

		/** load activity web page */
		public void loadWebPage() {
			try {
				// The page path is appended to the API base and then signed; the signed form is
				// what the url field keeps.
				url = ApiClient.getBaseUrl() + "/application/views/faxian/pay/find.html";
				url = buildSignedUrl(url);
				WebSettings webSettings = ApplicationBase.getInstance().discoverWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				
				// Page scripts reach InJavaScriptLocalObj under the name local_obj; a new bridge
				// instance is added on every reload.
				ApplicationBase.getInstance().discoverWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
				ApplicationBase.getInstance().discoverWebView.requestFocus();
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);

				// Offline, cached content is served even if stale; online, the normal cache rules
				// apply.
				if (!Data.isNetworkAvailable(getActivity())) {
					webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				} else {
					webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
				}
				
				webSettings.setDefaultTextEncodingName("utf-8");
				ApplicationBase.getInstance().discoverWebView.setDownloadListener(new WebDownloadListener());
				
				//for html5 local storage
				webSettings.setDomStorageEnabled(true); 
				// Caps the HTML5 application cache at 8 × 1024 × 1024 = 8,388,608 bytes.
				webSettings.setAppCacheMaxSize(8 * 1024 * 1024);   
				webSettings.setAllowFileAccess(true);               
				webSettings.setDatabaseEnabled(true);
				// Mode 0 for getDir is private, so database and cache storage stay in app-private
				// directories.
				webSettings.setDatabasePath(ApplicationBase.getInstance().getApplicationContext().getDir("database", 0).getPath());
				webSettings.setAppCacheEnabled(true);
				webSettings.setAppCachePath(ApplicationBase.getInstance().getApplicationContext().getDir("cache", 0).getPath());

				ApplicationBase.getInstance().discoverWebView.loadUrl(url);
				ApplicationBase.getInstance().discoverWebView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On each finger-down the page is scrolled one pixel and straight back.
						// Returning false below still lets the WebView handle the touch itself.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
						    	try {
									int scrollY = ApplicationBase.getInstance().discoverWebView.getScrollY();
									// nudge the scroll position by one pixel and back
									ApplicationBase.getInstance().discoverWebView.scrollTo(ApplicationBase.getInstance().discoverWebView.getScrollX(), ApplicationBase.getInstance().discoverWebView.getScrollY() + 1);
									ApplicationBase.getInstance().discoverWebView.scrollTo(ApplicationBase.getInstance().discoverWebView.getScrollX(), scrollY);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							return false;
					}
				});
				ApplicationBase.getInstance().discoverWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links to the signed page, or to any find.html URL, stay here: offline
						// only the cache mode changes, online the page reloads. Every other link
						// opens in BrowseActivity under urlKey. Returning true in both branches
						// keeps the WebView from loading the URL on its own.
						if(RechargeProductsFragment.this.url.equals(url) || url.contains("/faxian/pay/find.html")) {
							WebSettings webSettings = view.getSettings();
							if(!Data.isNetworkAvailable(getActivity())) {
								webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
							} else {
								webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
								view.reload();
							}
						} else {
				    		try {
					    		// Null or empty targets are dropped without notice.
					    		if (null != url && !"".equals(url)) {
						    			Intent intent = new Intent();
				    	    			intent.setClass(getActivity(), BrowseActivity.class);
				    	    			intent.putExtra("urlKey", url);
				    	    			startActivity(intent);
				    	    		}
				    		} catch (ActivityNotFoundException e) {
				    			e.printStackTrace();
				    		} catch (Exception e) {
				    			e.printStackTrace();
				    		}
						}
				    	return true;//注意,这里返回的是true
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Clears the loading state and the dialog even if the progress callback
						// never reached 80.
						loading = false;
						UiHelper.dismissProgressDialog();
						super.onPageFinished(view, url);
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						// Swaps the page for the tappable error text; onClick reverses the swap.
						errorText.setVisibility(View.VISIBLE);
						ApplicationBase.getInstance().discoverWebView.setVisibility(View.GONE);
					}
				});

				ApplicationBase.getInstance().discoverWebView.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Progress from 1 to 79 counts as loading. At 0, or at 80 and above (say
						// 85), the page is treated as loaded and the dialog is dismissed before
						// onPageFinished arrives.
						if(newProgress > 0 && newProgress < 80) {
							loading = true;
						} else {
							loading = false;
							UiHelper.dismissProgressDialog();
						}
						
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		}
		
		/**
		 * Signs only URLs that UrlHelper.needsSign accepts. If the credentials are missing, they
		 * are reloaded from storage once; if still missing, a toast appears and the URL comes back
		 * unsigned. Otherwise buildUrlHelper appends the encoded username and an MD5 of username +
		 * password + SIGN_SALT, so initViews must have set buildUrlHelper first.
		 */
		public String buildSignedUrl(String url) {
			if(UrlHelper.needsSign(url)) {
				if(TextUtils.isEmpty(Data.username) || TextUtils.isEmpty(Data.password)) {
					Data.loadUserInfo(getActivity());
				}
				
				if(TextUtils.isEmpty(Data.username) || TextUtils.isEmpty(Data.password)) {
					Toast.makeText(getActivity(), getString(R.string.account_exception_tips), Toast.LENGTH_LONG).show();
				} else {
					if(!TextUtils.isEmpty(url)) {
						String signDataStr = ByteEncoder.encode(Data.username.getBytes());
						
						StringBuffer sb = new StringBuffer();
						sb.append(Data.username).append(Data.password).append(SIGN_SALT);
						
						String key = Data.MD5(sb.toString());
						url = buildUrlHelper.appendSign(url, signDataStr,key);
					}
				}
			}
			
			return url;
		}
		
   /**
    * The single entry point for the initial post, the handler and the error text; every call
    * reapplies all settings, clients and listeners before loading.
    */
   public void reloadWebPage() {
			loadWebPage();
	}
   
   @Override
	public void onDestroy() {
		super.onDestroy();
		// refreshReceiver is non-null only once onActivityCreated has registered it.
		if(refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		loading = false;
		try {
			if(ApplicationBase.getInstance().discoverWebView != null) {
				// The shared WebView is taken out of its parent before destroy, so a destroyed
				// view is not left in the layout. The field still references it until initViews
				// runs again.
				ViewGroup parent = (ViewGroup)ApplicationBase.getInstance().discoverWebView.getParent();
				if(parent != null) {
					parent.removeView(ApplicationBase.getInstance().discoverWebView);
				}
				ApplicationBase.getInstance().discoverWebView.removeAllViews();
				ApplicationBase.getInstance().discoverWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		errorText = (TextView) rootView.findViewById(R.id.loading_error_txt);
		errorText.setVisibility(View.GONE);
		errorText.setOnClickListener(this);
		// Overwrites the application-wide slot, so every method here drives the WebView of the
		// most recently created fragment.
		ApplicationBase.getInstance().discoverWebView = (WebView) rootView.findViewById(R.id.faxian_webview);
		buildUrlHelper = UrlHelper.getInstance();
	}
	
	private void registerRefreshReceiver() {
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_DATA_ACTION);
		UiHelper.registerAppReceiver(getActivity(), refreshReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			// The dialog shows only when the fragment is visible and mid-load; every other case
			// dismisses it, including when the fragment becomes hidden. Exceptions, such as from
			// getString before the fragment is attached, are only printed.
			if(isVisibleToUser && loading) {
				UiHelper.showProgressDialog(getActivity(), getString(R.string.browser_loading_tips), true);
			} else if(isVisibleToUser && !loading) {
				UiHelper.dismissProgressDialog();
			} else {
				UiHelper.dismissProgressDialog();
			}
		} catch (Exception e) {
		    e.printStackTrace();	
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loading_error_txt: {
			// An empty url means loadWebPage never got far enough to build it, so the whole setup
			// runs; otherwise the stored signed URL loads again without re-signing.
			if("".equals(url)) {
				reloadWebPage();
			} else {
				ApplicationBase.getInstance().discoverWebView.loadUrl(url);
			}
			errorText.setVisibility(View.GONE);
			ApplicationBase.getInstance().discoverWebView.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}
	
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload is queued on mHandler as REFRESH_WHAT, so it runs after onReceive
			// returns.
			if(REFRESH_DATA_ACTION.equals(intent.getAction())) {
				mHandler.sendEmptyMessage(REFRESH_WHAT);
			}
		}
	}

	class WebDownloadListener implements DownloadListener {

		private WebDownloadListener() {}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("tag", "url="+url);
			Log.i("tag", "userAgent="+userAgent);
			Log.i("tag", "contentDisposition="+contentDisposition);
			Log.i("tag", "mimetype="+mimetype);
			Log.i("tag", "contentLength="+contentLength);
            
			try {
				// Hands the download URL to an external app for ACTION_VIEW, only if
				// UrlHelper.canHandleIntent finds one; nothing is downloaded in the app.
				Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				
				if(UrlHelper.canHandleIntent(getActivity(), intentUrl)) {
					Uri uri = Uri.parse(url);
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		           startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
   
	/**
	 * Methods marked with JavascriptInterface are called from page scripts on the WebView's bridge
	 * thread, not the main thread; each one ends by starting an activity from the fragment's host.
	 */
	final class InJavaScriptLocalObj {
		
		@JavascriptInterface
		public void showSource(String html) {
			// Empty page source is ignored.
			if(!TextUtils.isEmpty(html)) {
				buildUrlHelper.handleSource(html);
			}
		}
		
		/**
		 * Opens HomeFragmentActivity at tab 0, sub tab 0; activity() and gotoContact() do the same
		 * with the pairs (2, 1) and (1, 0).
		 */
		@JavascriptInterface
		public void call() {
			Intent intent = new Intent();
			intent.setClass(getActivity(),HomeFragmentActivity.class);	
			intent.putExtra(HomeFragmentActivity.TAB_INDEX_KEY, 0);
			intent.putExtra(HomeFragmentActivity.SUB_TAB_INDEX_KEY, 0);
			startActivity(intent);
		}

		@JavascriptInterface
		public void pay() {
			// An analytics failure is only printed and does not block the navigation below;
			// quickPay follows the same path.
			try {
				MobclickAgent.onEvent(getActivity(), "discover_quickRecharge");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), QuickRechargeActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void activity() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), HomeFragmentActivity.class);	
			intent.putExtra(HomeFragmentActivity.TAB_INDEX_KEY, 2);
			intent.putExtra(HomeFragmentActivity.SUB_TAB_INDEX_KEY, 1);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void downApp() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AboutActivity.class);
			intent.putExtra("from_browseActivity_key", true);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void recommend() {
			UiHelper.openInvite(getActivity());
		}
		
		/**
		 * Receives a product id, order URL, payment type and notify URL from the page. notifyUrl
		 * is only logged; the other three go to WXPayEntryActivity as the chooseProdId, paymethod
		 * and orderUrl extras.
		 */
		@JavascriptInterface
		public void d(String chooseProdId, String orderUrl,String type, String notifyUrl) {
			AppLog.e("BrowseActivity", "  webPay  chooseProdId="+chooseProdId);
			AppLog.e("BrowseActivity", "  webPay  orderUrl="+orderUrl);
			AppLog.e("BrowseActivity", "  webPay  type="+type);
			AppLog.e("BrowseActivity", "  webPay  notifyUrl="+notifyUrl);
			
			Intent intent = new Intent();
        	intent.setClass(getActivity(), WXPayEntryActivity.class);
        	intent.putExtra("chooseProdId", chooseProdId);
        	intent.putExtra("paymethod", type);
        	intent.putExtra("orderUrl", orderUrl);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void quickPay() {
			try {
				MobclickAgent.onEvent(getActivity(), "discover_quickRecharge");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), QuickRechargeActivity.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoContact() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), HomeFragmentActivity.class);
			intent.putExtra(HomeFragmentActivity.TAB_INDEX_KEY, 1);
			intent.putExtra(HomeFragmentActivity.SUB_TAB_INDEX_KEY, 0);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoFamilyNum() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), DialQQList.class);
			startActivity(intent);
		}
	}
}

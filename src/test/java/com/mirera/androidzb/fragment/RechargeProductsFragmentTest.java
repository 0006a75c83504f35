/*
 * Robolectric tests for the discover tab's web page. Each test logs in through the shared test
 * base, opens the home activity on the discover tab, and grabs the WebView that the application
 * keeps as a shared field. The first test checks the URL the page was loaded with. It then checks
 * that links and the JavaScript bridge start the expected screens. The second test drives the
 * page's error path and its retry.
 */
package com.mirera.androidzb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.mirera.androidzb.AppTestBase;
import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.DialQQList;
import com.mirera.androidzb.R;
import com.mirera.androidzb.view.AboutActivity;
import com.mirera.androidzb.view.BrowseActivity;
import com.mirera.androidzb.wxapi.QuickRechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RechargeProductsFragmentTest extends AppTestBase {
	/**
	 * Set by openDiscover, so every test must call it before touching these fields.
	 */
	private HomeFragmentActivity home;
	/**
	 * The WebView is read from the application instance rather than found in the activity layout,
	 * so assertions go to the same object the fragment loaded.
	 */
	private WebView page;

	private void openDiscover() {
		Intent intent = new Intent(app, HomeFragmentActivity.class).putExtra(HomeFragmentActivity.TAB_INDEX_KEY,
				HomeFragmentActivity.TAB_DISCOVER);
		// setup() runs create, start and resume before the looper is drained, so the fragment has
		// attached the WebView and issued its first load by the time the field is read.
		home = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup().get();
		// Drains posted work so that a load queued after resume has already reached the shadow
		// WebView.
		ShadowLooper.idleMainLooper();
		page = ApplicationBase.getInstance().discoverWebView;
	}

	/**
	 * Each call removes one intent from the activity's queue of started activities. The bridge
	 * calls below therefore have to be checked in the same order they fire.
	 */
	private String opened() {
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theDiscoverPageLoadsSignedAndItsLinksAndBridgeOpenTheApp() throws Exception {
		loginAs("13800000001", "123456");
		openDiscover();
		// The shadow records only the last URL passed to loadUrl, so this must be read before any
		// later navigation.
		Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
		// Clearing the query isolates the page address under the test server's base URL from the
		// signing parameters checked next.
		assertEquals(server.url() + "/application/views/faxian/pay/find.html", loaded.buildUpon().clearQuery().build().toString());
		assertEquals("MTM4MDAwMDAwMDE=", loaded.getQueryParameter("signData"));
		// The key is the MD5 of the username and password joined directly, followed by the
		// fragment's salt. Changing either credential or the salt changes the expected value.
		assertEquals(Data.MD5("13800000001123456" + RechargeProductsFragment.SIGN_SALT), loaded.getQueryParameter("key"));

		String offer = server.url() + "/application/views/activity/telcharge/index_test.html";
		// Returning true means the fragment takes over the navigation instead of letting the
		// WebView follow the link, and the started activity below is where it goes.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, offer));
		Intent browse = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		// The offer URL is passed on unchanged under the extra name the browse screen reads.
		assertEquals(offer, browse.getStringExtra("urlKey"));

		// The bridge object is fetched by the name it was registered under for page scripts, and
		// is then called directly as JavaScript would.
		RechargeProductsFragment.InJavaScriptLocalObj bridge = (RechargeProductsFragment.InJavaScriptLocalObj) shadowOf(page)
				.getJavascriptInterface("local_obj");
		bridge.pay();
		assertEquals(QuickRechargeActivity.class.getName(), opened());
		bridge.downApp();
		assertEquals(AboutActivity.class.getName(), opened());
		bridge.gotoFamilyNum();
		assertEquals(DialQQList.class.getName(), opened());
		// The contacts action goes back to the home activity and selects a tab by index rather
		// than starting a separate screen.
		bridge.gotoContact();
		Intent contacts = shadowOf(home).getNextStartedActivity();
		// Tab index 1 is asserted as a literal, while the dial case below uses the named constant.
		assertEquals(1, contacts.getIntExtra(HomeFragmentActivity.TAB_INDEX_KEY, -1));
		bridge.call();
		assertEquals(HomeFragmentActivity.TAB_DIAL, shadowOf(home).getNextStartedActivity().getIntExtra(HomeFragmentActivity.TAB_INDEX_KEY, -1));
	}

	@Test
	public void aLoadErrorShowsTheRetryTextWhichReloads() {
		loginAs("13800000001", "123456");
		openDiscover();
		String first = shadowOf(page).getLastLoadedUrl();
		// -2 is the WebViewClient host-lookup error code. The failing URL is the page's own first
		// load, so the fragment treats it as a failed main page.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "no network", first);
		View retry = home.findViewById(R.id.loading_error_txt);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		// Loading a different URL first means the assertion after the click can only pass if the
		// retry reloads the original address.
		page.loadUrl("about:blank");
		retry.performClick();
		// Retry reloads the exact first URL, signed query included, and makes the page visible
		// again.
		assertEquals(first, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
	}
}

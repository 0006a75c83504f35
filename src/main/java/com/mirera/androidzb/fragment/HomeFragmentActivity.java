/*
 * Hosts three tab pages in one container. Each page is created once under the tag tab0 to tab2 and
 * then switched by show and hide, so every page keeps its state. The tab index is read from the
 * intent both on create and on each new intent. Keypad state lives in static fields that the dial
 * page and AnimListView share, and refreshKeyboard applies that state to the dial page's views.
 */
package com.mirera.androidzb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.R;
import com.mirera.androidzb.view.BaseActivity;
import com.mirera.androidzb.view.GuideBaseActivity;

import unnamed.ContactFragment;
import unnamed.ContactStore;
import unnamed.DialFragment;

/** The home screen: the dial, contacts and discover tabs. */
public class HomeFragmentActivity extends GuideBaseActivity implements View.OnClickListener {
	/** int extra: the tab to show */
	public static final String TAB_INDEX_KEY = "tab_index";
	/** int extra: the page inside that tab */
	public static final String SUB_TAB_INDEX_KEY = "sub_tab_index";
	public static final int TAB_DIAL = 0;
	public static final int TAB_DISCOVER = 2;
	/**
	 * Index i pairs a page class here with its button in TAB_VIEW_IDS, so both arrays must keep
	 * the same length and order.
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { DialFragment.class, ContactFragment.class, RechargeProductsFragment.class };
	private static final int[] TAB_VIEW_IDS = { R.id.tab_dial, R.id.tab_contact, R.id.tab_discover };

	/** keypad state shared with the dial tab */
	public static boolean isInputting = false;
	public static long lastInputTime = 0;
	public static int stateExpanded = 0;
	public static int stateCollapsed = 1;
	/**
	 * Holds stateExpanded (0) or stateCollapsed (1); because it is static, it outlives any one
	 * instance of the activity.
	 */
	public static int keyboardState = stateExpanded;

	private final Handler handler = new Handler();
	/**
	 * -1 means no tab has been shown yet, so the first showTab call never hits the same-tab early
	 * return.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		ApplicationBase.getInstance().addActivity(this);
		for (int id : TAB_VIEW_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		// Falls back to the dial tab when the intent carries no index.
		showTab(getIntent().getIntExtra(TAB_INDEX_KEY, TAB_DIAL));
		// the phone's contacts, for the tabs' searches and the pickers
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactStore.getInstance().readContacts(getApplicationContext());
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent without an index falls back to currentTab, which showTab ignores, so the
		// visible tab stays put.
		showTab(intent.getIntExtra(TAB_INDEX_KEY, currentTab));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs the same refusal check that BaseActivity runs on its own results.
		BaseActivity.showCallRefusal(this, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
			if (TAB_VIEW_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/** Shows or hides the dial tab's keypad as keyboardState says. */
	public void refreshKeyboard(int animate) {
		DialFragment dial = (DialFragment) getSupportFragmentManager().findFragmentByTag(tabTag(TAB_DIAL));
		// The dial page may not exist yet or may not have built its keypad views; in that case
		// there is nothing to show or hide.
		if (dial == null || dial.keyRow1Layout == null) {
			return;
		}
		int visibility = keyboardState == stateExpanded ? View.VISIBLE : View.GONE;
		dial.keyRow1Layout.setVisibility(visibility);
		dial.keyRow2Layout.setVisibility(visibility);
		dial.keyRow3Layout.setVisibility(visibility);
		dial.keyRow4Layout.setVisibility(visibility);
		dial.keyboardToggleButton.setVisibility(visibility);
	}

	public Handler getHandler() {
		return handler;
	}

	/** Shows the tab with this index, creating its page on first use. */
	public void showTab(int index) {
		// Out-of-range indexes and the tab already shown do nothing; for example showTab(3), or
		// showTab(0) while tab 0 is showing.
		if (index < 0 || index >= TAB_FRAGMENTS.length || index == currentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			Fragment f = fm.findFragmentByTag(tabTag(i));
			if (i == index) {
				if (f == null) {
					// Fragment.instantiate builds the page by class name through its no-argument
					// constructor; the tag lets later calls find the page again.
					ft.add(R.id.home_content, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), tabTag(i));
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			findViewById(TAB_VIEW_IDS[i]).setSelected(i == index);
		}
		// commitAllowingStateLoss lets a switch happen after state is saved without throwing, and
		// executePendingTransactions applies it at once so findFragmentByTag sees the page
		// immediately.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		currentTab = index;
	}

	private static String tabTag(int index) {
		return "tab" + index;
	}
}

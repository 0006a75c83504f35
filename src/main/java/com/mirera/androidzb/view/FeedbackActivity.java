/*
 * Opens the server's feedback page in BrowseActivity by filling urlKey before the parent's
 * onCreate reads it; a URL the caller passed is kept.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;

import unnamed.ApiClient;

/** The feedback page of the server, in the in-app browser. */
public class FeedbackActivity extends BrowseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra(EXTRA_URL)) {
			getIntent().putExtra(EXTRA_URL, ApiClient.getBaseUrl() + "/mini/feedback/index.asp");
		}
		super.onCreate(savedInstanceState);
	}
}

/*
 * A footer for loading more. It inflates pull_to_load_footer, and on every state change it shows
 * the spinner only while refreshing and picks one of three hint texts.
 */
package com.mirera.androidzb.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirera.androidzb.R;

import unnamed.LoadingState.State;

/** The list's "load more" footer: a hint, a spinner while loading, or "no more". */
public class FooterLoadingLayout extends LoadingLayout {
	private final ProgressBar progressBar;
	private final TextView hintView;

	public FooterLoadingLayout(Context context) {
		super(context);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		hintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		// Must come after both views are found, because setState runs onStateChanged, which uses
		// them. The base starts at NONE, so RESET is a real change and sets the first hint.
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, null);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		super.onStateChanged(curState, oldState);
		progressBar.setVisibility(curState == State.REFRESHING ? View.VISIBLE : View.GONE);
		hintView.setText(curState == State.REFRESHING ? R.string.pull_to_refresh_header_hint_loading
				: curState == State.NO_MORE_DATA ? R.string.pull_to_load_footer_no_more : R.string.pull_to_load_footer_hint);
	}
}

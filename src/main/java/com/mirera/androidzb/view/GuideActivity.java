/*
 * Shows the guide images full screen in one ImageView and moves to the next on each tap. After the
 * last image it sets IntroduceUI.pageType to 0 and finishes.
 */
package com.mirera.androidzb.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mirera.androidzb.IntroduceUI;
import com.mirera.androidzb.R;

/** The feature guide: one page after another on each tap, then closes. */
public class GuideActivity extends GuideBaseActivity {
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageResource(PAGES[0]);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page is incremented before the test: with three images the first two taps show
				// images 2 and 3, and the third tap makes page 3 and closes.
				if (++page < PAGES.length) {
					image.setImageResource(PAGES[page]);
				} else {
					IntroduceUI.pageType = 0;
					finish();
				}
			}
		});
		setContentView(image);
	}
}

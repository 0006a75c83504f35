package com.mirera.androidzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.mirera.androidzb.fragment.HomeFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherCountsDownThenOpensHomeWithThreeTabs() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(Flash.class.getName(), launcher.activityInfo.name);

		Flash flash = Robolectric.buildActivity(Flash.class, main).setup().get();
		TextView time = (TextView) flash.findViewById(R.id.welcome_time);
		assertEquals("2 秒", time.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("1 秒", time.getText().toString());
		assertEquals(null, shadowOf(flash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(flash.isFinishing());

		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
		assertEquals("拨号", ((TextView) home.findViewById(R.id.tab_dial)).getText().toString());
		assertEquals("联系人", ((TextView) home.findViewById(R.id.tab_contact)).getText().toString());
		assertEquals("发现", ((TextView) home.findViewById(R.id.tab_discover)).getText().toString());
		assertTrue(home.findViewById(R.id.tab_dial).isSelected());
	}

	@Test
	public void tabsSwitchByTapAndByTabIndexExtra() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeFragmentActivity.class)
				.putExtra(HomeFragmentActivity.TAB_INDEX_KEY, HomeFragmentActivity.TAB_DISCOVER);
		ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup();
		HomeFragmentActivity home = controller.get();
		assertTrue(home.findViewById(R.id.tab_discover).isSelected());

		home.findViewById(R.id.tab_contact).performClick();
		assertTrue(home.findViewById(R.id.tab_contact).isSelected());
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab2").isHidden());

		controller.newIntent(new Intent().putExtra(HomeFragmentActivity.TAB_INDEX_KEY, HomeFragmentActivity.TAB_DIAL));
		assertTrue(home.findViewById(R.id.tab_dial).isSelected());
	}
}

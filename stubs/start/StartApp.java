package start;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirera.androidzb.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import device.DeviceProvider;
import server.ApiServer;
import unnamed.ApiClient;

/**
 * The app's start under Robolectric, its host here: the server replacement, then the launcher from the manifest, through the
 * welcome countdown to the home screen, whose visible texts it prints. Run by the README's start
 * command; it is no test of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer();
		DeviceProvider.register();
		Data.getPrefs(RuntimeEnvironment.getApplication()).edit().putString(ApiClient.SERVER_URL_KEY, server.url()).commit();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		android.app.Activity flash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(android.app.Activity.class), main).setup().get();
		System.out.println("== " + launcher);
		print(flash.getWindow().getDecorView());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(flash).getNextStartedActivity();
		android.app.Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("== " + home.getClass().getName());
		print(home.getWindow().getDecorView());
		server.stop();
	}

	/** Prints the text of each shown text view, in layout order. */
	static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

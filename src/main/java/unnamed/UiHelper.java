package unnamed;

import android.os.Build;

import com.mirera.androidzb.Flash;

/** Helpers shared by the app's screens. */
public class UiHelper {
	public static void initSdkVersion() {
		Flash.sdkVersion = Build.VERSION.SDK_INT;
	}
}

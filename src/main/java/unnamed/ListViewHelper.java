package unnamed;

import android.content.Context;

/** Sizes for lists and the views around them. */
public class ListViewHelper {
	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

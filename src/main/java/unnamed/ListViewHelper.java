/*
 * Converts dp to pixels, and fixes a list's height to the sum of its rows so the list never
 * scrolls on its own.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Sizes for lists and the views around them. */
public class ListViewHelper {
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3dp at density 1.5
		// is 4.5, plus 0.5 is 5.0, which casts to 5px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Makes the list as tall as all its rows, for a list inside a dialog or a scrolling page. */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh and measured with no bounds, so rows report their natural
			// height. The adapter must already be set on the list.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// n rows have n-1 dividers between them. Three rows of 40px with 1px dividers give 120 + 2
		// = 122px.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}

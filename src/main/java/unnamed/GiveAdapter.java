/*
 * Shows the account's gift records as a list, with one give_item row per bean. The expiry date is
 * put into a formatted string resource. setData replaces the whole list and tells the list view to
 * redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.AccountGiveBean;

import java.util.ArrayList;
import java.util.List;

/** Rows of gifts to the account: what for, how much, when, and until when it lasts. */
public class GiveAdapter extends BaseAdapter {
	private final Context context;
	private List<AccountGiveBean> data;

	public GiveAdapter(Context context, Handler handler, List<AccountGiveBean> data) {
		this.context = context;
		// A null list becomes an empty one, so getCount works from the first layout pass.
		this.data = data == null ? new ArrayList<AccountGiveBean>() : data;
	}

	public void setData(List<AccountGiveBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AccountGiveBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has no recycled row to give. Recycled rows are
			// overwritten field by field below, so every field must be set each time.
			convertView = LayoutInflater.from(context).inflate(R.layout.give_item, parent, false);
		}
		// The expiry time fills the placeholder in promotion_code_expire_time. The other fields
		// are shown as the bean holds them.
		AccountGiveBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.give_item_desc)).setText(bean.getDesc());
		((TextView) convertView.findViewById(R.id.give_item_money)).setText(bean.getGive_money());
		((TextView) convertView.findViewById(R.id.give_item_time)).setText(bean.getGive_time());
		((TextView) convertView.findViewById(R.id.give_item_expire_time))
				.setText(context.getString(R.string.promotion_code_expire_time, bean.getExpire_time()));
		return convertView;
	}
}

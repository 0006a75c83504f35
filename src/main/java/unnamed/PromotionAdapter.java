package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.InviteLogBean;

import java.util.ArrayList;
import java.util.List;

/** Rows of the invite and reward log: what was given, when, and until when it lasts. */
public class PromotionAdapter extends BaseAdapter {
	private final Activity context;
	private List<InviteLogBean> data;

	public PromotionAdapter(Activity context, Handler handler, List<InviteLogBean> data) {
		this.context = context;
		this.data = data == null ? new ArrayList<InviteLogBean>() : data;
	}

	public void setData(List<InviteLogBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public InviteLogBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.promotion_code_item, parent, false);
		}
		InviteLogBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.promotion_item_desc)).setText(bean.getDesc());
		((TextView) convertView.findViewById(R.id.promotion_item_give_time)).setText(bean.getGive_time());
		((TextView) convertView.findViewById(R.id.promotion_item_expire_time))
				.setText(context.getString(R.string.promotion_code_expire_time, bean.getExpire_time()));
		return convertView;
	}
}

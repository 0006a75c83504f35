/*
 * Shows recharge products in a grid, each cell with its name, its price and a background colour
 * for whether it is the chosen one. The choice lives in each NewProductBean's choose flag, so
 * setChosenPosition rewrites every flag and then redraws. A null list counts as empty.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.NewProductBean;

import java.util.List;

/** The recharge products of the grid, the chosen one marked. */
public class ProductAdapter extends BaseAdapter {
	private final Context context;
	private List<NewProductBean> products;

	public ProductAdapter(List<NewProductBean> products, Context context, Handler handler) {
		this.products = products;
		this.context = context;
	}

	public void setProducts(List<NewProductBean> products) {
		this.products = products;
		notifyDataSetChanged();
	}

	/** Marks the product at the position chosen and every other not. */
	public void setChosenPosition(int position) {
		// Exactly one product ends up chosen when the position is in range; a position outside the
		// range clears them all.
		for (int i = 0; i < products.size(); i++) {
			products.get(i).setChoose(i == position);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its old background, so the background is set on every call for
		// both states, not only for the chosen product.
		View item = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
		NewProductBean product = products.get(position);
		TextView name = (TextView) item.findViewById(R.id.product_item_name);
		name.setText(product.getName());
		((TextView) item.findViewById(R.id.product_item_price)).setText(product.getPrice());
		item.setBackgroundResource(product.isChoose() ? R.color.recharge_button_choose_color : R.color.recharge_button_not_choose_color);
		return item;
	}
}

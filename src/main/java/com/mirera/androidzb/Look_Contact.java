/*
 * Shows one contact's name and the numbers passed in the intent as LookContactPhoneBean rows, each
 * with where the number is from. Each row's call and SMS buttons carry the number as their view
 * tag and share one click listener in the adapter. That listener opens Newsmstext for an SMS, and
 * otherwise dials through UiHelper.callNumber.
 */
package com.mirera.androidzb;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirera.androidzb.bean.LookContactPhoneBean;
import com.mirera.androidzb.view.BaseActivity;

import java.util.ArrayList;

import unnamed.UiHelper;

/** One contact's numbers with where each is from; each can be called or sent an SMS. */
public class Look_Contact extends BaseActivity {
	private ArrayList<LookContactPhoneBean> phones;
	private String name;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.look_contact);
		ApplicationBase.getInstance().addActivity(this);
		name = getIntent().getStringExtra("contactName");
		phones = (ArrayList<LookContactPhoneBean>) getIntent().getSerializableExtra("lookContactPhoneBeans");
		// A missing extra becomes an empty list, so the adapter can always count it.
		if (phones == null) {
			phones = new ArrayList<LookContactPhoneBean>();
		}
		((TextView) findViewById(R.id.look_contact_name)).setText(name);
		((ListView) findViewById(R.id.look_contact_list)).setAdapter(new PhoneAdapter());
	}

	public void OnClickBar(View v) {
		finish();
	}

	private class PhoneAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
			return phones.size();
		}

		@Override
		public LookContactPhoneBean getItem(int position) {
			return phones.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so every text, tag, listener and visibility below is set
			// again for the new position.
			View row = convertView != null ? convertView
					: LayoutInflater.from(Look_Contact.this).inflate(R.layout.look_contact_item, parent, false);
			LookContactPhoneBean bean = phones.get(position);
			((TextView) row.findViewById(R.id.look_contact_phone)).setText(bean.getPhoneNum());
			((TextView) row.findViewById(R.id.look_contact_place)).setText(bean.getPhoneNumGuiShuDi());
			View call = row.findViewById(R.id.look_contact_call);
			View sms = row.findViewById(R.id.look_contact_sms);
			call.setTag(bean.getPhoneNum());
			sms.setTag(bean.getPhoneNum());
			call.setOnClickListener(this);
			sms.setOnClickListener(this);
			// The SMS button shows only for numbers whose phone type is "1". Otherwise it is
			// hidden, on recycled rows as well.
			sms.setVisibility("1".equals(bean.getPhoneType()) ? View.VISIBLE : View.GONE);
			return row;
		}

		@Override
		public void onClick(View v) {
			String phone = (String) v.getTag();
			if (v.getId() == R.id.look_contact_sms) {
				startActivity(new Intent(Look_Contact.this, Newsmstext.class).putExtra("name", name).putExtra("phone", phone));
			} else {
				// A leading "+" becomes "00" for dialling; for example, "+441234" becomes
				// "00441234". The number as shown is also passed as the last argument.
				String number = phone.startsWith("+") ? "00" + phone.substring(1) : phone;
				UiHelper.callNumber(Look_Contact.this, name, number, null, 0, phone);
			}
		}
	}
}

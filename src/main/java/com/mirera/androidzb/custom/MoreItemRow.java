/*
 * A TextView row built only from layout XML (through the two-argument constructor) that passes
 * each tap to an OnRowClickListener along with the row itself.
 */
package com.mirera.androidzb.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A row of the More page: its label; a tap goes to the row listener with the row. */
public class MoreItemRow extends TextView {
	public MoreItemRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRowClickListener(final OnRowClickListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRowClick(MoreItemRow.this);
			}
		});
	}
}

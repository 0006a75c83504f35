/*
 * One callback that receives the tapped row, so a single listener can serve several rows.
 */
package com.mirera.androidzb.custom;

import android.view.View;

/** Hears a tap on a row of the More page. */
public interface OnRowClickListener {
	void onRowClick(View row);
}

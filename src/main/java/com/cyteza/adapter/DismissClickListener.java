/*
 * A click listener that dismisses the AlertDialog passed to its constructor whenever the view is
 * clicked.
 */
package com.cyteza.adapter;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final ItemClickListener owner;

	private final AlertDialog dialog;

	DismissClickListener(ItemClickListener itemClickListener, AlertDialog dialog) {
		this.owner = itemClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}

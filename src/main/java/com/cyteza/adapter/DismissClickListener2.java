/*
 * Cancel action of the phone dialog, which only closes the dialog.
 */
package com.cyteza.adapter;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
    final ShopListAdapter adapter;
    private final AlertDialog dialog;

    DismissClickListener2(ShopListAdapter adapter, AlertDialog dialog) {
        super();
        this.adapter = adapter;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

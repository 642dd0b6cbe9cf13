/*
 * Confirm action of the phone dialog built by ShopListAdapter.showTelDialog: records an analytics
 * event, dials the number, and closes the dialog.
 */
package com.cyteza.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

class CallClickListener implements View.OnClickListener {
    final ShopListAdapter adapter;
    private final String number;
    private final AlertDialog dialog;

    CallClickListener(ShopListAdapter adapter, String number, AlertDialog dialog) {
        super();
        this.adapter = adapter;
        this.number = number;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Logs a "clickPhone" event with MobclickAgent before the call intent is sent.
        MobclickAgent.onEvent(adapter.context, "clickPhone");
        Intent intent = new Intent();
        // ACTION_CALL places the call directly rather than opening the dialer, which on Android
        // needs the CALL_PHONE permission.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        adapter.context.startActivity(intent);
        // The dialog is dismissed only after startActivity returns, so a throw from startActivity
        // leaves it open.
        dialog.dismiss();
    }
}

/*
 * Click handler for an AdPagerAdapter page that opens WebViewActivity for the Option at the stored
 * position.
 */
package com.cyteza.adapter;

import android.content.Intent;
import android.view.View;

import com.cyteza.model.Option;
import com.cyteza.ui.WebViewActivity;

class WebViewClickListener implements View.OnClickListener {
    final AdPagerAdapter adapter;
    private final int position;

    WebViewClickListener(AdPagerAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, WebViewActivity.class);
        // The Option's URL and name are passed as the "url" and "title" extras, read from the list
        // at click time.
        intent.putExtra("url", ((Option) adapter.items.get(position)).getUrl());
        intent.putExtra("title", ((Option) adapter.items.get(position)).getName());
        adapter.context.startActivity(intent);
    }
}

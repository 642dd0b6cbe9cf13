/*
 * Click handler that makes a tap on the list footer start loading more items in its XListView.
 */
package com.cyteza.widget;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
	
	private final XListView xListView;
	
    FooterClickListener(XListView xListView) {
		this.xListView = xListView;
	}

	@Override
	public void onClick(View v) {
        xListView.startLoadMore();
    }
}

/*
 * One-shot layout listener that records the height of the XListView's header content once laid
 * out, then removes itself from the list's view tree observer.
 */
package com.cyteza.widget;

import android.view.ViewTreeObserver;

class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final XListView xListView;

	HeaderLayoutListener(XListView xListView) {
		this.xListView = xListView;
	}

    @Override
    public void onGlobalLayout() {
        xListView.headerHeight = xListView.headerContent.getHeight();
        xListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}

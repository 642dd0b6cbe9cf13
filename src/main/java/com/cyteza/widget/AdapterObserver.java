/*
 * Forwards adapter data-set events to a HorizontalListView. A change sets its dataChanged flag
 * under the view's lock, while invalidation calls reset. Both cases then schedule a redraw and a
 * new layout.
 */
package com.cyteza.widget;

import android.database.DataSetObserver;

class AdapterObserver extends DataSetObserver {

	private final HorizontalListView listView;

    AdapterObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        synchronized (this.listView) {
            this.listView.dataChanged = true;
        }
        this.listView.invalidate();
        this.listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        this.listView.reset();
        this.listView.invalidate();
        this.listView.requestLayout();
    }
}

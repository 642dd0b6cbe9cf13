/*
 * Runnable that requests a new layout of the given HorizontalListView when run.
 */
package com.cyteza.widget;

class LayoutRunnable implements Runnable {

	private final HorizontalListView listView;

    LayoutRunnable(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        this.listView.requestLayout();
    }
}

/*
 * When the dialog's userScrolling flag is false, any wheel change rebuilds the dialog's wheel and
 * resets it to the first item.
 */
package com.cyteza.time;

class DateWheelChangeListener implements OnWheelChangedListener {
	final WheelDateDialog dialog;

	DateWheelChangeListener(WheelDateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (!dialog.userScrolling) {
			dialog.initWheel(dialog.dayWheel);
		}
	}
}

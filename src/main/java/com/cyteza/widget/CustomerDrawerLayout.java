/*
 * DrawerLayout adding no behaviour; its one constructor is the one used for inflation from XML.
 */
package com.cyteza.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * DrawerLayout for the brand screen's layout.
 */
public class CustomerDrawerLayout extends DrawerLayout {

	public CustomerDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.cyteza.ui;

/**
 * Lists visiting (上门) shops page by page, as Shop4SActivity does, with shop_type 3;
 * ShopAdapter shows each shop's description for type 3.
 */
public class ShopVisitActivity extends Shop4SActivity {

	public ShopVisitActivity() {
		shop_type = 3;
	}
}

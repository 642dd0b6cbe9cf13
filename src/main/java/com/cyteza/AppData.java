/*
 * Holds static fields that screens share: the selected car, a car list, items, and history and
 * pending lists, which start as empty lists. The car list and items start as null.
 */
package com.cyteza;

import com.cyteza.model.Detail;

import java.util.ArrayList;
import java.util.List;

/**
 * global app data 
 * 
 *
 */
public class AppData {
	
	
	public static Detail selectedCar;
	
	public static List carList;
	
	
	public static List items; 
	
	
	public static List historyList = new ArrayList();
	public static List pendingList = new ArrayList();
	

}

package com.cyteza.widget;

import com.cyteza.model.User;

import java.util.Comparator;

/**
 * Orders brands (User) by getLetter. "@" and "热点城市" sort first, "#" last, and everything else
 * by string order.
 */
public class CityComparator implements Comparator {
	
	@Override
	public int compare(Object o1, Object o2) {
		User u1 = (User) o1;
		User u2 = (User) o2;
		return compareCity(u1, u2);
	}

	public int compareCity(User u1, User u2) {
		// Equal values are equal; otherwise special values are checked on u1 before u2, so the first
		// matching test decides.
		if (u1.getLetter().equals(u2.getLetter())) {
			return 0;
		} else if (u1.getLetter().equals("@") || u2.getLetter().equals("#") ||u1.getLetter().equals("热点城市")) {
			return -1;
		} else if ( u1.getLetter().equals("#") || u2.getLetter().equals("@") || u2.getLetter().equals("热点城市")) {
			return 1;
		} else {
			return u1.getLetter().compareTo(u2.getLetter());
		}
	}
}

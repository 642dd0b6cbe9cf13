package com.cyteza.util;

public class IntSorter {
	  /**
	   * Sorts in descending order, so [3, 5, 4] becomes [5, 4, 3]. Equal values keep their
	   * relative order because the search moves past them.
	   */
	  public static void binaryInsertionSort(int[] data) {
	    int index, left, right, middle;
	    int temp;

	    // Loop to select elements
	    for (int i = 1; i < data.length; i++) {
	      temp = data[i];
	      left = 0;
	      right = i - 1;

	      // Binary search for the insert position (descending order)
	      while (left <= right) {
	        // The search ends with right at the last index holding a value not smaller than temp,
	        // so temp goes at right + 1.
	        middle = (left + right) / 2;
	        if (data[middle] < temp)
	          right = middle - 1;
	        else
	          left = middle + 1;
	      } // end while

	      // Move elements
	      for (index = i - 1; index > right; index--) {
	        data[index + 1] = data[index];
	      }

	      // Put the element into its place
	      data[right + 1] = temp;
	      
	    }
	    return;
	  }
	  
	  /**
	   * Same algorithm and ordering as binaryInsertionSort, and it also changes the given array.
	   */
	  public static void binaryInsertionSortInPlace(int[] data) {
		    int index, left, right, middle;
		    int temp;

		    // Loop to select elements
		    for (int i = 1; i < data.length; i++) {
		      temp = data[i];
		      left = 0;
		      right = i - 1;

		      // Binary search for the insert position (descending order)
		      while (left <= right) {
		        middle = (left + right) / 2;
		        if (data[middle] < temp)
		          right = middle - 1;
		        else
		          left = middle + 1;
		      } // end while

		      // Move elements
		      for (index = i - 1; index > right; index--) {
		        data[index + 1] = data[index];
		      }

		      // Put the element into its place
		      data[right + 1] = temp;
		      
		    }
		    return;
		  }
}

/*
 * Sorts AuchorBean items by rank, highest first, by subtracting the first item's rank from the
 * second's. If either item is null, the two count as equal.
 */
package com.bralefen.detail.Comment;

import com.bralefen.bean.AuchorBean;

import java.util.Comparator;

public class ListComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		AuchorBean data1 = (AuchorBean) lhs;
		AuchorBean data2 = (AuchorBean) rhs;
		if (data1 != null && data2 != null) {
			return (int) (data2.rank - data1.rank);
		} else {
			return 0;

		}
	}
}

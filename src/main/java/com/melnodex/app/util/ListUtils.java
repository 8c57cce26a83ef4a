/*
 * Null-tolerant list helpers that iterate, find the first match or its index, remove matches in
 * place, copy, and test emptiness. A null or empty list short-circuits to no action, null or -1.
 */
package com.melnodex.app.util;

import com.melnodex.base.func.Consumer;
import com.melnodex.base.func.Predicate;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
	public static <T> void forEach(List<T> list, Consumer<T> consumer) {
		forEach(list, consumer, true);
	}

	public static <T> void forEach(List<T> list, Consumer<T> consumer, boolean asc) {
		if (list == null || list.size() == 0 || consumer == null)
			return;

		if (asc) {
			for (T t : list) {
				// The consumer's second argument is null in both directions.
				consumer.accept(t, null);
			}
		} else {
			for (int i = list.size() - 1; i >= 0; i--) {
				consumer.accept(list.get(i), null);
			}
		}
	}

	public static <T> T find(List<T> list, Predicate<T> predicate) {
		if (list == null || list.size() == 0)
			return null;

		for (T t : list) {
			// A null predicate matches anything, so find returns the first element and indexOf
			// returns 0.
			if (predicate == null || predicate.test(t)) {
				return t;
			}
		}

		return null;
	}

	public static <T> int indexOf(List<T> list, Predicate<T> predicate) {
		if (list == null || list.size() == 0)
			return -1;

		int index = 0;
		for (T t : list) {
			if (predicate == null || predicate.test(t)) {
				return index;
			}
			index++;
		}

		return -1;
	}

	public static <T> void removeIf(List<T> list, Predicate<T> predicate) {
		if (list == null || list.size() == 0)
			return;

		// The index advances only when nothing was removed, because remove shifts later elements
		// left. Removing evens from [2,4,5] checks index 0 twice, then keeps 5. A null predicate
		// removes nothing.
		for (int i = 0; i < list.size();) {
			T t = list.get(i);
			if (predicate != null && predicate.test(t)) {
				list.remove(i);
				continue;
			}
			i++;
		}
	}

	public static <T> List<T> copy(List<T> list) {
		List<T> result = null;
		if (list != null) {
			// Builds a new ArrayList holding the same element references; null input yields null.
			result = new ArrayList<T>();
			result.addAll(list);
		}
		return result;
	}

	public static <T> boolean isEmpty(List<T> list) {
		return list == null || list.size() == 0;
	}
}

// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

import java.math.BigDecimal;
import java.util.function.Function;

/**
 * A condition on a column, or two conditions joined by and / or. The comparators are 0 equal, 1 not
 * equal, 8 in a list (the value is an Object[]) and 12, the column's text contains the value. The
 * value may be another Column of the same row, or null (the column is null). As in SQL, a null
 * column is neither equal nor unequal to a value.
 */
public class Criteria {

	public static final int EQUAL = 0;

	public static final int IN = 8;

	private final Column column;
	private final Object value;
	private final int comparator;
	private final Criteria left;
	private final Criteria right;
	private final boolean isAnd;

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, null, null, false);
	}

	private Criteria(Column column, Object value, int comparator, Criteria left, Criteria right, boolean isAnd) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.left = left;
		this.right = right;
		this.isAnd = isAnd;
	}

	public Criteria and(Criteria other) {
		return new Criteria(null, null, 0, this, other, true);
	}

	public Criteria or(Criteria other) {
		return new Criteria(null, null, 0, this, other, false);
	}

	/**
	 * Evaluates the condition, reading each column's value through valueOf.
	 */
	public boolean matches(Function<Column, Object> valueOf) {
		if (left != null) {
			return isAnd ? left.matches(valueOf) && right.matches(valueOf) : left.matches(valueOf) || right.matches(valueOf);
		}
		Object actual = valueOf.apply(column);
		Object expected = value instanceof Column ? valueOf.apply((Column) value) : value;
		switch (comparator) {
		case 0:
			return expected == null ? actual == null : actual != null && same(actual, expected);
		case 1:
			return expected == null ? actual != null : actual != null && same(actual, expected) == false;
		case 8:
			for (Object each : (Object[]) expected) {
				if (actual != null && same(actual, each)) {
					return true;
				}
			}
			return false;
		case 12:
			return actual != null && actual.toString().contains(String.valueOf(expected));
		default:
			throw new UnsupportedOperationException("Comparator " + comparator + " is not supported");
		}
	}

	/**
	 * Numbers compare by value whatever their type, and a number against a string by their text.
	 */
	static boolean same(Object actual, Object expected) {
		if (actual instanceof Number && expected instanceof Number) {
			return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
		}
		if (actual instanceof Number || expected instanceof Number) {
			return actual.toString().equals(expected.toString());
		}
		return actual.equals(expected);
	}
}

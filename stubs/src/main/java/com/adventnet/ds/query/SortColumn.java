// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

import java.math.BigDecimal;

/**
 * Orders rows by one column. Numbers compare by value and nulls come first in ascending order.
 */
public class SortColumn {

	private final Column column;
	private final boolean ascending;

	public SortColumn(String tableName, String columnName, boolean ascending) {
		this(Column.getColumn(tableName, columnName), ascending);
	}

	/**
	 * The library passes the fourth flag only for numeric id columns, where it changes nothing, so
	 * this stand-in does not read it.
	 */
	public SortColumn(String tableName, String columnName, boolean ascending, boolean flag) {
		this(Column.getColumn(tableName, columnName), ascending);
	}

	public SortColumn(Column column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	public Column getColumn() {
		return column;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(Object first, Object second) {
		int result;
		if (first == null || second == null) {
			result = first == null ? (second == null ? 0 : -1) : 1;
		} else if (first instanceof Number && second instanceof Number) {
			result = new BigDecimal(first.toString()).compareTo(new BigDecimal(second.toString()));
		} else {
			result = ((Comparable) first).compareTo(second);
		}
		return ascending ? result : -result;
	}
}

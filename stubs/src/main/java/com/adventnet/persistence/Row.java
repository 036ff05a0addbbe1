// Stand-in for the host persistence framework's row (see InMemoryPersistence).
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<>();
	/** True once the row was read from or written to the store. */
	boolean stored;
	/** True once updateRow marked a stored row as changed. */
	boolean changed;

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/** A column that the table's definition does not name is refused. */
	public void set(String columnName, Object value) {
		if (TableDefinitions.hasColumn(tableName, columnName) == false) {
			throw new IllegalArgumentException("No column " + columnName + " in " + tableName);
		}
		values.put(columnName, value);
	}

	public Object get(String columnName) {
		return values.get(columnName);
	}

	Object getKey() {
		String key = TableDefinitions.primaryKey(tableName);
		return key == null ? null : values.get(key);
	}

	Row copy() {
		Row copy = new Row(tableName);
		copy.values.putAll(values);
		copy.stored = true;
		return copy;
	}

	void copyValuesFrom(Row other) {
		values.clear();
		values.putAll(other.values);
	}
}

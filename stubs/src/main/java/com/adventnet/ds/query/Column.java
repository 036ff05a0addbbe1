// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

public class Column {

	private final String tableName;
	private final String columnName;

	private Column(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	/** The table may be null (the query's own table) and the column may be "*". */
	public static Column getColumn(String tableName, String columnName) {
		return new Column(tableName, columnName);
	}

	public String getTableAlias() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}
}

// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

/**
 * Joins the query's table to another on pairs of columns. Type 1 is a left join: a row with no
 * match still comes back. Any other type is an inner join.
 */
public class Join {

	private final String baseTable;
	private final String referencedTable;
	private final String[] baseColumns;
	private final String[] referencedColumns;
	private final int joinType;

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
		this.joinType = joinType;
	}

	public String getBaseTableName() {
		return baseTable;
	}

	public String getReferencedTableName() {
		return referencedTable;
	}

	public String[] getBaseColumns() {
		return baseColumns;
	}

	public String[] getReferencedColumns() {
		return referencedColumns;
	}

	public boolean isLeftJoin() {
		return joinType == 1;
	}
}

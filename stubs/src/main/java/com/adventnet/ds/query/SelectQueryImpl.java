// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Every column of the selected tables comes back, so the select columns are not kept.
 */
public class SelectQueryImpl implements SelectQuery {

	private final List<Table> tables = new ArrayList<>();
	private final List<Join> joins = new ArrayList<>();
	private final List<SortColumn> sortColumns = new ArrayList<>();
	private Criteria criteria;
	private Range range;

	public SelectQueryImpl(Table table) {
		tables.add(table);
	}

	public void addSelectColumn(Column column) {
	}

	public void addJoin(Join join) {
		joins.add(join);
		tables.add(Table.getTable(join.getReferencedTableName()));
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public Range getRange() {
		return range;
	}

	public List<Join> getJoins() {
		return joins;
	}

	public List<Table> getTableList() {
		return tables;
	}
}

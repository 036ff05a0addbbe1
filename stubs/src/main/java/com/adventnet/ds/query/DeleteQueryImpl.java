// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {

	private final String tableName;
	private final List<SortColumn> sortColumns = new ArrayList<>();
	private Criteria criteria;
	private int limit;

	public DeleteQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}
}

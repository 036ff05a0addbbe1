// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void addJoin(Join join);

	/** A null criteria selects every row. */
	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void addSortColumn(SortColumn sortColumn);

	List<SortColumn> getSortColumns();

	void setRange(Range range);

	Range getRange();

	List<Join> getJoins();

	/** The query's own table first, then each joined table. */
	List<Table> getTableList();
}

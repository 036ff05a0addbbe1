// Stand-in for the host persistence framework's query API (in-memory, see com.adventnet.persistence.InMemoryPersistence).
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery {

	String getTableName();

	/** A null criteria deletes every row of the table. */
	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	/** At most this many rows go in one delete; 0 is no limit. */
	void setLimit(int limit);

	int getLimit();

	void addSortColumn(SortColumn sortColumn);

	List<SortColumn> getSortColumns();
}

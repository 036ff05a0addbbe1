// Stand-in for the host persistence framework's storage API (see InMemoryPersistence).
package com.adventnet.persistence;

import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;

public interface Persistence {

	DataObject constructDataObject() throws DataAccessException;

	DataObject get(SelectQuery query) throws DataAccessException;

	/** Stores every row of the object. */
	void add(DataObject dataObject) throws DataAccessException;

	/** Stores the rows added to the object and the rows marked with updateRow; others are left. */
	void update(DataObject dataObject) throws DataAccessException;

	/** Returns how many rows of the query's table were deleted. */
	int delete(DeleteQuery query) throws DataAccessException;
}

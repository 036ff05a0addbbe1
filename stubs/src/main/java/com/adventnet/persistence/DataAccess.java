// Stand-in for the host persistence framework's key generator (see InMemoryPersistence).
package com.adventnet.persistence;

import java.util.concurrent.atomic.AtomicLong;

public class DataAccess {

	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	/** Fills the row's primary key with a new Long, unique across all tables of this JVM. */
	public static void generateValues(Row row) throws DataAccessException {
		String key = TableDefinitions.primaryKey(row.getTableName());
		if (key == null) {
			throw new DataAccessException("No primary key defined for " + row.getTableName());
		}
		row.set(key, NEXT_ID.getAndIncrement());
	}
}

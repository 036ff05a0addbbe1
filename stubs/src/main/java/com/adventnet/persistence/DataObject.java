// Stand-in for the host persistence framework's set of rows (see InMemoryPersistence).
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.Iterator;
import java.util.List;

public interface DataObject {

	boolean isEmpty();

	/** The number of rows of the table, 0 when it has none. */
	int size(String tableName);

	List<String> getTableNames() throws DataAccessException;

	/** The first row of the table, or null. */
	Row getRow(String tableName) throws DataAccessException;

	/** The first row of the table that matches, or null. */
	Row getRow(String tableName, Criteria criteria) throws DataAccessException;

	Row getFirstRow(String tableName) throws DataAccessException;

	Iterator<Row> getRows(String tableName) throws DataAccessException;

	Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

	void addRow(Row row) throws DataAccessException;

	/** Marks the row as changed, so that Persistence.update writes it. */
	void updateRow(Row row) throws DataAccessException;

	/** Adds the other object's rows; a row with the key of one held here replaces it. */
	void merge(DataObject other) throws DataAccessException;

	/** The row, with the rows of the other named tables that refer to it. */
	DataObject getDataObject(List tableNames, Row row) throws DataAccessException;
}

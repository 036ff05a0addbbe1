// Stand-in for the host persistence framework's set of rows (see InMemoryPersistence).
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableDataObject implements DataObject {

	private final Map<String, List<Row>> tables = new LinkedHashMap<>();
	private boolean immutable;

	public WritableDataObject() {
	}

	public WritableDataObject(Iterator<Row> rows) throws DataAccessException {
		while (rows.hasNext()) {
			addRow(rows.next());
		}
	}

	/** After this, every change throws DataAccessException. */
	public void makeImmutable() {
		immutable = true;
	}

	public boolean isEmpty() {
		for (List<Row> rows : tables.values()) {
			if (rows.isEmpty() == false) {
				return false;
			}
		}
		return true;
	}

	public int size(String tableName) {
		return rows(tableName).size();
	}

	public List<String> getTableNames() {
		return new ArrayList<>(tables.keySet());
	}

	public Row getRow(String tableName) {
		return getRow(tableName, null);
	}

	public Row getRow(String tableName, Criteria criteria) {
		Iterator<Row> rows = getRows(tableName, criteria);
		return rows.hasNext() ? rows.next() : null;
	}

	public Row getFirstRow(String tableName) {
		return getRow(tableName);
	}

	public Iterator<Row> getRows(String tableName) {
		return getRows(tableName, null);
	}

	public Iterator<Row> getRows(String tableName, Criteria criteria) {
		List<Row> matching = new ArrayList<>();
		for (Row row : rows(tableName)) {
			if (criteria == null || criteria.matches(column -> row.get(column.getColumnName()))) {
				matching.add(row);
			}
		}
		return matching.iterator();
	}

	public void addRow(Row row) throws DataAccessException {
		checkMutable();
		tables.computeIfAbsent(row.getTableName(), name -> new ArrayList<>()).add(row);
	}

	public void updateRow(Row row) throws DataAccessException {
		checkMutable();
		Row held = find(row);
		if (held == null) {
			throw new DataAccessException("The row to update is not in this DataObject");
		}
		if (held != row) {
			held.copyValuesFrom(row);
		}
		held.changed = true;
	}

	public void merge(DataObject other) throws DataAccessException {
		checkMutable();
		for (String tableName : other.getTableNames()) {
			for (Row row : ((WritableDataObject) other).rows(tableName)) {
				Row held = find(row);
				if (held == null) {
					addRow(row);
				} else {
					List<Row> rows = rows(tableName);
					rows.set(rows.indexOf(held), row);
				}
			}
		}
	}

	public DataObject getDataObject(List tableNames, Row row) throws DataAccessException {
		WritableDataObject result = new WritableDataObject();
		result.addRow(row);
		for (Object tableName : tableNames) {
			for (Row other : rows((String) tableName)) {
				if (TableDefinitions.refersTo(other, row)) {
					result.addRow(other);
				}
			}
		}
		return result;
	}

	List<Row> rows(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows == null ? new ArrayList<>() : rows;
	}

	/** The row itself, or a held row of the same table with the same key. */
	private Row find(Row row) {
		for (Row held : rows(row.getTableName())) {
			if (held == row || (row.getKey() != null && row.getKey().equals(held.getKey()))) {
				return held;
			}
		}
		return null;
	}

	private void checkMutable() throws DataAccessException {
		if (immutable) {
			throw new DataAccessException("This DataObject cannot be changed");
		}
	}
}

// Stand-in for the host persistence framework: an in-memory store that answers the library's
// queries, adds, updates and deletes for real. Keys and references come from the library's table
// definitions (canvas-tables.json).
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryPersistence implements Persistence {

	private final Map<String, List<Row>> store = new LinkedHashMap<>();

	public DataObject constructDataObject() {
		return new WritableDataObject();
	}

	/**
	 * Joins, filters, sorts and windows the rows as SQL would, then returns copies of the rows of
	 * every table in the result, each once.
	 */
	public synchronized DataObject get(SelectQuery query) throws DataAccessException {
		String baseTable = query.getTableList().get(0).getTableName();
		List<Map<String, Row>> tuples = new ArrayList<>();
		for (Row row : rows(baseTable)) {
			Map<String, Row> tuple = new HashMap<>();
			tuple.put(baseTable, row);
			tuples.add(tuple);
		}
		for (Join join : query.getJoins()) {
			tuples = join(tuples, join);
		}
		List<Map<String, Row>> matching = new ArrayList<>();
		for (Map<String, Row> tuple : tuples) {
			if (query.getCriteria() == null || query.getCriteria().matches(column -> valueOf(tuple, column, baseTable))) {
				matching.add(tuple);
			}
		}
		sort(matching, query.getSortColumns(), baseTable);
		Range range = query.getRange();
		if (range != null) {
			int from = Math.min(range.getOffset(), matching.size());
			matching = matching.subList(from, Math.min(from + range.getCount(), matching.size()));
		}
		WritableDataObject result = new WritableDataObject();
		Map<Row, Boolean> copied = new IdentityHashMap<>();
		for (Map<String, Row> tuple : matching) {
			for (Table table : query.getTableList()) {
				Row row = tuple.get(table.getTableName());
				if (row != null && copied.put(row, Boolean.TRUE) == null) {
					result.addRow(row.copy());
				}
			}
		}
		return result;
	}

	public synchronized void add(DataObject dataObject) throws DataAccessException {
		WritableDataObject rows = (WritableDataObject) dataObject;
		for (String tableName : rows.getTableNames()) {
			for (Row row : rows.rows(tableName)) {
				insert(row);
			}
		}
	}

	public synchronized void update(DataObject dataObject) throws DataAccessException {
		WritableDataObject rows = (WritableDataObject) dataObject;
		for (String tableName : rows.getTableNames()) {
			for (Row row : rows.rows(tableName)) {
				if (row.stored == false) {
					insert(row);
				} else if (row.changed) {
					Row held = storedRow(row);
					if (held == null) {
						throw new DataAccessException("No stored row in " + tableName + " with key " + row.getKey());
					}
					held.copyValuesFrom(row);
					row.changed = false;
				}
			}
		}
	}

	/**
	 * Deletes up to the query's limit of matching rows, in its sort order, and with each row the
	 * rows of other tables that refer to it.
	 */
	public synchronized int delete(DeleteQuery query) {
		String tableName = query.getTableName();
		List<Map<String, Row>> matching = new ArrayList<>();
		for (Row row : rows(tableName)) {
			Map<String, Row> tuple = new HashMap<>();
			tuple.put(tableName, row);
			if (query.getCriteria() == null || query.getCriteria().matches(column -> valueOf(tuple, column, tableName))) {
				matching.add(tuple);
			}
		}
		sort(matching, query.getSortColumns(), tableName);
		if (query.getLimit() > 0 && matching.size() > query.getLimit()) {
			matching = matching.subList(0, query.getLimit());
		}
		for (Map<String, Row> tuple : matching) {
			remove(tuple.get(tableName));
		}
		return matching.size();
	}

	private void remove(Row row) {
		rows(row.getTableName()).remove(row);
		for (String childTable : TableDefinitions.tableNames()) {
			for (Row child : new ArrayList<>(rows(childTable))) {
				if (TableDefinitions.refersTo(child, row)) {
					remove(child);
				}
			}
		}
	}

	private void insert(Row row) throws DataAccessException {
		if (TableDefinitions.primaryKey(row.getTableName()) != null && row.getKey() == null) {
			DataAccess.generateValues(row);
		}
		if (row.getKey() != null && storedRow(row) != null) {
			throw new DataAccessException("Duplicate key " + row.getKey() + " in " + row.getTableName());
		}
		rows(row.getTableName()).add(row.copy());
		row.stored = true;
		row.changed = false;
	}

	private Row storedRow(Row row) {
		for (Row held : rows(row.getTableName())) {
			if (row.getKey().equals(held.getKey())) {
				return held;
			}
		}
		return null;
	}

	private List<Row> rows(String tableName) {
		return store.computeIfAbsent(tableName, name -> new ArrayList<>());
	}

	private List<Map<String, Row>> join(List<Map<String, Row>> tuples, Join join) {
		List<Map<String, Row>> joined = new ArrayList<>();
		for (Map<String, Row> tuple : tuples) {
			Row baseRow = tuple.get(join.getBaseTableName());
			boolean matched = false;
			for (Row other : rows(join.getReferencedTableName())) {
				if (baseRow != null && joins(join, baseRow, other)) {
					Map<String, Row> wider = new HashMap<>(tuple);
					wider.put(join.getReferencedTableName(), other);
					joined.add(wider);
					matched = true;
				}
			}
			if (matched == false && join.isLeftJoin()) {
				joined.add(tuple);
			}
		}
		return joined;
	}

	private static boolean joins(Join join, Row baseRow, Row other) {
		for (int i = 0; i < join.getBaseColumns().length; i++) {
			Object value = baseRow.get(join.getBaseColumns()[i]);
			if (value == null || value.equals(other.get(join.getReferencedColumns()[i])) == false) {
				return false;
			}
		}
		return true;
	}

	private static Object valueOf(Map<String, Row> tuple, Column column, String baseTable) {
		Row row = tuple.get(column.getTableAlias() == null ? baseTable : column.getTableAlias());
		return row == null ? null : row.get(column.getColumnName());
	}

	private static void sort(List<Map<String, Row>> tuples, List<SortColumn> sortColumns, String baseTable) {
		tuples.sort((first, second) -> {
			for (SortColumn sortColumn : sortColumns) {
				int result = sortColumn.compare(valueOf(first, sortColumn.getColumn(), baseTable), valueOf(second, sortColumn.getColumn(), baseTable));
				if (result != 0) {
					return result;
				}
			}
			return 0;
		});
	}
}

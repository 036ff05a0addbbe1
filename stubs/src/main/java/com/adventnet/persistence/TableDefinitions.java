// Part of the stand-in for the host persistence framework (see InMemoryPersistence): reads the
// library's table definitions, canvas-tables.json on the classpath, for keys and references.
package com.adventnet.persistence;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each table names its columns, its primaryKey and the foreignKeys through which its rows refer to
 * another table's rows; a referring row goes when the row it refers to is deleted.
 */
class TableDefinitions {

	private static final JSONObject TABLES = load();

	private static JSONObject load() {
		try (InputStream in = TableDefinitions.class.getResourceAsStream("/canvas-tables.json")) {
			return in == null ? new JSONObject() : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("canvas-tables.json cannot be read", e);
		}
	}

	static String primaryKey(String tableName) {
		JSONObject table = TABLES.optJSONObject(tableName);
		return table == null ? null : table.optString("primaryKey", null);
	}

	/** A table that is not defined takes any column. */
	static boolean hasColumn(String tableName, String columnName) {
		JSONObject table = TABLES.optJSONObject(tableName);
		return table == null || table.getJSONArray("columns").toList().contains(columnName);
	}

	/** The foreign keys of childTable that point at parentTable, as column and referencedColumn pairs. */
	static JSONArray foreignKeys(String childTable, String parentTable) {
		JSONArray keys = new JSONArray();
		JSONObject table = TABLES.optJSONObject(childTable);
		JSONArray all = table == null || table.has("foreignKeys") == false ? new JSONArray() : table.getJSONArray("foreignKeys");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("references").equals(parentTable)) {
				keys.put(all.getJSONObject(i));
			}
		}
		return keys;
	}

	static boolean refersTo(Row child, Row parent) {
		JSONArray keys = foreignKeys(child.getTableName(), parent.getTableName());
		for (int i = 0; i < keys.length(); i++) {
			Object value = child.get(keys.getJSONObject(i).getString("column"));
			if (value != null && value.equals(parent.get(keys.getJSONObject(i).getString("referencedColumn")))) {
				return true;
			}
		}
		return false;
	}

	static Iterable<String> tableNames() {
		return TABLES.keySet();
	}
}

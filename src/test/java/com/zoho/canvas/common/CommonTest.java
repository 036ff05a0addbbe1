/*
 * Exercises the shared helpers against the in-memory store: JSONPath.findPath, the immutable JSON
 * and DataObject wrappers, DOIterator paging and the two batch deletes. Each store helper starts
 * with freshStore, so the row counts are exact.
 */
package com.zoho.canvas.common;

import static com.zoho.canvas.CanvasTestSupport.count;
import static com.zoho.canvas.CanvasTestSupport.equal;
import static com.zoho.canvas.CanvasTestSupport.freshStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CommonTest {

	@Test
	public void pathRunsThroughArrayIndexes() throws Exception {
		JSONObject tree = new JSONObject("{\"a\":[{\"b\":1},{\"c\":{\"d\":\"x\"}}]}");
		// "d" with value "x" lies in element 1 of "a", then under "c", which gives $.a[1].c.d. A
		// value found nowhere throws IllegalAccessException rather than returning null.
		assertEquals("$.a[1].c.d", JSONPath.findPath(tree, "d", "x"));
		assertThrows(IllegalAccessException.class, () -> JSONPath.findPath(tree, "d", "y"));
	}

	@Test
	public void immutableCopiesRefuseChanges() throws Exception {
		ImmutableJSONObject object = new ImmutableJSONObject(new JSONObject("{\"a\":{\"b\":1},\"c\":[1,[2]]}"));
		assertThrows(IllegalAccessError.class, () -> object.put("a", 2));
		// Nested objects and arrays also come back read-only, down to an array inside an array.
		assertThrows(IllegalAccessError.class, () -> object.getJSONObject("a").put("b", 2));
		assertThrows(IllegalAccessError.class, () -> object.getJSONArray("c").getJSONArray(1).put(3));
		assertThrows(IllegalAccessError.class, () -> new ImmutableJSONArray(new JSONArray("[1]")).put(0, 2));
		ImmutableDataObject rows = new ImmutableDataObject(new ArrayList<Row>().iterator());
		assertThrows(DataAccessException.class, () -> rows.addRow(new Row("CrmViewSettings")));
	}

	private static Persistence storeWithSettings(int rows, int type) throws Exception {
		Persistence persistence = freshStore();
		DataObject dataObject = persistence.constructDataObject();
		for (int i = 0; i < rows; i++) {
			Row row = new Row("CrmViewSettings");
			row.set("TYPE", type);
			// Fills the generated columns, giving each row the distinct CONFIGID that the paging
			// test counts.
			DataAccess.generateValues(row);
			dataObject.addRow(row);
		}
		persistence.add(dataObject);
		return persistence;
	}

	@Test
	public void iteratorPagesThroughEveryRowOnce() throws Exception {
		storeWithSettings(60, 1);
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
		// Sorting on CONFIGID gives every page query the same order, so pages neither repeat nor
		// skip rows.
		query.addSortColumn(new SortColumn("CrmViewSettings", "CONFIGID", true));
		// 60 rows at 25 per page give pages of 25, 25 and 10.
		DOIterator iterator = new DOIterator(query, 25);
		List<Integer> pages = new ArrayList<>();
		List<Object> ids = new ArrayList<>();
		while (iterator.hasNext()) {
			DataObject page = iterator.next();
			pages.add(page.size("CrmViewSettings"));
			page.getRows("CrmViewSettings").forEachRemaining(row -> ids.add(row.get("CONFIGID")));
		}
		assertEquals("[25, 25, 10]", pages.toString());
		assertEquals(60, ids.stream().distinct().count());
	}

	@Test
	public void deletesRunInBatchesUntilNothingMatches() throws Exception {
		Persistence persistence = storeWithSettings(1100, 3);
		DataObject other = persistence.constructDataObject();
		Row kept = new Row("CrmViewSettings");
		kept.set("TYPE", 4);
		other.addRow(kept);
		persistence.add(other);

		// Only the type-4 row survives, so the criteria held on every batch.
		PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, equal("CrmViewSettings", "TYPE", 3));
		assertEquals(1, count("CrmViewSettings", null));

		// storeWithSettings calls freshStore again, which also removes the type-4 row. Zero rows
		// afterwards means all 60 went despite the limit of 25.
		storeWithSettings(60, 3);
		PersistenceUtil.deleteWithLimit("CrmViewSettings", equal("CrmViewSettings", "TYPE", 3), 25);
		assertEquals(0, count("CrmViewSettings", null));
	}
}

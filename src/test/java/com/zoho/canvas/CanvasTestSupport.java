/*
 * Every persistence test starts through freshStore, which registers handlers on the first call
 * only and then empties both canvas tables, so no rows carry over between tests. node and details
 * build trees that carry the position and style the layout parser reads. create, get and count
 * wrap the CRUD and query calls the tests repeat.
 */
package com.zoho.canvas;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.common.PersistenceUtil;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.crud.CanvasCRUD;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Joins the library as the host does: the handlers of stubs/conf/CanvasHandler.xml, registered
 * once a JVM, and the in-memory persistence, emptied before each test.
 */
public class CanvasTestSupport {

	/**
	 * Static, so it lasts for the whole JVM. Registering again throws
	 * UnsupportedOperationException, as CanvasCRUDTest checks.
	 */
	private static boolean registered;

	public static Persistence freshStore() throws Exception {
		if (registered == false) {
			CanvasConfig.populateHandlerInfo("stubs/conf/", CanvasConstants.CANVAS_HANDLER_XML_CONFIG_FILE);
			registered = true;
		}
		Persistence persistence = PersistenceUtil.getPersistenceHandle();
		// A null criteria matches every row, so the table is cleared.
		PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, null);
		PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, null);
		return persistence;
	}

	/** A node with ui.value.position and style, as the layout parser needs. */
	public static JSONObject node(String type, String id, int x, int y, int width, int height, JSONObject... children) {
		JSONObject position = new JSONObject().put("start_x", x).put("start_y", y).put("width", width).put("height", height);
		JSONObject value = new JSONObject().put("position", position).put("style", new JSONObject().put("default", new JSONObject()));
		JSONObject node = new JSONObject().put("type", type).put("ui", new JSONObject().put("value", value)).put("children", new JSONArray(children));
		// With a null id the node has no "id" key at all, as for the view root and the layout
		// component here.
		return id == null ? node : node.put("id", id);
	}

	/** Fields 300 and 301 stacked on the left, and a "Custom Layout" holding field 302 on the right. */
	public static CanvasDetails details(String name, JSONObject... extraChildren) {
		CanvasDetails details = new CanvasDetails(name);
		// Starts at x 500, to the right of the 0 to 400 band that fields 300 and 301 fill, so the
		// parsed layout shows two columns. Field 302 sits at 0,0 inside it.
		JSONObject layout = node("component", null, 500, 0, 400, 100, node("field", "302", 0, 0, 400, 30)).put("theme", "Custom Layout");
		JSONArray children = new JSONArray().put(node("field", "300", 0, 0, 400, 30)).put(node("field", "301", 0, 200, 400, 30)).put(layout);
		for (JSONObject child : extraChildren) {
			children.put(child);
		}
		details.setChildrenInfo(children);
		// Only the ui of a 1000 by 400 view node is kept; its type and empty children are dropped.
		details.setUiDetails(node("view", null, 0, 0, 1000, 400).getJSONObject("ui"));
		details.setTabId(5L);
		details.setFeatureType(1);
		details.setCreatedBy(7L);
		details.setStatus(1);
		return details;
	}

	public static Long create(CanvasDetails details) throws Exception {
		// createCanvas returns the details with the new id filled in.
		return CanvasCRUD.getInstance().createCanvas(details).getCanvasId();
	}

	public static JSONObject get(Long canvasId, boolean includeChild) throws Exception {
		CanvasParameters params = new CanvasParameters();
		params.setCanvasIds(Arrays.asList(canvasId));
		// With includeChild false the view comes back with an empty children array.
		params.setIncludeChild(includeChild);
		return CanvasCRUD.getInstance().getCanvasView(params);
	}

	/** Rows of the table that match, or all of them with a null criteria. */
	public static int count(String table, Criteria criteria) throws Exception {
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable(table));
		query.setCriteria(criteria);
		DataObject rows = PersistenceUtil.getPersistenceHandle().get(query);
		return rows.size(table);
	}

	public static Criteria equal(String table, String column, Object value) {
		return new Criteria(Column.getColumn(table, column), value, Criteria.EQUAL);
	}
}

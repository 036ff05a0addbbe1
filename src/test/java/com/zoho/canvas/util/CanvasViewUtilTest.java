package com.zoho.canvas.util;

import static com.zoho.canvas.CanvasTestSupport.count;
import static com.zoho.canvas.CanvasTestSupport.create;
import static com.zoho.canvas.CanvasTestSupport.details;
import static com.zoho.canvas.CanvasTestSupport.equal;
import static com.zoho.canvas.CanvasTestSupport.freshStore;
import static com.zoho.canvas.CanvasTestSupport.get;
import static com.zoho.canvas.CanvasTestSupport.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.DataObject;
import com.zoho.canvas.pojo.CanvasDetails;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CanvasViewUtilTest {

	@Before
	public void setUp() throws Exception {
		freshStore();
	}

	@Test
	public void storedTreeIsReadBackWithAndWithoutEmbeddedViews() throws Exception {
		CanvasDetails details = details("Read");
		details.setCanvasProps(new JSONObject().put("color", "red"));
		Long canvasId = create(details);

		JSONObject expanded = CanvasViewUtil.getCustomizationJSON(canvasId, 1, false);
		assertEquals("302", expanded.getJSONArray("children").getJSONObject(2).getJSONArray("children").getJSONObject(0).getString("id"));
		assertEquals(0, CanvasViewUtil.getCustomizationJSON(canvasId, 1, true).getJSONArray("children").getJSONObject(2).getJSONArray("children").length());

		DataObject canvasDO = CanvasViewUtil.constructCanvasViewDO(canvasId);
		assertEquals(2, canvasDO.size("CrmViewSettings"));
		assertEquals(6, canvasDO.size("CrmViewComponents"));
		CanvasDetails themed = new CanvasDetails(canvasDO.getRow("CrmViewSettings", equal("CrmViewSettings", "TYPE", 10)), true, false);
		assertFalse(themed.constructConfigPropDetails(themed.convertToJSON()).has("layout_id"));
		JSONObject own = CanvasViewUtil.constructViewObjectFromDB(canvasDO, canvasId, 1);
		assertEquals(expanded.toString(), new JSONObject(CanvasViewUtil.getSubChildren(canvasDO, own)).toString());
		assertEquals(3, CanvasViewUtil.constructViewObjectFromDB(canvasId, 1).getJSONArray("children").length());

		CanvasDetails read = new CanvasDetails(CanvasViewUtil.getCanvasViewDOById(canvasId).getRow("CrmViewSettings"), false, true);
		assertEquals(expanded.getJSONArray("children").toString(), read.getChildrenInfo().toString());
		JSONObject viewJson = read.constructConfigPropDetails(read.convertToJSON());
		assertEquals("red", viewJson.getString("color"));
		assertEquals("Read", viewJson.getString("name"));
		assertEquals(1, CanvasViewUtil.getCanvasViewDOById(Arrays.asList(canvasId)).size("CrmViewSettings"));

		CanvasDetails byId = new CanvasDetails("Read");
		byId.setCanvasId(canvasId);
		byId.setFromRange(1);
		byId.setToRange(10);
		assertEquals(1, CanvasViewUtil.getCanvasViewDOByViewId(byId).size("CrmViewSettings"));
	}

	private static JSONObject idsTree() {
		JSONObject tableList = new JSONObject().put("type", "relatedlist").put("id", "rl1").put("theme", "Table Layout").put("theme_type", "compact")
				.put("ui", new JSONObject().put("canvas_rules", new JSONArray().put(new JSONObject().put("id", "r2"))))
				.put("children", new JSONArray().put(leaf("field", "f2")));
		JSONObject basicList = new JSONObject().put("type", "relatedlist").put("id", "rl2").put("theme", "Basic").put("ui", new JSONObject()).put("children", new JSONArray());
		JSONObject component = new JSONObject().put("type", "component").put("children", new JSONArray().put(tableList).put(basicList).put(leaf("field", "f3")).put(leaf("button", "b2")));
		JSONArray children = new JSONArray().put(leaf("field", "f1").put("parent_id", "p1")).put(leaf("action", "a1")).put(leaf("button", "b1")).put(leaf("link", "l1")).put(component);
		return new JSONObject().put("ui", new JSONObject().put("canvas_rules", new JSONArray().put(new JSONObject().put("id", "r1")))).put("children", children);
	}

	private static JSONObject leaf(String type, String id) {
		return new JSONObject().put("type", type).put("id", id).put("children", new JSONArray());
	}

	@Test
	public void idsAreCollectedByKind() throws Exception {
		JSONObject ids = CanvasViewUtil.getCanvasTypeVsIds(idsTree(), new JSONArray().put("rl2"), "_");
		assertEquals("[\"p1_f1\",\"f3\"]", ids.getJSONArray("fields").toString());
		assertEquals("[{\"rl1\":[\"f2\"]}]", ids.getJSONArray("relatedlist").toString());
		assertEquals("[\"rl2\"]", ids.getJSONArray("static_relatedlist").toString());
		assertEquals("[\"rl1\"]", ids.getJSONArray("compact").toString());
		assertEquals("[\"r1\",\"r2\"]", ids.getJSONArray("canvas_rule").toString());
		assertEquals("[\"a1\"]", ids.getJSONArray("action").toString());
		assertEquals("[\"b1\",\"b2\"]", ids.getJSONArray("button").toString());
		assertEquals("[\"l1\"]", ids.getJSONArray("links").toString());

		JSONArray componentIds = CanvasViewUtil.getComponentIds(idsTree().getJSONArray("children").getJSONObject(4), "_");
		assertEquals("{\"relatedlist\":{\"rl1\":[\"f2\"]}}", componentIds.get(0).toString());
		assertEquals("{\"table_rl\":[\"rl1\"]}", componentIds.get(1).toString());
		assertEquals("{\"fields\":[\"f3\"]}", componentIds.get(4).toString());
	}

	@Test
	public void idsOfAStoredViewIncludeItsEmbeddedView() throws Exception {
		Long canvasId = create(details("Ids"));
		JSONObject ids = CanvasViewUtil.getCanvasTypeVsIdsBasedOnCanvasId(canvasId, null, "_");
		assertEquals("[\"300\",\"301\",\"302\"]", ids.getJSONArray("fields").toString());
	}

	@Test
	public void parentIdsAreMappedToRelatedListIds() {
		JSONObject list = leaf("relatedlist", "p1");
		list.getJSONArray("children").put(leaf("field", "f1").put("parent_id", "p1"));
		JSONObject view = new JSONObject().put("children", new JSONArray().put(list));
		HashMap<String, String> relIds = new HashMap<>();
		relIds.put("p1", "900");
		CanvasViewUtil.replaceParentIdWithRelId(view, relIds);
		assertEquals("900", list.getString("id"));
		assertEquals("900", list.getJSONArray("children").getJSONObject(0).getString("parent_id"));
		assertEquals("f1", list.getJSONArray("children").getJSONObject(0).getString("id"));
	}

	/** A view with field 300 and two "Custom Layout" sections: related list 555, and static list static_notes. */
	private static Long relatedListView() throws Exception {
		JSONObject dynamicList = node("component", null, 0, 100, 400, 100, node("relatedlist", "555", 0, 0, 400, 100)).put("theme", "Custom Layout");
		JSONObject staticList = node("component", null, 0, 300, 400, 100, node("relatedlist", "static_notes", 0, 0, 400, 100)).put("theme", "Custom Layout");
		CanvasDetails details = details("Lists");
		details.setChildrenInfo(new JSONArray().put(node("field", "300", 0, 0, 400, 30)).put(dynamicList).put(staticList));
		return create(details);
	}

	@Test
	public void relatedListsAreRemovedWithTheirSections() throws Exception {
		Long canvasId = relatedListView();
		CanvasViewUtil.deleteCustomModuleRelatedListFromCanvas(Arrays.asList(555L));
		String view = get(canvasId, true).toString();
		assertFalse(view.contains("555"));
		assertTrue(view.contains("static_notes"));

		CanvasViewUtil.deleteStaticRelatedListFromCanvas(Arrays.asList("static_notes"));
		JSONArray children = get(canvasId, true).getJSONArray("children");
		assertEquals(1, children.length());
		assertEquals("300", children.getJSONObject(0).getString("id"));
		assertEquals(1, count("CrmViewSettings", null));
	}

	@Test
	public void canvasesHoldingRelatedListsAreFound() throws Exception {
		Long canvasId = relatedListView();
		JSONObject found = CanvasViewUtil.getCanvasViewsByRelListId(Arrays.asList(555L, 999L), Arrays.asList("static_notes"));
		JSONObject canvas = found.getJSONObject("555").getJSONObject(String.valueOf(canvasId));
		assertEquals("Lists", canvas.getString("name"));
		assertEquals("5", canvas.getString("module_id"));
		assertEquals(1, canvas.getInt("type"));
		assertEquals(0, found.getJSONObject("999").length());
		assertTrue(found.getJSONObject("static_notes").has(String.valueOf(canvasId)));
	}
}

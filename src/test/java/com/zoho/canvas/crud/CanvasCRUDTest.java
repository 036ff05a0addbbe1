/*
 * Drives CanvasCRUD end to end on the in-memory store, using trees from CanvasTestSupport.details.
 * It covers handler registration, create with its themed component, parsed reads by both parsers,
 * update, list filters, every delete form and the check on handler data objects. setUp empties
 * both tables first, so each row count covers only what that test created.
 */
package com.zoho.canvas.crud;

import static com.zoho.canvas.CanvasTestSupport.count;
import static com.zoho.canvas.CanvasTestSupport.create;
import static com.zoho.canvas.CanvasTestSupport.details;
import static com.zoho.canvas.CanvasTestSupport.equal;
import static com.zoho.canvas.CanvasTestSupport.freshStore;
import static com.zoho.canvas.CanvasTestSupport.get;
import static com.zoho.canvas.CanvasTestSupport.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.adventnet.ds.query.Range;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.handler.CanvasHandler;
import com.zoho.canvas.handler.PersistenceHandler;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;
import com.zoho.canvas.process.CanvasException;
import com.zoho.canvas.util.CanvasViewUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CanvasCRUDTest {

	private final CanvasCRUD crud = CanvasCRUD.getInstance();

	@Before
	public void setUp() throws Exception {
		freshStore();
	}

	@Test
	public void handlersComeFromTheHostsFileAndRegisterOnce() throws Exception {
		// Both singletons are the classes named in the host's handler file, loaded by freshStore's
		// registration.
		assertEquals("host.canvas.HostCanvasHandler", CanvasHandler.getInstance().getClass().getName());
		assertEquals("host.canvas.HostPersistenceHandler", PersistenceHandler.getInstance().getClass().getName());
		// A second registration fails even with the same folder and file.
		assertThrows(UnsupportedOperationException.class, () -> CanvasConfig.populateHandlerInfo("stubs/conf/", "CanvasHandler.xml"));
	}

	@Test
	public void createdViewComesBackWithItsThemedComponentExpanded() throws Exception {
		Long canvasId = create(details("Sales"));
		// The "Custom Layout" component adds one TYPE 10 settings row whose RELATIONID is the view
		// id, and the tree from details stores six component rows.
		assertEquals(1, count("CrmViewSettings", equal("CrmViewSettings", "TYPE", 10).and(equal("CrmViewSettings", "RELATIONID", canvasId))));
		assertEquals(6, count("CrmViewComponents", null));

		JSONObject view = get(canvasId, true);
		assertEquals("Sales", view.getString("name"));
		// The tab id comes back as a string.
		assertEquals("5", view.getString("tab_id"));
		JSONArray children = view.getJSONArray("children");
		assertEquals(3, children.length());
		// The themed component comes back with its own child, field 302, nested under it.
		assertEquals("302", children.getJSONObject(2).getJSONArray("children").getJSONObject(0).getString("id"));
		// Without includeChild the children array is present but empty.
		assertEquals(0, get(canvasId, false).getJSONArray("children").length());
	}

	@Test
	public void parseCheckStopsTheCreateAndStoresNothing() throws Exception {
		// The extra field has no ui, so with setParseNeed(true) the parse fails. Both counts being
		// zero shows nothing is left stored.
		CanvasDetails details = details("Broken", new JSONObject().put("type", "field").put("id", "9").put("children", new JSONArray()));
		details.setParseNeed(true);
		assertThrows(RuntimeException.class, () -> crud.createCanvas(details));
		assertEquals(0, count("CrmViewSettings", null));
		assertEquals(0, count("CrmViewComponents", null));
	}

	@Test
	public void parsedReadLaysTheViewOutInRowsAndColumns() throws Exception {
		assertLaidOut(parsed(create(details("Parsed")), false));
	}

	@Test
	public void newParserReadLaysTheViewOutInRowsAndColumns() throws Exception {
		assertLaidOut(parsed(create(details("Flex")), true));
	}

	/**
	 * Only the newParser flag differs between the two parsed tests, so both parsers must give the
	 * same row and column shape.
	 */
	private JSONObject parsed(Long canvasId, boolean newParser) throws Exception {
		CanvasParameters params = new CanvasParameters();
		params.setCanvasIds(Arrays.asList(canvasId));
		params.setIncludeChild(true);
		params.setParsed(true);
		params.setIsNewParser(newParser);
		return crud.getCanvasView(params);
	}

	/**
	 * details puts fields 300 and 301 at x 0 to 400 and the layout at x 500 to 900, so the first
	 * row splits into two columns.
	 */
	private static void assertLaidOut(JSONObject view) {
		JSONObject row = view.getJSONArray("children").getJSONObject(0);
		assertEquals("row", row.getString("div_type"));
		JSONArray columns = row.getJSONArray("children");
		assertEquals(2, columns.length());
		assertEquals("column", columns.getJSONObject(0).getString("div_type"));
	}

	@Test
	public void updateRebuildsGivenChildrenAndKeepsThemOnRename() throws Exception {
		Long canvasId = create(details("Old"));
		CanvasDetails rebuilt = new CanvasDetails("New");
		rebuilt.setCanvasId(canvasId);
		rebuilt.setStatus(0);
		rebuilt.setModifiedBy(8L);
		// The given children replace the stored tree, leaving one child, field 400. With no themed
		// component left, the TYPE 10 row is gone.
		rebuilt.setChildrenInfo(new JSONArray().put(node("field", "400", 0, 0, 100, 30)));
		crud.updateCanvas(rebuilt);
		JSONObject view = get(canvasId, true);
		assertEquals("New", view.getString("name"));
		// Status 0 reads back as canvas_enabled 0. modified_by takes 8, while created_by keeps 7
		// from the create.
		assertEquals(0, view.getInt("canvas_enabled"));
		assertEquals("8", view.getString("modified_by"));
		assertEquals("7", view.getString("created_by"));
		assertEquals("400", view.getJSONArray("children").getJSONObject(0).getString("id"));
		assertEquals(1, view.getJSONArray("children").length());
		assertEquals(0, count("CrmViewSettings", equal("CrmViewSettings", "TYPE", 10)));

		// No children are set, so the rename keeps field 400.
		CanvasDetails renamed = new CanvasDetails("Renamed");
		renamed.setCanvasId(canvasId);
		renamed.setStatus(1);
		crud.updateCanvas(renamed);
		view = get(canvasId, true);
		assertEquals("Renamed", view.getString("name"));
		assertEquals("400", view.getJSONArray("children").getJSONObject(0).getString("id"));
	}

	@Test
	public void listFiltersNarrowTheViews() throws Exception {
		// other differs from sales in tab, feature type, layout, creator and status, so each
		// filter below picks out exactly one of them.
		CanvasDetails other = details("Other");
		other.setTabId(6L);
		other.setFeatureType(2);
		other.setLayoutId(70L);
		other.setCreatedBy(8L);
		other.setStatus(0);
		other.setChildrenInfo(new JSONArray());
		Long otherId = create(other);
		CanvasDetails sales = details("Sales");
		sales.setChildrenInfo(new JSONArray());
		Long salesId = create(sales);

		assertEquals(2, list(new CanvasParameters()).length());
		CanvasParameters params = new CanvasParameters();
		params.setTabId(6L);
		assertListed(params, otherId);
		params = new CanvasParameters();
		params.setCanvasIds(Arrays.asList(salesId));
		assertListed(params, salesId);
		params = new CanvasParameters();
		params.setNames(Arrays.asList("Other"));
		assertListed(params, otherId);
		params = new CanvasParameters();
		params.setFeatureType(2);
		assertListed(params, otherId);
		params = new CanvasParameters();
		params.setFeatureTypeList(Arrays.asList(1));
		assertListed(params, salesId);
		params = new CanvasParameters();
		params.setLayoutId(70L);
		assertListed(params, otherId);
		params = new CanvasParameters();
		// userId 8 is the creator of other, so CreatedByMe picks other and SharedWithMe picks the
		// view created by user 7.
		params.setCategory("CreatedByMe");
		params.setUserId(8L);
		assertListed(params, otherId);
		params.setCategory("SharedWithMe");
		assertListed(params, salesId);
		params = new CanvasParameters();
		params.setStatus(true);
		assertListed(params, salesId);
		params = new CanvasParameters();
		params.setStatusList(Arrays.asList(0));
		assertListed(params, otherId);
		params = new CanvasParameters();
		// Asks for one view starting at index 1; the assertion expects sales, the later of the two
		// creates.
		params.setRange(new Range(1, 1));
		assertListed(params, salesId);
	}

	private JSONArray list(CanvasParameters params) throws Exception {
		JSONObject views = crud.getAllCanvasViews(params);
		// A null result is read as an empty list.
		return views == null ? new JSONArray() : views.getJSONArray("canvas_views");
	}

	private void assertListed(CanvasParameters params, Long canvasId) throws Exception {
		JSONArray views = list(params);
		assertEquals(1, views.length());
		assertEquals(String.valueOf(canvasId), views.getJSONObject(0).getString("id"));
	}

	@Test
	public void eachDeleteFormRemovesTheViewAndItsThemedRows() throws Exception {
		Long first = create(details("First"));
		// deletedCanvas reports true, after which a get returns null and both tables are empty,
		// themed rows included.
		assertTrue(crud.deletedCanvas(first));
		assertNull(get(first, false));
		assertEquals(0, count("CrmViewSettings", null));
		assertEquals(0, count("CrmViewComponents", null));

		// Covers the other three forms: the static delete by ids, CanvasViewUtil by ids, and
		// CanvasViewUtil by parameters, where tab 5 catches "Fourth".
		assertTrue(CanvasCRUD.deleteCanvasViews(Arrays.asList(create(details("Second")))));
		CanvasViewUtil.deleteCanvasViews(Arrays.asList(create(details("Third"))));
		CanvasParameters params = new CanvasParameters();
		params.setTabId(5L);
		create(details("Fourth"));
		CanvasViewUtil.deleteCanvasViews(params);
		assertEquals(0, count("CrmViewSettings", null));
		assertEquals(0, count("CrmViewComponents", null));
	}

	@Test
	public void deleteViewDataRemovesOnlyTheViewsComponents() throws Exception {
		Long canvasId = create(details("Kept"));
		// Only component rows keyed by this view's CONFIGID are removed; the two other component
		// rows and the two settings rows stay.
		CanvasCRUD.deleteViewData(canvasId);
		assertEquals(0, count("CrmViewComponents", equal("CrmViewComponents", "CONFIGID", canvasId)));
		assertEquals(2, count("CrmViewComponents", null));
		assertEquals(2, count("CrmViewSettings", null));
	}

	@Test
	public void handlerDataObjectUsingCanvasTablesIsRefused() throws Exception {
		DataObject handlerDO = new com.adventnet.persistence.WritableDataObject();
		handlerDO.addRow(new Row("CrmViewSettings"));
		// A handler data object that holds a row of the library's own CrmViewSettings table is
		// refused with CanvasException.
		assertThrows(CanvasException.class, () -> CanvasCRUD.validateAndMergeDataObject(handlerDO, new com.adventnet.persistence.WritableDataObject()));
	}
}

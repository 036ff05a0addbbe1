/*
 * Runs CustomizedViewParser.getCanvasJson directly on small trees. Stacked fields become flex
 * bands, two-value padding narrows the child, and a hidden field gets a hidden wrapper. The parser
 * edits its input objects, which the padding test reads back.
 */
package com.zoho.canvas.process;

import static com.zoho.canvas.CanvasTestSupport.node;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CustomizedViewParserTest {

	@Test
	public void stackedFieldsAreLaidOutAsTwoBands() throws Exception {
		// Children are given bottom first, y 200 then y 0, and the bands come back ordered by
		// start_y.
		JSONObject view = node("view", "1", 0, 0, 1000, 400, node("field", "11", 0, 200, 1000, 30).put("componentid", "21"), node("field", "10", 0, 0, 1000, 30).put("componentid", "20"));
		// Parsed from a string copy, because the parser changes its input and the second run at
		// the end needs it untouched.
		JSONObject parsed = new CustomizedViewParser().getCanvasJson(new JSONObject(view.toString()), false);

		JSONArray bands = parsed.getJSONArray("children").getJSONObject(0).getJSONArray("children");
		assertEquals(2, bands.length());
		assertEquals(0, bands.getJSONObject(0).getJSONObject("ui").getJSONObject("value").getJSONObject("position").getInt("start_y"));
		assertEquals(200, bands.getJSONObject(1).getJSONObject("ui").getJSONObject("value").getJSONObject("position").getInt("start_y"));
		assertEquals("flex", bands.getJSONObject(0).getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default").getString("display"));
		assertEquals(true, bands.getJSONObject(1).toString().contains("\"id\":\"11\""));
		// The four-argument form, with an empty config and the right-to-left flag, gives the same
		// result for this tree.
		assertEquals(parsed.toString(), new CustomizedViewParser().getCanvasJson(new JSONObject(view.toString()), false, new JSONObject(), true).toString());
	}

	@Test
	public void twoValuePaddingKeepsTheChildOutOfTheRightPadding() throws Exception {
		JSONObject field = node("field", "10", 0, 0, 100, 30);
		field.getJSONObject("ui").getJSONObject("value").getJSONObject("position").put("end_x", 100);
		JSONObject component = node("component", "2", 0, 0, 800, 100, field);
		// "0px 20px" means 0 top and bottom and 20px left and right.
		JSONObject style = component.getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default").put("padding", "0px 20px");
		new CustomizedViewParser().getCanvasJson(component, false);

		assertEquals("20px", style.getString("padding_right"));
		// 800 wide minus 20 of right padding gives 780; the left padding is 0.
		assertEquals(780, field.getJSONObject("ui").getJSONObject("value").getJSONObject("position").getInt("width"));
	}

	@Test
	public void hiddenFieldWithNumericOrderIsWrappedHidden() throws Exception {
		JSONObject field = node("field", "10", 0, 0, 100, 30);
		field.getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default").put("_hide_", true).put("_order", 2);
		// _hide_ true with a numeric _order puts the field in a wrapper styled display none.
		JSONObject parsed = new CustomizedViewParser().getCanvasJson(node("view", "1", 0, 0, 1000, 400, field), false);

		JSONObject wrapper = parsed.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0);
		assertEquals("none", wrapper.getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default").getString("display"));
	}
}

/*
 * Checks CanvasValidation, which takes only the tree and reports errors as a JSON CanvasException
 * message, like the key validator.
 */
package com.zoho.canvas.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;

public class CanvasValidationTest
{
	@Test
	public void knownKeysPassAndUnknownKeyIsInvalidKey() throws Exception
	{
		JSONObject comp = new JSONObject("{\"type\":\"component\",\"id\":\"2\",\"componentid\":\"12\",\"children\":[],"
				+ "\"ui\":{\"value\":{\"position\":{\"start_x\":0,\"width\":100},\"style\":{\"default\":{\"color\":\"rgb(0, 0, 0)\"}}}}}");
		CanvasValidation.canvasValidation(comp);
		// The same component passed just before, so adding font_weight alone is what makes it
		// fail.
		comp.getJSONObject("ui").getJSONObject("value").put("font_weight", "bold");
		try
		{
			CanvasValidation.canvasValidation(comp);
			fail("no CanvasException");
		}
		catch (CanvasException e)
		{
			JSONObject err = new JSONObject(e.getMessage());
			assertEquals("font_weight", err.getString("api_name"));
			assertTrue(err.getBoolean("invalid_key"));
		}
	}

	@Test
	public void keysListedOnlyAsInnerKeysPass() throws Exception
	{
		// fixed_width and ui.header are accepted even though they are listed only as inner keys.
		CanvasValidation.canvasValidation(new JSONObject("{\"type\":\"component\",\"children\":[],"
				+ "\"ui\":{\"header\":{\"style\":{\"default\":{\"color\":\"red\"}}},\"value\":{\"fixed_width\":true}}}"));
	}
}

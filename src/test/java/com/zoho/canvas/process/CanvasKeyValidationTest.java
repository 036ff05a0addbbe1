/*
 * Checks CanvasKeyValidation against the definition file on the classpath. Each test edits one
 * spot in the valid VIEW tree and reads the CanvasException message as a JSON object naming the
 * key and one flag: invalid_key, invalid_value, invalid_path or mandate_key. The last test runs
 * validations on two threads at once.
 */
package com.zoho.canvas.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.Test;

public class CanvasKeyValidationTest
{
	/**
	 * A valid tree: a view holding one "Canvas Flex Component" whose ui.value has class, position
	 * and style, and whose child field has an empty ui.value.
	 */
	private static final String VIEW = "{\"type\":\"view\",\"id\":\"1\",\"componentid\":\"11\",\"ui\":{\"value\":{\"style\":{\"default\":{\"background_color\":\"transparent\"}}}},"
			+ "\"children\":[{\"type\":\"component\",\"id\":\"2\",\"componentid\":\"12\",\"theme\":\"Canvas Flex Component\",\"datatype\":\"text\","
			+ "\"children\":[{\"type\":\"field\",\"id\":\"3\",\"componentid\":\"13\",\"children\":[],\"ui\":{\"value\":{}}}],"
			+ "\"ui\":{\"value\":{\"class\":\"zc-box\",\"position\":{\"start_x\":0,\"start_y\":10.5,\"end_x\":100,\"end_y\":50,\"width\":100,\"height\":40},"
			+ "\"style\":{\"default\":{\"color\":\"rgb(0, 0, 0)\",\"padding\":\"4px 8px\",\"width\":\"100px\"}}}}}]}";

	private static JSONObject childValue(JSONObject view)
	{
		// Returns the component's ui.value, the spot most tests edit.
		return view.getJSONArray("children").getJSONObject(0).getJSONObject("ui").getJSONObject("value");
	}

	/** The shipped definition file, as the build puts it on the classpath. */
	private static String definitionPath() throws Exception
	{
		// The validator takes a file path, so the classpath resource is turned into one.
		return Paths.get(CanvasKeyValidationTest.class.getResource("/canvas-key-definition.json").toURI()).toString();
	}

	private static JSONObject error(JSONObject view) throws Exception
	{
		try
		{
			CanvasKeyValidation.canvasValidation(view, definitionPath());
		}
		catch (CanvasException e)
		{
			// The message is itself JSON, so its fields can be asserted.
			return new JSONObject(e.getMessage());
		}
		fail("no CanvasException");
		// Not reached, since fail throws; it only satisfies the return type.
		return null;
	}

	@Test
	public void validViewPasses() throws Exception
	{
		CanvasKeyValidation.canvasValidation(new JSONObject(VIEW), definitionPath());
	}

	@Test
	public void unknownKeyIsInvalidKey() throws Exception
	{
		JSONObject view = new JSONObject(VIEW);
		// font_weight appears nowhere in the definition.
		childValue(view).put("font_weight", "bold");
		JSONObject err = error(view);
		assertEquals("font_weight", err.getString("api_name"));
		assertTrue(err.getBoolean("invalid_key"));
	}

	@Test
	public void badCssValueIsInvalidValue() throws Exception
	{
		JSONObject view = new JSONObject(VIEW);
		// color is a known key, but "bold" is not a CSS colour, so the reported expected type is
		// "color".
		childValue(view).getJSONObject("style").getJSONObject("default").put("color", "bold");
		JSONObject err = error(view);
		assertEquals("color", err.getString("api_name"));
		assertEquals("color", err.getString("expected_data_type"));
		assertTrue(err.getBoolean("invalid_value"));
	}

	@Test
	public void keyAtUndefinedPathIsInvalidPath() throws Exception
	{
		JSONObject view = new JSONObject(VIEW);
		// A known key in the wrong place. The reported path starts at $ for the component, not at
		// the view root.
		childValue(view).getJSONObject("position").put("color", "rgb(1, 2, 3)");
		JSONObject err = error(view);
		assertEquals("color", err.getString("api_name"));
		assertEquals("$.ui.value.position.color", err.getString("json_path"));
		assertTrue(err.getBoolean("invalid_path"));
	}

	@Test
	public void missingUiIsMandateKey() throws Exception
	{
		// A tree without ui fails with ui named as the missing key.
		JSONObject err = error(new JSONObject("{\"componentid\":\"11\",\"children\":[]}"));
		assertEquals("ui", err.getString("api_name"));
		assertTrue(err.getBoolean("mandate_key"));
	}

	@Test
	public void indexKeyIsCheckedAsItself() throws Exception
	{
		JSONObject view = new JSONObject(VIEW);
		// index_3 is checked under its own name, and "top" fails the integer type.
		childValue(view).getJSONObject("position").put("index_3", "top");
		JSONObject err = error(view);
		assertEquals("index_3", err.getString("api_name"));
		assertEquals("integer", err.getString("expected_data_type"));
		assertTrue(err.getBoolean("invalid_value"));
	}

	@Test
	public void breakpointKeyWithoutIndexIsCheckedAtItsPath() throws Exception
	{
		JSONObject definition = new JSONObject(new String(Files.readAllBytes(Paths.get(definitionPath()))));
		// Makes a copy of the definition with a breakpoint_768 entry at $.ui.value.breakpoint_768
		// and writes it to a temporary file. The edited view then passes against it.
		definition.put("breakpoint_768", new JSONObject().put("value", "jsonobject").put("type", "jsonobject").put("$path", "$.ui.value.breakpoint_768"));
		Path file = Files.createTempFile("canvas-key-definition", ".json");
		Files.write(file, definition.toString().getBytes());
		JSONObject view = new JSONObject(VIEW);
		childValue(view).put("breakpoint_768", new JSONObject());
		CanvasKeyValidation.canvasValidation(view, file.toString());
		Files.delete(file);
	}

	@Test
	public void validationsAtTheSameTimeKeepTheirOwnComponent() throws Exception
	{
		Callable<Void> validate = () -> {
			for (int i = 0; i < 200; i++)
			{
				CanvasKeyValidation.canvasValidation(new JSONObject(VIEW), definitionPath());
			}
			return null;
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		for (Future<Void> result : pool.invokeAll(Arrays.asList(validate, validate)))
		{
			// get rethrows any failure from either thread, so a validation that saw the other
			// thread's component fails the test.
			result.get();
		}
		pool.shutdown();
	}
}

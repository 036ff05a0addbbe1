package com.zoho.canvas.process;

import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.common.standards.ClassInfo;
import com.zoho.common.string.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thrown-type wrapper that also holds the static key and type tables used to validate canvas
 * component JSON.
 */
@ClassInfo(layer=ClassInfo.Layer.BUSINESS)
public class CanvasValidation extends CanvasException {

	private static final long		serialVersionUID	= 1L;
	
	public CanvasValidation(String errorDetails) {
		super(errorDetails);
	}

	private static CanvasConstants		appConst					= CanvasConstants.getInstance();
	/**
	 * Only the map keys matter for acceptance. keyValidation checks membership, not whether a key
	 * appears under its listed parent, so the inner lists are not consulted during validation.
	 */
	private static Map<String, List<String>>	key_vs_innerkeys	= new HashMap<>();
	/**
	 * Maps each key to its expected kind; only the first list entry is used. Putting the same key
	 * twice ("ui", "hover", "class") replaces the earlier entry with an identical list.
	 */
	private static Map<String, List<String>>	keyTypes			= new HashMap<>();
	static
	{
		key_vs_innerkeys.put("children", Arrays.asList(new String[]
		{ "id", "datatype", "type", "ui", "children", "theme", "related_list", "tab_relatedlist_id", "custom_field", "componentid", "mapped_field_id", "personality_name" }));
		key_vs_innerkeys.put("ui", Arrays.asList(new String[]
		{ "canvas_rules", "script_info", "theme", "value", "holder", "field", "label", "autoheight", "context", "icon", "image", "datastyle", "sectionstyle", "titlesection",
				"column", "column_even", "column_odd", "header", "field_even", "field_odd" }));
		key_vs_innerkeys.put("value", Arrays.asList(new String[]
		{ "style", "position", "class", "zcode", "related_list", "editorclass", "value", "layoutstyle", "name", "fixed", "fixed_width", "icon", "vertical", "tagname" }));
		key_vs_innerkeys.put("holder", Arrays.asList(new String[]
		{ "style", "class" }));
		key_vs_innerkeys.put("field", Arrays.asList(new String[]
		{ "style", "class" }));
		key_vs_innerkeys.put("label", Arrays.asList(new String[]
		{ "style", "class" }));
		key_vs_innerkeys.put("icon", Arrays.asList(new String[]
		{ "style", "class", "icon" }));
		key_vs_innerkeys.put("image", Arrays.asList(new String[]
		{ "style" }));
		key_vs_innerkeys.put("style", Arrays.asList(new String[]
		{ "default", "hover" }));
		key_vs_innerkeys.put("hover", Arrays.asList(new String[]
		{ "$classstyle" }));
		key_vs_innerkeys.put("position", Arrays.asList(new String[]
		{ "start_x", "start_y", "end_x", "end_y", "width", "height", "depth", "min_top", "min_left", "order", "over_top", "over_left", "_locked_" }));
		key_vs_innerkeys.put("zcode", Arrays.asList(new String[]
		{ "name" }));
		key_vs_innerkeys.put("layoutstyle", Arrays.asList(new String[]
		{ "default", "container", "editor", "row", "field", "inner", "active", "hover" }));
		key_vs_innerkeys.put("default", Arrays.asList(new String[]
		{ "$inherited", "background_color", "base_background_color", "fill_background_color", "color", "border", "box_shadow", "border_radius", "border_style", "border_color",
				"border_width", "padding", "_hide_", "_show_", "padding_top", "padding_bottom", "padding_left", "margin", "padding_right", "background_image", "font_family",
				"font_size", "margin_left", "flex_direction", "text_transform" }));
		key_vs_innerkeys.put("sectionstyle", Arrays.asList(new String[]
		{ "value" }));
		key_vs_innerkeys.put("titlesection", Arrays.asList(new String[]
		{ "children", "theme", "type", "ui", "zcanvasId" }));

		
		
		
		  keyTypes.put("children", Arrays.asList( new String[]{ "jsonarray" }));
		  keyTypes.put("ui", Arrays.asList( new String[]{ "jsonobject"  } ));
		  keyTypes.put("zcode", Arrays.asList("jsonobject" ));
		  keyTypes.put("ui", Arrays.asList("jsonobject" ));
		  keyTypes.put("layoutstyle", Arrays.asList("jsonobject" ));
		  keyTypes.put("container", Arrays.asList("jsonobject" ));
		  keyTypes.put("editor", Arrays.asList("jsonobject"  ));
		  keyTypes.put("image", Arrays.asList("jsonobject"  ));
		  keyTypes.put("hover", Arrays.asList("jsonobject"  ));
		  keyTypes.put("sectionstyle", Arrays.asList("jsonobject"   ));
		  keyTypes.put("titlesection", Arrays.asList("jsonobject"  ));
		  keyTypes.put("hover", Arrays.asList("jsonobject"  ));
		  keyTypes.put("active", Arrays.asList("jsonobject"  ));
		  keyTypes.put("field", Arrays.asList("jsonobject"   ));
		  keyTypes.put("holder", Arrays.asList("jsonobject"   ));
		  keyTypes.put("label", Arrays.asList("jsonobject"  ));
		  keyTypes.put("value", Arrays.asList("jsonobject"  ));
		  keyTypes.put("context", Arrays.asList("jsonobject"  ));
		  keyTypes.put("row", Arrays.asList("jsonobject"  ));
		  keyTypes.put("datastyle", Arrays.asList("jsonobject"  ));
		  keyTypes.put("class", Arrays.asList("text" ));
		  keyTypes.put("editorclass", Arrays.asList("text"  ));
		  keyTypes.put("class", Arrays.asList("text" ));
		  keyTypes.put("text_transform", Arrays.asList("text" ));
		  keyTypes.put("style", Arrays.asList("jsonobject"  ));
		  keyTypes.put("default", Arrays.asList("jsonobject" ));
		  keyTypes.put("$inherited", Arrays.asList("text" ));
		  keyTypes.put("background_color", Arrays.asList("text"));
		  keyTypes.put("base_background_color", Arrays.asList("text"));
		  keyTypes.put("fill_background_color", Arrays.asList("text"));
		  keyTypes.put("background_image", Arrays.asList("text"));
		  keyTypes.put("box_shadow", Arrays.asList("text"));
		  keyTypes.put("_show_", Arrays.asList("text"));
		  keyTypes.put("_hide_", Arrays.asList("text"));
		  keyTypes.put("name", Arrays.asList("text"));
		  keyTypes.put("color", Arrays.asList("text"));
		  keyTypes.put("font_family", Arrays.asList("text"));
		  keyTypes.put("font_size", Arrays.asList("text"));
		  keyTypes.put("flex_direction", Arrays.asList("text"));
		  keyTypes.put("vertical_align", Arrays.asList("text"));
		  keyTypes.put("icon", Arrays.asList("text"));
		  keyTypes.put("tagname", Arrays.asList("text"));
		  keyTypes.put("id", Arrays.asList("text"));
		  keyTypes.put("datatype", Arrays.asList("text"));
		  keyTypes.put("type", Arrays.asList("text"));
		  keyTypes.put("theme", Arrays.asList("text"));
		  keyTypes.put("tab_relatedlist_id", Arrays.asList( new String[]{"text"}));
		  keyTypes.put("personality_name", Arrays.asList( new String[]{"text"}));
		  keyTypes.put("componentid", Arrays.asList( new String[]{"text"}));
		  keyTypes.put("zcanvasId", Arrays.asList( new String[]{"text"}));
		  keyTypes.put("mapped_field_id", Arrays.asList( new String[]{"text"}));
		  keyTypes.put("border", Arrays.asList( new String[]{"text"}));
		  keyTypes.put("border_radius", Arrays.asList("text"));
		  keyTypes.put("border_bottom", Arrays.asList("text"));
		  keyTypes.put("border_bottom_left_radius", Arrays.asList("text"));
		  keyTypes.put("border_bottom_right_radius", Arrays.asList("text"));
		  keyTypes.put("border_left", Arrays.asList("text"));
		  keyTypes.put("border_right", Arrays.asList("text"));
		  keyTypes.put("border_top", Arrays.asList("text"));
		  keyTypes.put("border_top_left_radius", Arrays.asList("text"));
		  keyTypes.put("border_top_right_radius", Arrays.asList("text"));
		  keyTypes.put("border_style", Arrays.asList("text"));
		  keyTypes.put("border_width", Arrays.asList("text"));
		  keyTypes.put("border_color", Arrays.asList("text"));
		  keyTypes.put("padding", Arrays.asList("text"));
		  keyTypes.put("padding_bottom", Arrays.asList("text"));
		  keyTypes.put("padding_left", Arrays.asList("text"));
		  keyTypes.put("padding_right", Arrays.asList("text"));
		  keyTypes.put("padding_top", Arrays.asList("text"));
		  keyTypes.put("margin", Arrays.asList("text"));
		  keyTypes.put("margin_bottom", Arrays.asList("text"));
		  keyTypes.put("margin_left", Arrays.asList("text"));
		  keyTypes.put("margin_right", Arrays.asList("text"));
		  keyTypes.put("margin_top", Arrays.asList("text"));
		  keyTypes.put("position", Arrays.asList("jsonobject"));
		  keyTypes.put("depth", Arrays.asList("double"));
		  keyTypes.put("end_x", Arrays.asList("double"));
		  keyTypes.put("end_y", Arrays.asList("double"));
		  keyTypes.put("start_x", Arrays.asList("double"));
		  keyTypes.put("start_y", Arrays.asList("double"));
		  keyTypes.put("width", Arrays.asList("double"));
		  keyTypes.put("height", Arrays.asList("double"));
		  keyTypes.put("order", Arrays.asList("double"));
		  keyTypes.put("min_top", Arrays.asList("double"));
		  keyTypes.put("min_left", Arrays.asList("double"));
		  keyTypes.put("over_top", Arrays.asList("double"));
		  keyTypes.put("over_left", Arrays.asList("double"));
		  keyTypes.put("_locked_", Arrays.asList("text"));
		 
		  keyTypes.put("autoheight", Arrays.asList("boolean"));
		  keyTypes.put("related_list", Arrays.asList("boolean"));
		  keyTypes.put("disabled", Arrays.asList("boolean"));
		  keyTypes.put("custom_field", Arrays.asList("boolean"));
		  keyTypes.put("fixed", Arrays.asList("boolean"));
		  keyTypes.put("vertical", Arrays.asList("boolean"));
		  
		  keyTypes.put("canvas_rules", Arrays.asList( new String[]{ "jsonarray" }));
		  keyTypes.put("inner", Arrays.asList("jsonarray" ));
		  keyTypes.put("$classstyle", Arrays.asList( new String[]{ "jsonarray" }));
		  keyTypes.put("$order", Arrays.asList( new String[]{ "integer" }));
		  keyTypes.put("percent", Arrays.asList( new String[]{ "double" }));

	}

	/**
	 * Entry point. The component must carry both "children" and "ui", else a CanvasException is
	 * thrown whose message is a JSON string holding api_name and mandate_key.
	 */
	public static void canvasValidation(JSONObject compObj) throws Exception {
		if (!compObj.keySet().contains("children") || !compObj.keySet().contains("ui"))
		{
			JSONObject e = new JSONObject();
			// When both keys are absent, "children" is the one reported.
			String missing_key = compObj.keySet().contains("children") ? "ui" : "children";
			e.put("api_name", missing_key);
			e.put("mandate_key", true);
			throw new CanvasException(e.toString());
		}
		// Components of type "view" skip the recursive key and type walk. A type that is not the
		// string "view" still gets validated.
		if (!compObj.has("type") || !compObj.get("type").equals("view"))
		{
			validateJson(compObj);
		}
	}
	/**
	 * Depth-first walk over every key. The first bad key or value stops the walk with a
	 * CanvasException whose message is a JSON string holding api_name and a flag (invalid_key, or
	 * invalid_value with expected_data_type).
	 */
	private static void validateJson(JSONObject compObj) throws Exception {
		Iterator<String> keys = compObj.keys();

		while (keys.hasNext()) {
			
			String currentKey = (String) keys.next();
			boolean isValidKey = keyValidation(currentKey);

			if (!isValidKey) {

				JSONObject e = new JSONObject();
				e.put("api_name", currentKey);
				e.put("invalid_key", true);
				throw new CanvasException(e.toString());
			}

			// A key that passes keyValidation always has a keyTypes entry here, because every key
			// of key_vs_innerkeys is also put in keyTypes. So the lookup is non-null unless the
			// key is zcanvas_-prefixed, and those are skipped. "value" is exempt from the type
			// check, but its content is still walked below when it is an object.
			if (!currentKey.startsWith("zcanvas_") && !currentKey.equals("value") && !typeValidation(keyTypes.get(currentKey), compObj.get(currentKey))) {
				JSONObject e = new JSONObject();
				List<String> types = keyTypes.get(currentKey);
				String expected_type = types.get(0);
				e.put("api_name", currentKey);
				e.put("expected_data_type", expected_type);
				e.put("invalid_value", true);
				throw new CanvasException(e.toString());
			}
			
			// The type check runs before this step, so a key expecting an object or array only
			// reaches here holding one. Exempt keys recurse on whatever they hold.
			if ((compObj.get(currentKey) instanceof JSONObject)) {
				JSONObject childObj = (JSONObject) compObj.get(currentKey);
				validateJson(childObj);
			} else if ((compObj.get(currentKey) instanceof JSONArray)) {
				JSONArray arr = (JSONArray) compObj.get(currentKey);
				int arr_len = arr.length();
				for (int i = 0; i < arr_len; i++) {
					// Array elements must be JSON objects. Any other element makes getJSONObject
					// throw a JSON exception, which propagates as-is rather than as a
					// CanvasException.
					JSONObject currentObj = arr.getJSONObject(i);
					validateJson(currentObj);
				}
			} 
		}
	}

	/**
	 * A key is accepted if it has the zcanvas_ prefix or appears as a key in either map.
	 */
	private static boolean keyValidation(String currentKey) {
		boolean isValidkey = Boolean.TRUE;

		if (currentKey.startsWith("zcanvas_")) {
			return true;
		}

		if (key_vs_innerkeys.get(currentKey) == null && keyTypes.get(currentKey) == null) {
			isValidkey = Boolean.FALSE;
		}
		return isValidkey;
	}

	private static boolean typeValidation(List<String> key, Object value) {
		boolean valid = Boolean.TRUE;

		// JSONObject.NULL, the string "null" and blank values pass for every expected type. For
		// example, "position": "" is accepted even though position expects an object.
		if (JSONObject.NULL.equals(value) || "null".equals(value) || value.toString().trim().isEmpty()) {
			return valid;
		}

		// Only the first listed type is consulted. Any exception from the checks counts as invalid
		// rather than propagating.
		try {

			if (key.get(0).equals("text")) {
				valid = StringUtils.isValidString(value.toString()) ? valid : Boolean.FALSE.booleanValue();
			} else if (key.get(0).equals("boolean")) {
				// Only real Boolean values pass. The string "true" is rejected.
				valid = (Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value)) ? valid : Boolean.FALSE.booleanValue();
			} else if (key.get(0).equals("integer") || key.get(0).equals("double")) {
				// Numeric kinds accept any non-blank value at this point.
				valid = Boolean.TRUE;
			} else if (key.get(0).equals("jsonobject")) {
				if (!(value instanceof JSONObject)) {
					valid = Boolean.FALSE;
				}
			} else if (key.get(0).equals("jsonarray")) {
				if (!(value instanceof JSONArray)) {
					valid = Boolean.FALSE;
				}
			}
		} catch (Exception e) {
			valid = Boolean.FALSE;

		}

		return valid;
	}
}

/*
 * Checks an incoming canvas component JSON tree and throws a CanvasException on the first problem
 * it finds. canvasValidation requires top-level "children" and "ui" keys. Unless the top-level
 * "type" is "view", it then has validateJson walk every key depth-first. Each key name is checked
 * against the two static tables, which are filled once in the static block, and its value is
 * checked against the type listed for it. Every error message is a JSON string holding "api_name"
 * and one flag: mandate_key, invalid_key or invalid_value.
 */
package com.zoho.canvas.process;

import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.common.standards.ClassInfo;
import com.zoho.common.string.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This {@link CanvasValidation} class is used to Validate the incoming request JSON
 * <p>
 * This class contains the validations of Canvas, checking that every key is known and that its value has the expected type.
 *
 */

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasValidation extends CanvasException{ 
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Passes the error text to CanvasException; the validation methods below throw CanvasException
	 * itself, not this subtype.
	 */
	public CanvasValidation(String errorDetails) {
		super(errorDetails);
	}
		
	private static CanvasConstants constants = CanvasConstants.getInstance();
	/**
	 * Maps a parent key to the names allowed inside it. keyValidation only asks whether a name
	 * appears anywhere in this table, so a listed inner key is accepted under any parent, not just
	 * its own.
	 */
	private static Map<String, List<String>> key_vs_innerkeys = new HashMap<String, List<String>>();
	/**
	 * Expected type per key, one of text, boolean, double, integer, jsonobject or jsonarray;
	 * typeValidation and the error message read only the first list element.
	 */
	private static Map<String, List<String>> keyTypes = new HashMap<String, List<String>>();
	
	static {
		
		key_vs_innerkeys.put("children",Arrays.asList(new String[] {"id","datatype","type","ui","children","theme","related_list","tab_relatedlist_id","custom_field","componentid","mapped_field_id","personality_name"}));
		key_vs_innerkeys.put("ui",Arrays.asList(new String[] {"canvas_rules","script_info","theme","value","holder","field","label","autoheight","context","icon","image","datastyle","sectionstyle","titlesection","column","column_even","column_odd","header","field_even","field_odd"}));
		key_vs_innerkeys.put("value",Arrays.asList(new String[] {"style","position","class","zcode","related_list","editorclass","value","layoutstyle","name","fixed","fixed_width","icon","vertical","tagname"}));
		key_vs_innerkeys.put("holder",Arrays.asList(new String[] {"style","class"}));
		key_vs_innerkeys.put("field",Arrays.asList(new String[] {"style","class"}));
		key_vs_innerkeys.put("label",Arrays.asList(new String[] {"style","class"}));
		key_vs_innerkeys.put("icon",Arrays.asList(new String[] {"style","class","icon"}));
		key_vs_innerkeys.put("image",Arrays.asList(new String[] {"style"}));
		key_vs_innerkeys.put("style",Arrays.asList(new String[] {"default","hover"}));
		key_vs_innerkeys.put("hover",Arrays.asList(new String[] {"$classstyle"}));
		key_vs_innerkeys.put("position",Arrays.asList(new String[] {"start_x","start_y","end_x","end_y","width","height","depth","min_top","min_left","order","over_top","over_left","_locked_"}));
		key_vs_innerkeys.put("zcode",Arrays.asList(new String[] {"name"}));
		key_vs_innerkeys.put("layoutstyle",Arrays.asList(new String[] {"default","container","editor","row","field","inner","active","hover"}));
		key_vs_innerkeys.put("default",Arrays.asList(new String[] {"$inherited","background_color","base_background_color","fill_background_color","color","border","box_shadow","border_radius","border_style","border_color","border_width","padding","_hide_","_show_","padding_top","padding_bottom","padding_left","margin","padding_right","background_image","font_family","font_size","margin_left","flex_direction","text_transform"}));
		key_vs_innerkeys.put("sectionstyle",Arrays.asList(new String[] {"value"}));
		key_vs_innerkeys.put("titlesection",Arrays.asList(new String[] {"children","theme","type","ui","zcanvasId"}));
		 
		// A repeated put for the same key replaces the earlier entry, so the last put for a name
		// is the one checked; the repeated entries here carry the same type.
		keyTypes.put("children",Arrays.asList("jsonarray"));
		keyTypes.put("ui",Arrays.asList("jsonobject"));
		keyTypes.put("zcode",Arrays.asList("jsonobject"));
		keyTypes.put("ui", Arrays.asList("jsonobject"));
		keyTypes.put("layoutstyle", Arrays.asList("jsonobject"));
		keyTypes.put("container", Arrays.asList("jsonobject"));
		keyTypes.put("editor", Arrays.asList("jsonobject"));
		keyTypes.put("image", Arrays.asList("jsonobject"));
		keyTypes.put("hover", Arrays.asList("jsonobject"));
		keyTypes.put("sectionstyle", Arrays.asList("jsonobject"));
		keyTypes.put("titlesection", Arrays.asList("jsonobject"));
		keyTypes.put("hover", Arrays.asList("jsonobject"));
		keyTypes.put("active", Arrays.asList("jsonobject"));
		keyTypes.put("field", Arrays.asList("jsonobject"));
		keyTypes.put("holder", Arrays.asList("jsonobject"));
		keyTypes.put("label",Arrays.asList("jsonobject"));
		keyTypes.put("value",Arrays.asList("jsonobject"));
		keyTypes.put("context", Arrays.asList("jsonobject"));
		keyTypes.put("row", Arrays.asList("jsonobject"));
		keyTypes.put("datastyle",Arrays.asList("jsonobject"));
		keyTypes.put("class", Arrays.asList("text"));
		keyTypes.put("editorclass", Arrays.asList("text"));
		keyTypes.put("class", Arrays.asList("text"));
		keyTypes.put("text_transform", Arrays.asList("text"));
		keyTypes.put("style",Arrays.asList("jsonobject"));
		keyTypes.put("default",Arrays.asList("jsonobject"));
		keyTypes.put("$inherited",Arrays.asList("text"));
		keyTypes.put("background_color",Arrays.asList("text"));
		keyTypes.put("base_background_color",Arrays.asList("text"));
		keyTypes.put("fill_background_color",Arrays.asList("text"));
		keyTypes.put("background_image",Arrays.asList("text"));
		keyTypes.put("box_shadow",Arrays.asList("text"));
		keyTypes.put("_show_",Arrays.asList("text"));
		keyTypes.put("_hide_",Arrays.asList("text"));
		keyTypes.put("name",Arrays.asList("text"));
		keyTypes.put("color",Arrays.asList("text"));
		keyTypes.put("font_family",Arrays.asList("text"));
		keyTypes.put("font_size",Arrays.asList("text"));
		keyTypes.put("flex_direction",Arrays.asList("text"));
		keyTypes.put("vertical_align",Arrays.asList("text"));	
		keyTypes.put("icon",Arrays.asList("text"));	
		keyTypes.put("tagname",Arrays.asList("text"));
		keyTypes.put("id",Arrays.asList("text"));
		keyTypes.put("datatype",Arrays.asList("text"));
		keyTypes.put("type",Arrays.asList("text"));
		keyTypes.put("theme",Arrays.asList("text"));
		keyTypes.put("tab_relatedlist_id",Arrays.asList("text"));
		keyTypes.put("personality_name",Arrays.asList("text"));
		keyTypes.put("componentid",Arrays.asList("text"));
		keyTypes.put("zcanvasId",Arrays.asList("text"));
		keyTypes.put("mapped_field_id",Arrays.asList("text"));
		keyTypes.put("border",Arrays.asList("text"));		
		keyTypes.put("border_radius",Arrays.asList("text"));
		keyTypes.put("border_bottom",Arrays.asList("text"));
		keyTypes.put("border_bottom_left_radius",Arrays.asList("text"));
		keyTypes.put("border_bottom_right_radius",Arrays.asList("text"));
		keyTypes.put("border_left",Arrays.asList("text"));
		keyTypes.put("border_right",Arrays.asList("text"));
		keyTypes.put("border_top",Arrays.asList("text"));
		keyTypes.put("border_top_left_radius",Arrays.asList("text"));
		keyTypes.put("border_top_right_radius",Arrays.asList("text"));		
		keyTypes.put("border_style",Arrays.asList("text"));
		keyTypes.put("border_width",Arrays.asList("text"));
		keyTypes.put("border_color",Arrays.asList("text"));
		keyTypes.put("padding",Arrays.asList("text"));
		keyTypes.put("padding_bottom",Arrays.asList("text"));
		keyTypes.put("padding_left",Arrays.asList("text"));
		keyTypes.put("padding_right",Arrays.asList("text"));
		keyTypes.put("padding_top",Arrays.asList("text"));		
		keyTypes.put("margin",Arrays.asList("text"));
		keyTypes.put("margin_bottom",Arrays.asList("text"));
		keyTypes.put("margin_left",Arrays.asList("text"));
		keyTypes.put("margin_right",Arrays.asList("text"));
		keyTypes.put("margin_top",Arrays.asList("text"));
		keyTypes.put("position",Arrays.asList("jsonobject"));
		// Keys typed double or integer pass with any non-blank value, because typeValidation sets
		// valid to true for both without inspecting the value.
		keyTypes.put("depth",Arrays.asList("double"));
		keyTypes.put("end_x",Arrays.asList("double"));
		keyTypes.put("end_y",Arrays.asList("double"));
		keyTypes.put("start_x",Arrays.asList("double"));
		keyTypes.put("start_y",Arrays.asList("double"));
		keyTypes.put("width",Arrays.asList("double"));
		keyTypes.put("height",Arrays.asList("double"));	
		keyTypes.put("order",Arrays.asList("double"));
		keyTypes.put("min_top",Arrays.asList("double"));
		keyTypes.put("min_left",Arrays.asList("double"));
		keyTypes.put("over_top",Arrays.asList("double"));
		keyTypes.put("over_left",Arrays.asList("double"));
		keyTypes.put("_locked_",Arrays.asList("text"));
		keyTypes.put("autoheight", Arrays.asList("boolean"));
		keyTypes.put("related_list", Arrays.asList("boolean"));
		keyTypes.put("disabled", Arrays.asList("boolean"));	
		keyTypes.put("custom_field", Arrays.asList("boolean"));					
		keyTypes.put("fixed", Arrays.asList("boolean"));			
		keyTypes.put("vertical", Arrays.asList("boolean"));	
		keyTypes.put("canvas_rules", Arrays.asList("jsonarray"));
		keyTypes.put("inner", Arrays.asList("jsonarray"));
		keyTypes.put("$classstyle", Arrays.asList("jsonarray"));
		keyTypes.put("$order", Arrays.asList("integer"));
		keyTypes.put("percent", Arrays.asList("double"));
	}
	
	/**
	 *This {@link CanvasValidation} public method will be used to validate the incoming JSON
	 *@param compObj - JSONObject
	 *@throws Exception
	 */
	public static void canvasValidation(JSONObject compObj) throws Exception {
		// Both keys are preconditions for any further checking, so a component without them fails
		// before any nested key is examined.
		if (!(compObj.keySet().contains("children") && compObj.keySet().contains("ui"))) {
			JSONObject errorDetails = new JSONObject();
			// Only one name is reported: if "children" is present the missing one must be "ui",
			// otherwise "children" is reported, even when both are absent. For example {"ui":{}}
			// gives {"api_name":"children","mandate_key":true}.
			String missing_key = compObj.keySet().contains("children") ? "ui" : "children";
			errorDetails.put("api_name", missing_key);
			errorDetails.put("mandate_key", true);
			throw new CanvasException(errorDetails.toString());
		}
		else {
			// Only the top-level "type" is consulted; a nested object with type "view" is still
			// fully validated. A non-string type such as 5 never equals "view", so it is validated
			// too.
			if(!compObj.has("type") || !compObj.get("type").equals("view")){
				validateJson(compObj);
			}
		}		
	}
	
	/**
	 * Recursive depth-first check of one object: for each key, validate the name, then the value's
	 * type, then descend into object values and into the object elements of array values. The
	 * first failure anywhere in the tree aborts the whole walk by exception.
	 */
	private static void validateJson(JSONObject compObj) throws Exception {
		Iterator<String> keys = compObj.keys();
		while(keys.hasNext()) {
			 String currentKey = keys.next();
			 boolean isValidKey = keyValidation(currentKey);
			if(!isValidKey) {
				JSONObject errorDetails = new JSONObject();
				errorDetails.put("api_name", currentKey);
				errorDetails.put("invalid_key", true);
				// For example {"children":[],"ui":{"foo":1}} fails here on "foo" with
				// {"api_name":"foo","invalid_key":true}.
				throw new CanvasException(errorDetails.toString());
			}
			// Keys listed only as inner keys have no type to check.
			else if(!currentKey.startsWith("zcanvas_") && !currentKey.equals("value") && keyTypes.containsKey(currentKey)){
				if(!typeValidation(keyTypes.get(currentKey),compObj.get(currentKey))) {
					JSONObject errorDetails = new JSONObject();
					List<String> k = keyTypes.get(currentKey);	
					// The expected type comes from the first list element. For example "ui":"x"
					// produces
					// {"api_name":"ui","expected_data_type":"jsonobject","invalid_value":true}.
					String expected_type = k.get(0);
					errorDetails.put("api_name", currentKey);
					errorDetails.put("expected_data_type", expected_type );
					errorDetails.put("invalid_value", true);
					throw new CanvasException(errorDetails.toString());
				}
			}
			// Descent happens for every object value, including "zcanvas_" and "value" keys that
			// skipped the type check, so their inner keys must still be known names.
			if(compObj.get(currentKey) instanceof JSONObject) {
				JSONObject uiObj = (JSONObject)compObj.get(currentKey);
				validateJson(uiObj);
			}
			else if(compObj.get(currentKey) instanceof JSONArray) {
				JSONArray arr = (JSONArray) compObj.get(currentKey);
				int arr_len = arr.length();
				for(int i=0;i<arr_len;i++) {
					// Only object elements are walked; strings, such as those in "$classstyle", are
					// left as they are.
					if(arr.get(i) instanceof JSONObject) {
						JSONObject currentObj = arr.getJSONObject(i);
						validateJson(currentObj);
					}
				}
					
			}
		}
	}
	
	/**
	 * Keys with the "zcanvas_" prefix are always valid. Any other key must appear in
	 * key_vs_innerkeys or keyTypes, as a map key or in one of the inner lists.
	 */
	private static boolean keyValidation(String currentKey) {
		boolean isValidkey = Boolean.TRUE;
		if(currentKey.startsWith("zcanvas_")){
			return isValidkey;
		}
		// A key passes if it is a parent in key_vs_innerkeys, a key in keyTypes, or a member of
		// any inner list; the last test scans every inner list for each key checked. For example
		// "start_x" passes through keyTypes, and "foo" matches none of the three and is rejected.
		if(key_vs_innerkeys.get(currentKey) == null && keyTypes.get(currentKey) == null && key_vs_innerkeys.values().stream().noneMatch(innerKeys -> innerKeys.contains(currentKey))) {
			isValidkey = Boolean.FALSE;
		}
		return isValidkey;
		
	}
	
	/**
	 * Checks one value against the first type name in types and returns true when it conforms.
	 * JSON null, the string "null" and values whose string form is blank pass without a type
	 * check.
	 */
	private static boolean typeValidation(List<String> types,Object value) {
		boolean valid = Boolean.TRUE;
		
		// null or blank values are not type-checked
		if(JSONObject.NULL.equals(value) || "null".equals(value) || value.toString().trim().isEmpty()){
			return valid;
		}
		try {
		// Any exception during checking counts as an invalid value rather than propagating.
		if(types.get(0).equals("text")) {
			// Any value, not only a string, is judged by its string form here, so a number such as
			// 5 is tested as "5".
			valid = StringUtils.isValidString(value.toString())?valid:false; 
		}
		else if(types.get(0).equals("boolean")) {
			// Only real JSON booleans pass; the string "true" for a key such as "fixed" fails and
			// is reported as invalid_value.
			valid = (Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value))?valid:false; 
		}
		else if(types.get(0).equals("double") || types.get(0).equals("integer"))
		{
			valid =  Boolean.TRUE;   
		}
		else if(types.get(0).equals("jsonobject")) {
			// For example "ui":[] is rejected here, since a JSONArray is not a JSONObject.
			valid = (value instanceof JSONObject)?valid:false;
		}
		else if(types.get(0).equals("jsonarray")) {
			valid = (value instanceof JSONArray)?valid:false;
		}
		// A type name not handled above leaves valid at true, so the value is accepted.
		return valid;
		}catch(Exception e) {
			return false;
		}
	}
		
	
}

/*
 * canvasValidation first checks that a component has both children and ui. For a view, it
 * validates ui.value and each child separately; any other component is validated whole.
 * validateJson walks every key recursively in three steps: keyValidation checks that the key is
 * allowed, typeValidation checks its value against a pattern chosen by specialKeyValidation, and
 * pathValidation checks where the key sits against the definition's $path. inputCompObj is the
 * root that JSONPath searches for paths and is swapped to each child while it is walked. The
 * offending key is removed from the input object before the exception is thrown, so the caller's
 * JSON is changed.
 */
package com.zoho.canvas.process;

import com.zoho.canvas.common.ImmutableJSONObject;
import com.zoho.canvas.common.JSONPath;
import com.zoho.common.standards.ClassInfo;
import com.zoho.security.api.wrapper.PatternMatcherWrapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Checks a component JSON against a key definition file. Keys, values and key paths are all
 * checked, and the first failure throws CanvasException with JSON error details as its message.
 * State is kept in static fields, so each call replaces what the previous call left; calls are
 * serialized so that two validations never share it.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasKeyValidation
{
	public static final Logger LOGGER = Logger.getLogger(CanvasKeyValidation.class.getName());
	/**
	 * Each key maps to an object holding a type, a value (a regex or a sentinel token) and
	 * optionally a $path.
	 */
	private static JSONObject definition = null;
	/**
	 * Root used by getPath and pathValidation to locate a key; it must point at the component that
	 * holds the key being checked.
	 */
	private static JSONObject inputCompObj = null;
	private static JSONObject canvasjson;
	private static List<String> uncheckedKeyPrefixes = null;
	private static List<String> cssKeywords = null;
	/**
	 * Used with find, so one matching number anywhere passes. For example, in 10px solid the
	 * leading 10px is enough.
	 */
	private static final PatternMatcherWrapper PX_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}px|NaNpx");
	private static final PatternMatcherWrapper RGB_REGEX = new PatternMatcherWrapper("^$|rgb\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?\\)");
	private static final PatternMatcherWrapper RGBA_REGEX = new PatternMatcherWrapper("^$|rgba\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+(\\.\\d+)?\\s?\\)");
	private static final PatternMatcherWrapper PERCENT_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}%");
	private static final PatternMatcherWrapper EXTRA_ALLOW_REGEX = new PatternMatcherWrapper("^$|[a-zA-Z0-9_\\-,\\s\\.#()%!/&${}\\:\\?\\/=]+");
	private static final PatternMatcherWrapper THEME_REGEX = new PatternMatcherWrapper("^$|var\\(\\-\\-[a-zA-Z0-9-\\_]*\\)");
	private static final PatternMatcherWrapper URL_REGEX = new PatternMatcherWrapper("^$|url\\([\\:?\\/a-zA-Z0-9-\\_\\.\\?\\%#$&*-=_+ ]+[\\.png]?[\\.jpg]?\\)|url\\(\\$Image\\{[0-9]+\\}\\)");
	private static final PatternMatcherWrapper ZCANVAS_REGEX = new PatternMatcherWrapper("zcanvas_[a-zA-Z0-9\\_\\s?]+");
	/**
	 * Used with matches, so only all-digit keys, or the empty key, are skipped as array-like
	 * indexes.
	 */
	private static final PatternMatcherWrapper LONG_REGEX = new PatternMatcherWrapper("[0-9]*");
	private static final PatternMatcherWrapper SRC_REGEX = new PatternMatcherWrapper("([\\:?\\/a-zA-Z0-9-\\_\\.\\?\\%#$&*-=_+ ]+[\\.png]?[\\.jpg]?)|(\\$Image\\{[0-9]+\\})");
	/**
	 * Accepts only index_1 to index_5.
	 */
	private static final PatternMatcherWrapper INDEX_REGEX = new PatternMatcherWrapper("index_[1-5]");
	/**
	 * Re-reads and re-wraps the definition on every call. uncheckedKeyPrefixes lists key prefixes
	 * that skip type checks, and cssKeywords lists bare CSS keywords accepted as values.
	 */
	private static void loadDefinition(String filePath) throws Exception
	{
		JSONTokener jsonTokener = new JSONTokener(new String(Files.readAllBytes(Paths.get(filePath))));
		definition = new JSONObject(jsonTokener);
		definition = new ImmutableJSONObject(definition);
		uncheckedKeyPrefixes = new ArrayList<>(Arrays.asList("zcanvas_"));
		uncheckedKeyPrefixes = Collections.unmodifiableList(uncheckedKeyPrefixes);
		cssKeywords = new ArrayList<>(Arrays.asList("none", "0", "transparent", "auto", "contain", "cover", "null", "initial"));
		cssKeywords = Collections.unmodifiableList(cssKeywords);
	}
	public static synchronized void canvasValidation(JSONObject compObj, String filePath) throws Exception
	{
		loadDefinition(filePath);
		inputCompObj = compObj;
		// If both keys are missing, children is reported, because the ternary tests children
		// first.
		if(compObj.keySet().contains("children") == false || compObj.keySet().contains("ui") == false)
		{
			JSONObject errorDetails = new JSONObject();
			String missing_key = (compObj.keySet().contains("children")) ? "ui" : "children";
			// get throws if the component has no componentid, before any error details are built.
			String path = getPath("componentid", compObj.get("componentid"));
			errorDetails.put("api_name", missing_key);
			// The pattern is a regex in which the dot matches any character; the call cuts the
			// componentid segment off so the path names the component itself.
			errorDetails.put("json_path", path.replaceAll(".componentid", ""));
			errorDetails.put("mandate_key", true);
			throw new CanvasException(errorDetails.toString());
		}
		// For a view, only ui.value and the children are checked, and each child becomes the path
		// root so its paths are found inside it.
		if(compObj.has("type") && compObj.get("type").equals("view"))
		{
			JSONObject ui = compObj.getJSONObject("ui");
			JSONObject value = (ui.has("value") == true) ? ui.getJSONObject("value") : null;
			if (value != null)
			{
				validateJson(value);
			}
			JSONArray children = compObj.getJSONArray("children");
			int len = children.length();
			for(int i = 0; i < len; i++)
			{
				inputCompObj = children.getJSONObject(i);
				validateJson(children.getJSONObject(i));
			}
		}
		else
		{
			validateJson(compObj);
		}
	}
	private static void validateJson(JSONObject compObj) throws Exception
	{
		Iterator<String> keys = compObj.keys();
		while (keys.hasNext())
		{
			String currentKey = keys.next();
			if (LONG_REGEX.matches(currentKey) || currentKey.equals("commonfield") || currentKey.equals("rows") || currentKey.equals("layoutstyles"))
			{
				continue;
			}
			// Runs on the key itself, so an index_ key must pass INDEX_REGEX.
			boolean isValidKey = keyValidation(currentKey);
			// all index_N keys are checked against the index_1 definition; their own value is read
			// and named in errors
			String definitionKey = currentKey;
			if(currentKey.startsWith("index_"))
			{
				definitionKey = "index_1";
			}
			if(isValidKey == true)
			{
				// Keys starting with a prefix in uncheckedKeyPrefixes (zcanvas_) skip the type check.
				boolean isValidType = (duplicateKeyValidation(currentKey) == true) ? true : typeValidation(definitionKey, compObj.get(currentKey));
				if(isValidType == false)
				{
					// The path is looked up before the key is removed, while findPath can still
					// see it.
					String path = getPath(currentKey, compObj.opt(currentKey));
					JSONObject errorDetails = new JSONObject();
					// Index keys report the type of index_1, because that is the definition they
					// were checked against.
					JSONObject j = definition.getJSONObject(definitionKey);
					String expected_type = j.getString("type");
					errorDetails.put("api_name", currentKey);
					errorDetails.put("expected_data_type", expected_type);
					errorDetails.put("json_path", path);
					errorDetails.put("invalid_value", true);
					String errorMsg = "::: Canvas Key Validation ::: key -> " + currentKey + " ::: value -> " + compObj.opt(currentKey) + " :::";
					compObj.remove(currentKey);
					LOGGER.log(Level.WARNING, errorMsg);
					throw new CanvasException(errorDetails.toString());
				}
				// The definition key picks the rules, but the value comes from the real key.
				boolean validPath = pathValidation(definitionKey, compObj.get(currentKey));
				if(validPath == true)
				{
					// Only object values and object elements of arrays are walked further;
					// primitive array elements are not checked.
					if (compObj.get(currentKey) instanceof JSONObject)
					{
						JSONObject uiObj = (JSONObject) compObj.get(currentKey);
						validateJson(uiObj);
					}
					else if (compObj.get(currentKey) instanceof JSONArray)
					{
						JSONArray arr = (JSONArray) compObj.get(currentKey);
						int arr_len = arr.length();
						// Paths of this component's later keys are found in it again, not in its
						// last child.
						JSONObject parentCompObj = inputCompObj;
						for (int i = 0; i < arr_len; i++)
						{
							// Each child of a children array becomes the path root while it is
							// walked.
							if(currentKey.equals("children"))
							{
								inputCompObj = arr.getJSONObject(i);
							}
							if (arr.get(i) instanceof JSONObject)
							{
								JSONObject currentObj = arr.getJSONObject(i);
								validateJson(currentObj);
							}
						}
						inputCompObj = parentCompObj;
					}
				}
				else
				{
					String path = getPath(currentKey, compObj.opt(currentKey));
					JSONObject errorDetails = new JSONObject();
					errorDetails.put("api_name", currentKey);
					errorDetails.put("json_path", path);
					errorDetails.put("invalid_path", true);
					String errorMsg = "::: Canvas Key Validation ::: key -> " + currentKey + " ::: value -> " + compObj.opt(currentKey) + " :::";
					compObj.remove(currentKey);
					LOGGER.log(Level.WARNING, errorMsg);
					throw new CanvasException(errorDetails.toString());
				}
			}
			else
			{
				String path = getPath(currentKey, compObj.opt(currentKey));
				JSONObject errorDetails = new JSONObject();
				errorDetails.put("api_name", currentKey);
				errorDetails.put("json_path", path);
				errorDetails.put("invalid_key", true);
				String errorMsg = "::: Canvas Key Validation ::: key -> " + currentKey + " ::: value -> " + compObj.opt(currentKey) + " :::";
				compObj.remove(currentKey);
				LOGGER.log(Level.WARNING, errorMsg);
				throw new CanvasException(errorDetails.toString());
			}
		}
	}
	private static boolean keyValidation(String currentKey)
	{
		boolean isValidkey = Boolean.TRUE;
		// A zcanvas_ key must fully match ZCANVAS_REGEX to skip the definition lookup. If it does
		// not match, the key still passes when the definition lists it.
		if (currentKey.startsWith("zcanvas_") && ZCANVAS_REGEX.matches(currentKey) == true)
		{
			return isValidkey;
		}
		if (currentKey.startsWith("index_") && INDEX_REGEX.matches(currentKey) == true)
		{
			return isValidkey;
		}
		// Any other key is valid only when the definition has an entry for it.
		if (definition.opt(currentKey) == null)
		{
			isValidkey = Boolean.FALSE;
		}
		return isValidkey;
	}
	private static boolean typeValidation(String key, Object value)
	{
		boolean valid = Boolean.TRUE;
		definition.getJSONObject(key);
		// The result is either a regex or one of the sentinel tokens jsonarray, jsonobject or
		// css_color_prop. A sentinel may come straight from the definition's value.
		String regexPattern = specialKeyValidation(key, value);
		if (regexPattern.equals("jsonarray"))
		{
			valid = value instanceof JSONArray ? valid : Boolean.FALSE;
		}
		else if (regexPattern.equals("jsonobject"))
		{
			valid = value instanceof JSONObject ? valid : Boolean.FALSE;
		}
		else if (regexPattern.equals("css_color_prop"))
		{
			// The trimmed value must first be made only of the characters EXTRA_ALLOW_REGEX
			// permits. After that, src is checked against SRC_REGEX instead of the CSS rules.
			String val = value.toString().trim();
			if (EXTRA_ALLOW_REGEX.matches(val) == false)
			{
				return Boolean.FALSE;
			}
			if(key.equals("src"))
			{
				if(SRC_REGEX.matches(val) == false)
				{
					return Boolean.FALSE;
				}
			}
			else if(val.contains("px") == false && val.contains("rgba(") == false && val.contains("rgb(") == false && val.contains("%") == false && val.contains("url(") == false )
			{
				if(val.equals(""))
				{
					return valid;
				}
				if(THEME_REGEX.find(val) == true)
				{
					return valid;
				}
				if(cssPropertyValidation(val) == true)
				{
					return valid;
				}
				return Boolean.FALSE;
			}
			else if((val.contains("px") == true && PX_REGEX.find(val) == false) || (val.contains("rgba(") == true && RGBA_REGEX.find(val) == false) || (val.contains("rgb(") == true && RGB_REGEX.find(val) == false) || (val.contains("%") == true && val.contains("url(") == false && PERCENT_REGEX.find(val) == false) || (val.contains("url(") && URL_REGEX.find(val) == false))
			{
				return Boolean.FALSE;
			}
		}
		else if(key.equals("value"))
		{
			return valid;
		}
		else if(key.equals("name") || key.equals("static_id") || key.equals("class"))
		{
			String keyval = value.toString().trim();
			if(keyval.contains("&lt;") || keyval.contains("&gt;"))
			{
				return Boolean.FALSE;
			}
			return valid;
		}
		else
		{
			// Full match against the value's string form, which for an object or array is its JSON
			// text.
			PatternMatcherWrapper m = new PatternMatcherWrapper(regexPattern);
			if (m.matches(value.toString()) == false)
			{
				valid = Boolean.FALSE;
			}
		}
		return valid;
	}
	private static boolean pathValidation(String key, Object value)
	{
		boolean validPath = Boolean.TRUE;
		// zcanvas_ keys always pass, and so does any key whose definition has no $path.
		if (key.startsWith("zcanvas_"))
		{
			return validPath;
		}
		JSONObject keyObj = definition.getJSONObject(key);
		if (keyObj.opt("$path") != null)
		{
			String originalPath = keyObj.getString("$path");
			try
			{
				String inputPath = JSONPath.findPath(inputCompObj, key, value);
				// Paths that pass through a zcanvas_ key are not compared.
				if(inputPath.contains("zcanvas_") == false)
				{
					// For these container keys, the array index and everything after it are
					// replaced by the key. For example, with key b, a.block_width[0].b becomes
					// a.block_width.b.
					if((inputPath.contains("block_width") || inputPath.contains("block_height") || inputPath.contains("inner") || inputPath.contains("breakpoint_")) && inputPath.contains("["))
					{
						inputPath = inputPath.substring(0, inputPath.indexOf('[')) + "." + key;
					}
					// This is a substring test, so the found path passes if it appears anywhere in
					// the $path string.
					if(originalPath.contains(inputPath) == false)
					{
						validPath = Boolean.FALSE;
					}
				}
			}
			catch (Exception e)
			{
				validPath = Boolean.FALSE;
				LOGGER.log(Level.SEVERE, " ::: Canvas Path Validation ::: ", e);
			}
		}
		return validPath;
	}
	private static String getPath(String key, Object value)
	{
		// Stays null when findPath throws. org.json's put with a null value removes the key, so
		// json_path is then left out of the error details.
		String path = null;
		try
		{
			path = JSONPath.findPath(inputCompObj, key, value);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, " ::: Canvas Get Path ::: ", e);
		}
		return path;
	}
	public static JSONObject getCanvasjson()
	{
		return canvasjson;
	}
	public static void setCanvasjson(JSONObject canvasjson)
	{
		CanvasKeyValidation.canvasjson = canvasjson;
	}
	public static boolean duplicateKeyValidation(String key)
	{
		boolean valid = Boolean.FALSE;
		// Needs loadDefinition to have run, since the list is null until then. A key passes if it
		// starts with any listed prefix.
		int length = uncheckedKeyPrefixes.size();
		for (int i = 0; i < length; i++)
		{
			String field = uncheckedKeyPrefixes.get(i);
			if (key.startsWith(field) == true)
			{
				valid = Boolean.TRUE;
			}
		}
		return valid;
	}
	public static boolean cssPropertyValidation(String value)
	{
		boolean valid = Boolean.FALSE;
		// The match is exact and case-sensitive, so Auto or a padded value does not count as a
		// keyword.
		int length = cssKeywords.size();
		for (int i = 0; i < length; i++)
		{
			String style = cssKeywords.get(i);
			if (value.equals(style) == true)
			{
				valid = Boolean.TRUE;
			}
		}
		return valid;
	}
	public static String specialKeyValidation(String key, Object value)
	{
		JSONObject keyObj = definition.getJSONObject(key);
		// Starts from the definition's pattern; the branches below override it only for the keys
		// they name.
		String regexPattern = keyObj.getString("value");
		if(key.equals("value"))
		{
			if(value instanceof JSONObject == false)
			{
				regexPattern = "[a-zA-Z0-9_\\-,\\s\\.!@#$%^&=+-{}(){}*:<>/;\"' ]*";
			}
		}
		else if(key.equals("icon") || key.equals("disabled"))
		{
			// For non-object values of icon and disabled, this narrow pattern replaces the
			// definition's pattern.
			if(value instanceof JSONObject == false)
			{
				regexPattern = "[a-zA-Z0-9_\\- ]*";
			}
		}
		else if (key.equals("class"))
		{
			if (value instanceof JSONObject)
			{
				regexPattern = "jsonobject";
			}
			else if (value instanceof JSONArray)
			{
				regexPattern = "jsonarray";
			}
		}
		else if (key.equals("row") || key.equals("$classstyle") || key.equals("table_cell_label") || key.equals("table_cell_value"))
		{
			// Arrays become the jsonarray sentinel; other values keep the definition's pattern.
			if (value instanceof JSONArray)
			{
				regexPattern = "jsonarray";
			}
		}
		else if (key.equals("width") || key.equals("height"))
		{
			// If the definition's pattern rejects the value, it gets the CSS checks instead.
			PatternMatcherWrapper pattern = new PatternMatcherWrapper(regexPattern);
			if (pattern.matches(value.toString()) == false)
			{
				regexPattern = "css_color_prop";
			}
		}
		else if ((key.equals("block_width") || key.equals("block_height")))
		{
			// Non-array values get the CSS checks. Arrays keep the definition's pattern, matched
			// against their JSON text.
			if (value instanceof JSONArray == false)
			{
				regexPattern = "css_color_prop";
			}
		}
		return regexPattern;
	}
}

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
 * Checks a canvas component tree against a JSON definition file. All state is static and is
 * reloaded on each canvasValidation call. Each failure throws a CanvasException whose JSON holds
 * api_name, json_path and one flag: mandate_key, invalid_key, invalid_value or invalid_path.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasKeyValidation
{

	// Creating a static logger object to track these log tracks.
	public static final Logger LOGGER = Logger.getLogger(CanvasKeyValidation.class.getName());
	private static JSONObject definition = null;
	/**
	 * getPath and pathValidation locate keys inside this root. It is switched to each view child,
	 * and to each "children" entry, while that entry is checked.
	 */
	private static JSONObject inputCompObj = null;
	private static JSONObject	canvasjson;
	private static List<String>	value				= null;
	private static List<String>	property			= null;
	/**
	 * Used with find, so any one number-px token is enough. Example: "0 10.5px" passes through
	 * "10.5px". The "^$" branch accepts an empty value.
	 */
	private static final PatternMatcherWrapper PX_REGEX        = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}px|NaNpx");
	private static final PatternMatcherWrapper RGB_REGEX       = new PatternMatcherWrapper("^$|rgb\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?\\)");
	private static final PatternMatcherWrapper RGBA_REGEX      = new PatternMatcherWrapper("^$|rgba\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+(\\.\\d+)?\\s?\\)");
	private static final PatternMatcherWrapper PERCENT_REGEX   = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}%");
	/**
	 * For css_color_prop values this is the first gate, tested with matches. The unit patterns are
	 * tested with find.
	 */
	private static final PatternMatcherWrapper EXTRA_ALLOW_REGEX = new PatternMatcherWrapper("^$|[a-zA-Z0-9_\\-,\\s\\.#()%!/${}:]+");
	private static final PatternMatcherWrapper URL_REGEX	   = new PatternMatcherWrapper("^$|url\\([\\:?\\/a-zA-Z0-9-\\_\\.? ]+[\\.png]*[\\.jpg]*\\)|url\\(\\$Image\\{[0-9]+\\}\\)");
	private static final PatternMatcherWrapper ZCANVAS_REGEX   = new PatternMatcherWrapper("zcanvas_[a-zA-Z0-9\\_\\s?]+");
	private static final PatternMatcherWrapper LONG_REGEX      = new PatternMatcherWrapper("[0-9]*");
	private static final PatternMatcherWrapper SRC_REGEX 	   = new PatternMatcherWrapper("([\\:?\\/a-zA-Z0-9-\\_\\.? ]+[\\.png]*[\\.jpg]*)|(\\$Image\\{[0-9]+\\})");
	

	/**
	 * Reads the definition file on every call. The keyword lists are rebuilt and made
	 * unmodifiable, and duplicateKeyValidation and cssPropertyValidation need them loaded first.
	 */
	private static void loadDefinition(String filePath) throws Exception
	{
		JSONTokener jsonTokener = new JSONTokener(new String(Files.readAllBytes(Paths.get(filePath))));
		definition 	= new JSONObject(jsonTokener);
		definition 	= new ImmutableJSONObject(definition);
		// Key prefixes that skip the type check. Example: "icon_size" starts with "icon".
		value 		= new ArrayList<String>(Arrays.asList("zcanvas_", "icon", "value", "width", "height", "line_height", "class", "disabled", "row", "$classstyle"));
		value		= Collections.unmodifiableList(value);
		property 	= new ArrayList<String>(Arrays.asList("none", "0", "transparent", "auto", "contain", "cover", "null", "initial"));
		property	= Collections.unmodifiableList(property);
	}

	/**
	 * The top level needs both "children" and "ui". A "view" validates each child as its own root,
	 * and the view's own keys are left unchecked. Stops at the first failure.
	 */
	public static void canvasValidation(JSONObject compObj, String filePath) throws Exception
	{
		loadDefinition(filePath);
		inputCompObj = compObj;
		if (!compObj.keySet().contains("children") || !compObj.keySet().contains("ui"))
		{
			JSONObject errorDetails = new JSONObject();
			// If both keys are missing, "children" is reported.
			String missing_key = compObj.keySet().contains("children") ? "ui" : "children";
			// org.json get throws a JSONException when "componentid" is absent.
			String path = getPath("componentid", compObj.get("componentid"));
			errorDetails.put("api_name", missing_key);
			errorDetails.put("json_path", path.replaceAll(".componentid", ""));
			errorDetails.put("mandate_key", true);
			throw new CanvasException(errorDetails.toString());
		}

		if (compObj.has("type") && (compObj.get("type").equals("view")))
		{
			if (compObj.has("type") && (compObj.get("type").equals("view")))
			{
				JSONArray children = compObj.getJSONArray("children");
				int len = children.length();
				for (int i = 0; i < len; i++)
				{
					inputCompObj = children.getJSONObject(i);
					validateJson(children.getJSONObject(i));
				}
			}
		}
		else
		{
			validateJson(compObj);
		}
	}

	/**
	 * Checks run in this order for each key: the key is defined, then its type, then its path,
	 * then nested objects are checked depth-first.
	 */
	private static void validateJson(JSONObject compObj) throws Exception
	{
		Iterator<String> keys = compObj.keys();
		while(keys.hasNext())
		{
			String currentKey = keys.next();
			// Numeric keys, "commonfield" and "rows" are skipped together with everything nested
			// under them.
			if (LONG_REGEX.matches(currentKey) || currentKey.equals("commonfield") || currentKey.equals("rows"))
			{
				continue;
			}
			boolean isValidKey = keyValidation(currentKey);
			if (isValidKey)
			{
				// Keys with a prefix in the value list skip only the type check. They are still
				// path-checked and recursed into.
				if (!duplicateKeyValidation(currentKey) && !typeValidation(currentKey, compObj.get(currentKey)))
				{
					String path = getPath(currentKey, compObj.opt(currentKey));
					JSONObject errorDetails = new JSONObject();
					JSONObject j = (JSONObject) definition.getJSONObject(currentKey);
					String expected_type = j.getString("type");
					errorDetails.put("api_name", currentKey);
					errorDetails.put("expected_data_type", expected_type);
					errorDetails.put("json_path", path);
					errorDetails.put("invalid_value", true);
					String errorMsg = "::: Canvas Key Validation ::: " +
									  "key -> " + currentKey + " ::: " +
										"value -> " + compObj.opt(currentKey) + " :::";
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
				String errorMsg = "::: Canvas Key Validation ::: " +
								  "key -> " + currentKey + " ::: " +
								  "value -> " + compObj.opt(currentKey) + " :::";
				LOGGER.log(Level.WARNING, errorMsg);
				throw new CanvasException(errorDetails.toString());
			}
			if (pathValidation(currentKey, compObj.get(currentKey)))
			{
				if (compObj.get(currentKey) instanceof JSONObject)
				{
					JSONObject uiObj = (JSONObject) compObj.get(currentKey);
					validateJson(uiObj);
				}
				else if (compObj.get(currentKey) instanceof JSONArray)
				{
					JSONArray arr = (JSONArray) compObj.get(currentKey);
					int arr_len = arr.length();
					for (int i = 0; i < arr_len; i++)
					{
						if (currentKey.equals("children"))
						{
							inputCompObj = arr.getJSONObject(i);
						}
						// Non-object array elements, such as strings or numbers, are not descended
						// into.
						if (arr.get(i) instanceof JSONObject)
						{
							JSONObject currentObj = arr.getJSONObject(i);
							validateJson(currentObj);
						}
					}
				}
			}
			else
			{
				String path = getPath(currentKey, compObj.opt(currentKey));
				JSONObject errorDetails = new JSONObject();
				errorDetails.put("api_name", currentKey);
				errorDetails.put("json_path", path);
				errorDetails.put("invalid_path", true);
				String errorMsg = "::: Canvas Key Validation ::: " +
								  "key -> " + currentKey + " ::: " +
								  "value -> " + compObj.opt(currentKey) + " :::";
				LOGGER.log(Level.WARNING, errorMsg);
				throw new CanvasException(errorDetails.toString());
			}
		}
	}
	/**
	 * zcanvas_ keys that match ZCANVAS_REGEX need no definition entry. Every other key must appear
	 * in the definition.
	 */
	private static boolean keyValidation(String currentKey)
	{
		boolean isValidkey = Boolean.TRUE;
		if (currentKey.startsWith("zcanvas_") && ZCANVAS_REGEX.matches(currentKey))
		{
			return isValidkey;
		}
		if (definition.opt(currentKey) == null)
		{
			isValidkey = Boolean.FALSE;
		}
		return isValidkey;
	}

	/**
	 * The definition's "value" is "jsonarray", "jsonobject" or "css_color_prop". Anything else is
	 * compiled as a regex on every call and matched against value.toString().
	 */
	private static boolean typeValidation(String key, Object value)
	{
		boolean valid = Boolean.TRUE;
		JSONObject keyObj = definition.getJSONObject(key);
		String regexPattern = keyObj.getString("value");
		if (regexPattern.equals("jsonarray"))
		{
			valid = (value instanceof JSONArray) ? valid : Boolean.FALSE;
		}
		else if (regexPattern.equals("jsonobject"))
		{
			valid = (value instanceof JSONObject) ? valid : Boolean.FALSE;
		}
		else if (regexPattern.equals("css_color_prop"))
		{
			String val = value.toString().trim();
			if (!EXTRA_ALLOW_REGEX.matches(val))
			{
				return Boolean.FALSE;
			}
			if ((val.contains("px") || (val.contains("rgba(") || val.contains("rgb(") || val.contains("%")) || val.contains("url(")))
			{
				// This is an else-if chain, so only the first unit found is checked. Example:
				// "10px rgb(1,2)" is tested against PX_REGEX alone.
				if (val.contains("px") && !PX_REGEX.find(val))
				{
					return Boolean.FALSE;
				}
				else if   (val.contains("rgba(") && !RGBA_REGEX.find(val))
				{
					return Boolean.FALSE;
				}
				else if   (val.contains("rgb(") && !RGB_REGEX.find(val))
				{
					return Boolean.FALSE;
				}
				else if   (val.contains("%") && !PERCENT_REGEX.find(val))
				{
					return Boolean.FALSE;
				}
				else if (val.contains("url(") && !URL_REGEX.find(val))
				{
					return Boolean.FALSE;
				}
			}
			else
			{
				// A value with no units must match SRC_REGEX for "src". For other keys it must be
				// empty or exactly one of the property keywords.
				if (key.equals("src"))
				{
					if (!SRC_REGEX.find(val))
					{
						return Boolean.FALSE;
					}
				}
				else
				{
					if (!val.equals("") && !cssPropertyValidation(val))
					{
						return Boolean.FALSE;
					}	
				}
			}
		}
		else
		{
			PatternMatcherWrapper m = new PatternMatcherWrapper(regexPattern);
			if (!m.matches(value.toString()))
			{
				valid = Boolean.FALSE;
			}
		}
		return valid;
	}

	/**
	 * zcanvas_ keys and keys with no "$path" pass. Otherwise the path found from inputCompObj must
	 * be a substring of "$path". If the lookup throws, the error is logged and the key passes.
	 */
	private static boolean pathValidation(String key, Object value)
	{
		boolean validPath = Boolean.TRUE;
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
				if (!originalPath.contains(inputPath))
				{
					validPath = Boolean.FALSE;
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, " ::: Canvas Path Validation ::: ", e);
			}
		}
		return validPath;
	}

	/**
	 * Returns null when the path lookup throws.
	 */
	private static String getPath(String key, Object value)
	{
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
	/**
	 * Returns true when the key starts with any prefix in the value list.
	 */
	public static boolean duplicateKeyValidation(String key)
	{
		boolean valid = Boolean.FALSE;
		int length = value.size();
		for(int i=0;i < length;i++)
		{
			String field = value.get(i);
			if(key.startsWith(field))
			{
				valid = Boolean.TRUE;
			}
		}
		return valid;
	}
	/**
	 * Exact, case-sensitive match against the keyword list. Example: "None" fails.
	 */
	public static boolean cssPropertyValidation(String value)
	{
		boolean valid = Boolean.FALSE;
		int length = property.size();
		for(int i=0;i < length;i++)
		{
			String style = property.get(i);
			if(value.equals(style))
			{
				valid = Boolean.TRUE;
			}
		}
		return valid;
	}
}

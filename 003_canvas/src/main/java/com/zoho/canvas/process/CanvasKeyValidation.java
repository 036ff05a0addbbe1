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
 * Checks a canvas JSON against a definition file. Every key must be defined there or be a matching
 * zcanvas_ key. Its value must satisfy the definition's "value" rule, and its location must fit
 * the definition's "$path". The first failure throws CanvasException whose message is a JSON error
 * object. All state is static and rewritten on each call, so concurrent calls share definition and
 * inputCompObj.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasKeyValidation {
    public static final Logger LOGGER = Logger.getLogger(CanvasKeyValidation.class.getName());
    private static JSONObject definition = null;
    /**
     * The component that JSONPath resolves paths against. It is reset to each child component, so
     * reported paths are relative to the nearest child.
     */
    private static JSONObject inputCompObj = null;
    private static JSONObject canvasjson;
    private static List<String> value = null;
    private static List<String> property = null;
    
    /**
     * Matches an empty value, "NaNpx", or 1-4 digits with up to 4 decimals followed by px, at the
     * start or after a space or comma. For example, "0 12.5px" matches. It is used with find, so
     * one match anywhere is enough.
     */
    private static final PatternMatcherWrapper PX_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}px|NaNpx");
    private static final PatternMatcherWrapper RGB_REGEX = new PatternMatcherWrapper("^$|rgb\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?\\)");
    private static final PatternMatcherWrapper RGBA_REGEX = new PatternMatcherWrapper("^$|rgba\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+(\\.\\d+)?\\s?\\)");
    private static final PatternMatcherWrapper PERCENT_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}%");
    /**
     * Applied to the whole value of css_color_prop keys. Any character outside this set rejects
     * the value, for example a quote, ';' or '<'.
     */
    private static final PatternMatcherWrapper EXTRA_ALLOW_REGEX = new PatternMatcherWrapper("^$|[a-zA-Z0-9_\\-,\\s\\.#()%!/${}:]+");
    /**
     * Also accepts the image reference form url($Image{42}).
     */
    private static final PatternMatcherWrapper URL_REGEX = new PatternMatcherWrapper("^$|url\\([\\:?\\/a-zA-Z-\\.? ]+[\\.png]+\\)|url\\(\\$Image\\{[0-9]+\\}\\)");
    private static final PatternMatcherWrapper ZCANVAS_REGEX = new PatternMatcherWrapper("zcanvas_[a-zA-Z0-9\\_\\s?]+");

    /**
     * The definition file is reread on every canvasValidation call. value holds the prefixes that
     * skip the type check, and property holds the bare keywords that css_color_prop accepts.
     */
    private static void loadDefinition(String filePath) throws Exception {
        JSONTokener jsonTokener = new JSONTokener(new String(Files.readAllBytes(Paths.get(filePath))));
        definition = new JSONObject(jsonTokener);
        definition = new ImmutableJSONObject(definition);
        value = new ArrayList<String>(Arrays.asList("zcanvas_", "icon", "value", "width", "height", "line_height", "class"));
        value = Collections.unmodifiableList(value);
        property = new ArrayList<String>(Arrays.asList("none", "0", "transparent", "auto", "contain", "cover"));
        property = Collections.unmodifiableList(property);
    }

    /**
     * The top level must have both children and ui. If both are missing, the error names
     * "children". A missing componentid makes get throw JSONException before the CanvasException
     * is built.
     */
    public static void canvasValidation(JSONObject compObj, String filePath) throws Exception {
        loadDefinition(filePath);
        inputCompObj = compObj;
        if (compObj.keySet().contains("children") && compObj.keySet().contains("ui")) {
            if(compObj.has("type") && compObj.get("type").equals("view")) {
                if(compObj.has("type") && compObj.get("type").equals("view")) {
                    // For views, only each child is walked, with inputCompObj moved to that child.
                    // The top-level ui is not validated on this path.
                    JSONArray children = compObj.getJSONArray("children");
                    int len = children.length();
                    for (int i = 0; i < len; i++) {
                        inputCompObj = children.getJSONObject(i);
                        validateJson(children.getJSONObject(i));
                    }
                }
            } else {
                validateJson(compObj);
            }
        } else {
            JSONObject errorDetails = new JSONObject();
            String missing_key = (compObj.keySet().contains("children")) ? "ui" : "children";
            String path = getPath("componentid", compObj.get("componentid"));
            errorDetails.put("api_name", missing_key);
            errorDetails.put("json_path", path.replaceAll(".componentid", ""));
            errorDetails.put("mandate_key", true);
            throw new CanvasException(errorDetails.toString());
        }
    }

    /**
     * Depth-first check that stops at the first bad key. The order is key check, then type check,
     * then path check, then recursion. Array values must hold only objects, because getJSONObject
     * throws otherwise.
     */
    private static void validateJson(JSONObject compObj) throws Exception {
        Iterator<String> keys = compObj.keys();
        while (keys.hasNext()) {
            String currentKey = keys.next();
            boolean isValidKey = keyValidation(currentKey);
            if (isValidKey) {
                // Keys with a prefix from value, including zcanvas_, skip typeValidation. This
                // also keeps zcanvas_ keys that are absent from the definition away from
                // definition.getJSONObject, which would throw.
                if(!duplicateKeyValidation(currentKey) && !typeValidation(currentKey, compObj.get(currentKey))) {
                    String path = getPath(currentKey, compObj.opt(currentKey));
                    JSONObject errorDetails = new JSONObject();
                    JSONObject j = definition.getJSONObject(currentKey);
                    String expected_type = j.getString("type");
                    errorDetails.put("api_name", currentKey);
                    errorDetails.put("expected_data_type", expected_type);
                    errorDetails.put("json_path", path);
                    errorDetails.put("invalid_value", true);
                    String errorMsg = "::: Canvas Key Validation ::: key -> " + currentKey + " ::: value -> " + compObj.opt(currentKey) + " :::"; //No I18N
                    LOGGER.log(Level.WARNING, errorMsg);
                    throw new CanvasException(errorDetails.toString());
                }
                if(pathValidation(currentKey, compObj.get(currentKey))) {
                    if (compObj.get(currentKey) instanceof JSONObject) {
                        JSONObject uiObj = (JSONObject) compObj.get(currentKey);
                        validateJson(uiObj);
                    } else if (compObj.get(currentKey) instanceof JSONArray) {
                        JSONArray arr = (JSONArray) compObj.get(currentKey);
                        int arr_len = arr.length();
                        for (int i = 0; i < arr_len; i++) {
                            if (currentKey.equals("children")) {
                                inputCompObj = arr.getJSONObject(i);
                            }
                            JSONObject currentObj = arr.getJSONObject(i);
                            validateJson(currentObj);
                        }
                    }
                } else {
                    String path = getPath(currentKey, compObj.opt(currentKey));
                    JSONObject errorDetails = new JSONObject();
                    errorDetails.put("api_name", currentKey);
                    errorDetails.put("json_path", path);
                    errorDetails.put("invalid_path", true);
                    String errorMsg = "::: Canvas Key Validation ::: key -> " + currentKey + " ::: value -> " + compObj.opt(currentKey) + " :::"; //No I18N
                    LOGGER.log(Level.WARNING, errorMsg);
                    throw new CanvasException(errorDetails.toString());
                }

            } else {
                String path = getPath(currentKey, compObj.opt(currentKey));
                JSONObject errorDetails = new JSONObject();
                errorDetails.put("api_name", currentKey);
                errorDetails.put("json_path", path);
                errorDetails.put("invalid_key", true);
                String errorMsg = "::: Canvas Key Validation ::: key -> " + currentKey + " ::: value -> " + compObj.opt(currentKey) + " :::"; //No I18N
                LOGGER.log(Level.WARNING, errorMsg);
                throw new CanvasException(errorDetails.toString());
            }
        }
    }

    /**
     * A zcanvas_ key that fails ZCANVAS_REGEX is still accepted if the definition lists it.
     */
    private static boolean keyValidation(String currentKey) {
        boolean isValidkey = Boolean.TRUE;
        if(currentKey.startsWith("zcanvas_")) {
            if(ZCANVAS_REGEX.matches(currentKey)) {
                return isValidkey;
            }
        }
        if(definition.opt(currentKey) == null) {
            isValidkey = Boolean.FALSE;
        }
        return isValidkey;
    }

    /**
     * The definition's "value" is either a tag (jsonarray, jsonobject, css_color_prop) or a regex
     * that must match the value's whole string form. For css_color_prop, "10px solid" passes
     * through PX_REGEX, while "red" and "#fff" fail because they are not keywords in property.
     */
    private static boolean typeValidation(String key, Object value) {
        boolean valid = Boolean.TRUE;
        JSONObject keyObj = definition.getJSONObject(key);
        String regexPattern = keyObj.getString("value");
        if (regexPattern.equals("jsonarray")) {
            valid = (value instanceof JSONArray) ? valid : Boolean.FALSE;
        } else if (regexPattern.equals("jsonobject")) {
            valid = (value instanceof JSONObject) ? valid : Boolean.FALSE;
        } else if(regexPattern.equals("css_color_prop")) {
            String val = value.toString().trim();
            if(!EXTRA_ALLOW_REGEX.matches(val)) {
                return Boolean.FALSE;
            }
            if(val.contains("px") || val.contains("rgba(") || val.contains("rgb(") || val.contains("%") || val.contains("url(")) {
                if( (val.contains("px") && !PX_REGEX.find(val)) || (val.contains("rgba(") && !RGBA_REGEX.find(val)) || (val.contains("rgb(") && !RGB_REGEX.find(val)) || (val.contains("%") && !PERCENT_REGEX.find(val)) || (val.contains("url(") && !URL_REGEX.find(val)) ) {
                    return Boolean.FALSE;
                }
            } else {
                if(val.equals("")) {
                    return valid;
                }
                if(cssPropertyValidation(val)) {
                    return valid;
                } else {
                    return Boolean.FALSE;
                }
            }
        } else {
            PatternMatcherWrapper m = new PatternMatcherWrapper(regexPattern);
            if (!m.matches(value.toString())) {
                valid = Boolean.FALSE;
            }
        }
        return valid;
    }

    /**
     * zcanvas_ keys and keys without "$path" always pass. Otherwise the path found must occur as a
     * substring of "$path". If the path lookup throws, the error is logged and the key counts as
     * valid.
     */
    private static boolean pathValidation(String key, Object value) {
        boolean validPath = Boolean.TRUE;
        if(key.startsWith("zcanvas_")) {
            return validPath;
        }
        JSONObject keyObj = definition.getJSONObject(key);
        if(keyObj.opt("$path") != null) {
            String originalPath = keyObj.getString("$path");
            try {
                String inputPath = JSONPath.findPath(inputCompObj, key, value);
                if (!originalPath.contains(inputPath)) {
                    validPath = Boolean.FALSE;
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " ::: Canvas Path Validation ::: ", e);
            }
        }
        return validPath;
    }

    /**
     * Returns null when the path lookup throws.
     */
    private static String getPath(String key, Object value) {
        String path = null;
        try {
            path = JSONPath.findPath(inputCompObj, key, value);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " ::: Canvas Get Path ::: ", e);
        }
        return path;
    }

    public static JSONObject getCanvasjson() {
        return canvasjson;
    }

    public static void setCanvasjson(JSONObject canvasjson) {
        CanvasKeyValidation.canvasjson = canvasjson;
    }

    // Keys starting with one of these prefixes skip the type check
    public static boolean duplicateKeyValidation(String key) {
        // This is a prefix match, so a key like "width_mobile" also skips the type check.
        boolean valid=Boolean.FALSE;
        int length=value.size();
        for(int i=0;i<length;i++){
            String field=value.get(i);
            if(key.startsWith(field)){
                valid=Boolean.TRUE;
            }
        }
        return valid;
    }
    /**
     * This is an exact, case-sensitive match, so "None" or " auto" fails.
     */
    public static boolean 	cssPropertyValidation(String value) {
        boolean valid=Boolean.FALSE;
        int length=property.size();
        for(int i=0;i<length;i++){
            String style=property.get(i);
            if(value.equals(style)){
                valid=Boolean.TRUE;
            }
        }
        return valid;
    }
}

/*
 * Wraps CustomizedViewParser behind a construct-then-parse call. The constructor keeps the tree,
 * the parse config and the right-to-left flag, and parse passes them on with the parser's second
 * argument fixed to false.
 */
package com.zoho.canvas.zcparser.parser;

import com.zoho.canvas.process.CustomizedViewParser;
import com.zoho.common.standards.ClassInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Lays a "pagecomponent" view tree out in flex rows and columns through CustomizedViewParser. A
 * tree that cannot be laid out throws the parser's RuntimeException.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasEnhancedFlexParser {

	private static final Logger LOGGER = Logger.getLogger(CanvasEnhancedFlexParser.class.getName());
	private JSONObject viewJson;
	private JSONObject parseConfig;
	private boolean isRTLUser;

	/**
	 * The three-argument form is the left-to-right case.
	 */
	public CanvasEnhancedFlexParser(JSONObject viewJson, CanvasDataProcessor dataProcessor, JSONObject parseConfig) {
		this(viewJson, dataProcessor, parseConfig, false);
	}

	public CanvasEnhancedFlexParser(JSONObject viewJson, CanvasDataProcessor dataProcessor, JSONObject parseConfig, boolean isRTLUser) {
		this.viewJson = viewJson;
		this.parseConfig = parseConfig;
		this.isRTLUser = isRTLUser;
	}

	public JSONObject parse() throws Exception {
		LOGGER.log(Level.INFO, " ::: CanvasEnhancedFlexParser parse ::: ");
		// A new CustomizedViewParser is built for each call, so no parser state carries from one
		// parse to the next.
		return new CustomizedViewParser().getCanvasJson(viewJson, false, parseConfig, isRTLUser);
	}
}

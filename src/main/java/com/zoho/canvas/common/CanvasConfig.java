/*
 * Reads handler name to class name pairs from an XML file into a shared static map, then builds
 * handler objects on demand by loading the mapped class reflectively and calling its no-argument
 * constructor; populateHandlerInfo must run before any lookup.
 */
package com.zoho.canvas.common;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.common.standards.ClassInfo;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasConfig {
	
	private static Map<String,String> canvasservicehandlervsImplInfo = new HashMap<>();
	/**
	 * Run once: the last line wraps the map read-only, so a later call's put throws
	 * UnsupportedOperationException; within one file a repeated name overwrites the earlier entry.
	 */
	public static void populateHandlerInfo(String basePath, String fileName) throws Exception{
		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
		Document handler = docBuilder.parse(new File(basePath+fileName));
		Element handlerelem = handler.getDocumentElement();
		NodeList handlers = handlerelem.getElementsByTagName("handler");
		for(int i=0,len=handlers.getLength();i<len;i++)
		{
			Element node = (Element)handlers.item(i);
			String handlerName = node.getAttributeNode("name").getValue();
			String implPath = node.getAttributeNode("implementation").getValue();
			canvasservicehandlervsImplInfo.put(handlerName, implPath);
		}
		canvasservicehandlervsImplInfo = Collections.unmodifiableMap(canvasservicehandlervsImplInfo);
	}
	/**
	 * An unknown name yields a null class name, which Class.forName rejects.
	 */
	public static Object getServiceHandlerInstance(String handler) throws Exception
	{
		String classpath = canvasservicehandlervsImplInfo.get(handler);
		return Class.forName(classpath).newInstance();
	}
}

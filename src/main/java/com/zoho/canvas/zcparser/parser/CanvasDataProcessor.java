package com.zoho.canvas.zcparser.parser;

import com.zoho.common.standards.ClassInfo;

/**
 * Handed to CanvasEnhancedFlexParser with the view to parse. The parser calls none of its members.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasDataProcessor {
}

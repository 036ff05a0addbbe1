package com.zoho.canvas.process;

import com.zoho.common.standards.ClassInfo;

/**
 * Validation code passes a JSON object's toString() as the message, so the message carries the
 * error details.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CanvasException(String errorDetails)
	{
		super(errorDetails);
	}
}

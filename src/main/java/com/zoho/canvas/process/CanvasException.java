/*
 * Exception that carries a numeric status code, an error code and a JSON object of error details
 * alongside its message. The message-only constructor leaves the status at 0, the error code null
 * and the details as an empty object.
 */
package com.zoho.canvas.process;

import com.zoho.common.standards.ClassInfo;

import org.json.JSONObject;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasException extends Exception
{
	private static final long serialVersionUID = 1L;
	private int statusCode = 0;
	private String errorCode;
	/**
	 * Starts empty so the message-only constructor yields a non-null object. The four-argument
	 * constructor overwrites it with whatever it is given, null included.
	 */
	private JSONObject errorObject = new JSONObject();
	public CanvasException(String errorDetails)
	{
		super(errorDetails);
	}
	public CanvasException(int statusCode, String error_code, String errorDetails, JSONObject errorObj)
	{
		super(errorDetails);
		this.statusCode = statusCode;
		this.errorObject = errorObj;
		this.setErrorCode(error_code);
	}
	public int getStatusCode()
	{
		return statusCode;
	}
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}
	/**
	 * Reads the same field as getErrorObject, and setInvalidIds is the only setter for it.
	 */
	public JSONObject getInvalidIds()
	{
		return errorObject;
	}
	public void setInvalidIds(JSONObject errorObject)
	{
		this.errorObject = errorObject;
	}
	public JSONObject getErrorObject()
	{
		return errorObject;
	}
	public String getErrorCode()
	{
		return errorCode;
	}
	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}
}

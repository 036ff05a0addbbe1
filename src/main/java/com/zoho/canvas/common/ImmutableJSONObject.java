/*
 * Deep-copies a JSON object key by key, wrapping nested objects and arrays immutably, then rejects
 * every later put with IllegalAccessError.
 */
package com.zoho.canvas.common;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImmutableJSONObject extends JSONObject {
	
	private boolean mutable = true;
	
	public ImmutableJSONObject(JSONObject jsonObj) throws JSONException {
		Iterator<String> keys = jsonObj.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			// Unlike the array copy, a failing read here propagates as JSONException.
			Object val = jsonObj.get(key);
			if(val instanceof JSONObject) {
				val = new ImmutableJSONObject((JSONObject)val);
			}
			if(val instanceof JSONArray) {
				val = new ImmutableJSONArray((JSONArray)val);
			}
			this.put(key, val);
		}
		this.mutable = false;
	}
	
	@Override
	public JSONObject put(String key,Object val) throws JSONException {
		if(mutable) {
			return super.put(key,val);
		}
		else {
			// IllegalAccessError is an Error, so handlers catching Exception do not intercept it.
			throw new IllegalAccessError("Cannot Make Any Change In This JSONObject");
		}
	}
}

/*
 * Deep-copies a JSON array, wrapping nested objects and arrays in their immutable forms, then
 * blocks both put overloads; the mutable flag lets only the copy loop's own puts through.
 */
package com.zoho.canvas.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImmutableJSONArray extends JSONArray {

	private boolean mutable = true;
	
	public ImmutableJSONArray(JSONArray jsonArr) {
		for(int i=0;i<jsonArr.length();i++) {
			// An element whose read or copy throws is skipped silently, so the copy can be shorter
			// than the source.
			try {
				Object val = jsonArr.get(i);
				if(val instanceof JSONObject) {
					val = new ImmutableJSONObject((JSONObject)val);
				}
				if(val instanceof JSONArray) {
					val = new ImmutableJSONArray((JSONArray)val);
				}
				this.put(val);
			}
			catch(Exception e) {}
		}
		this.mutable = false;
	}

	@Override
	public JSONArray put(Object value) {
		if(mutable) {
			return super.put(value);
		}
		else {
			throw new IllegalAccessError("Cannot Make Any Change In This JSONArray");
		}
	}
	
	@Override
	public JSONArray put(int index, Object value) throws JSONException {
		throw new IllegalAccessError("Cannot Make Any Change In This JSONArray");
	}
}

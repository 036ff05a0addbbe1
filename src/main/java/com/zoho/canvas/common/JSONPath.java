/*
 * Searches a JSON tree depth-first for a member with matching key and value and returns its
 * location as a dotted path; the two private overloads recurse into each other and push one token
 * per level while unwinding, innermost first, so popping yields the outermost first.
 */
package com.zoho.canvas.common;

import com.zoho.security.api.wrapper.PatternMatcherWrapper;

import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONPath {
	/**
	 * Example: in {"a":{"b":[{"c":5}]}} with key c and value 5, c, [0], b, a and then $ are
	 * pushed, and popping builds $.a.b[0].c, index tokens taking no dot. No match throws
	 * IllegalAccessException.
	 */
	public static String findPath(JSONObject jo, String key, Object value) throws Exception {
		Stack<String> stack = new Stack<>();
		if (findPath(stack, jo, key, value)) {
			stack.push("$");
			StringBuilder builder = new StringBuilder();
			while (!stack.isEmpty()) {
				String pointer = stack.pop();
				if (new PatternMatcherWrapper("\\[\\d+\\]").matches(pointer))
					builder.append(pointer);
				else {
					if (builder.length() > 0)
						builder.append('.');
					builder.append(pointer);
				}
			}
			return builder.toString();
		} else {
			throw new IllegalAccessException("Invalid key and value");
		}
	}

	private static boolean findPath(Stack<String> stack, JSONObject jo, String key, Object value) throws Exception {
		Iterator<String> iterator = jo.keys();
		while (iterator.hasNext()) {
			String _key = iterator.next();
			Object _value = jo.get(_key);
			boolean find = _key.equals(key) && _value.equals(value);
			if (!find && (_value instanceof JSONObject || _value instanceof JSONArray)){
				find = _value instanceof JSONObject ? findPath(stack, (JSONObject) _value, key, value)
						: findPath(stack, (JSONArray) _value, key, value);
			}
			if (find) {
				stack.push(_key);
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	private static boolean findPath(Stack<String> stack, JSONArray ja, String key, Object value) throws Exception {
		int size = ja.length();
		for (int index = 0; index < size; index++) {
			Object _value = ja.get(index);
			// Array elements match on value alone, so searching {"x":[5]} for any key with value 5
			// returns $.x[0].
			boolean find = _value.equals(value);
			if (!find && (_value instanceof JSONObject || _value instanceof JSONArray)){
				find = _value instanceof JSONObject ? findPath(stack, (JSONObject) _value, key, value)
						: findPath(stack, (JSONArray) _value, key, value);

			}

			if (find) {
				stack.push(String.format("[%s]", index));
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
}

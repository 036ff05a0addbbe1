// Stand-in for the host's string helper.
package com.zoho.common.string;

public class StringUtils {

	/** True for a non-null string that is not blank. */
	public static boolean isValidString(String value) {
		return value != null && value.trim().isEmpty() == false;
	}
}

package com.umeng.comm.core.utils;

/**
 * Stand-in for the Umeng community SDK's helpers (not served by any registry).
 */
public class CommonUtils {

	/** A community name: 2 to 20 letters, digits, Chinese characters, '_' or '-'. */
	public static boolean isUserNameValid(String name) {
		return name != null && name.matches("[\\w\\u4e00-\\u9fa5-]{2,20}");
	}
}

package com.umeng.comm.core.nets;

/**
 * Stand-in for the Umeng community SDK's request result (not served by any registry): 0 is
 * success, 10013 a name another user has, 10016 a name that breaks the rule, 20001 nobody signed in.
 */
public class Response {

	public static final int OK = 0, DUPLICATE_NAME = 10013, ILLEGAL_NAME = 10016, NOT_LOGGED_IN = 20001;

	public int errCode;

	public Response(int errCode) {
		this.errCode = errCode;
	}
}

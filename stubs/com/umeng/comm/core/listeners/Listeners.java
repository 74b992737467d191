package com.umeng.comm.core.listeners;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.nets.Response;

/**
 * Stand-in for the Umeng community SDK's listener types (not served by any registry).
 */
public class Listeners {

	public interface CommListener {
		void onStart();

		void onComplete(Response response);
	}

	/** The answer of a fetch. */
	public interface SimpleFetchListener<T> {
		void onComplete(T response);
	}

	/** The end of a sign-in: Response.OK and the user, or an error code. */
	public interface LoginListener {
		void onComplete(int code, CommUser user);
	}
}

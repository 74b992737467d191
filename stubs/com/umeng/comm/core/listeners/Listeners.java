package com.umeng.comm.core.listeners;

import com.umeng.comm.core.nets.Response;

/**
 * Stand-in for the Umeng community SDK's listener types (not served by any registry).
 */
public class Listeners {

	public interface CommListener {
		void onStart();

		void onComplete(Response response);
	}
}

package com.umeng.comm.core.sdkmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng community SDK's holder of pluggable implementations (not served by any
 * registry): the implementations added by name and the one in use.
 */
public class SDKManager<T> {
	private final Map<String, T> impls = new HashMap<String, T>();
	private T current;

	public synchronized void addImpl(String name, T impl) {
		impls.put(name, impl);
	}

	public synchronized void useThis(String name) {
		current = impls.get(name);
	}

	public synchronized T getCurrentSDK() {
		return current;
	}
}

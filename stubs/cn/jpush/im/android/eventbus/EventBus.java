package cn.jpush.im.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the event bus that the JMessage IM SDK bundles (not served by any registry).
 * Only the members the app calls. Subscribers are found by their method names, as the app writes
 * them: public onEvent(T) runs in the posting thread, onEventMainThread(T) on the main thread.
 * A posted event goes to every registered method whose parameter type accepts it.
 */
public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final List<Object> subscribers = new ArrayList<Object>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		for (final Object subscriber : targets) {
			for (final Method method : subscriber.getClass().getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (types.length != 1 || !types[0].isInstance(event)) {
					continue;
				}
				// Only onEvent and onEventMainThread are dispatched; onEventBackgroundThread and
				// onEventAsync methods, which the SDK's EventBus also runs, are ignored here.
				if ("onEvent".equals(method.getName())) {
					invoke(subscriber, method, event);
				} else if ("onEventMainThread".equals(method.getName())) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						invoke(subscriber, method, event);
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								invoke(subscriber, method, event);
							}
						});
					}
				}
			}
		}
	}

	private static void invoke(Object subscriber, Method method, Object event) {
		try {
			method.invoke(subscriber, event);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}

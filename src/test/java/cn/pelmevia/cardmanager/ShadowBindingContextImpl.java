/*
 * Intercepts bindService and unbindService for components of the app's own package, keeping two
 * static maps: connection to service class name, and class name to the created ServiceController.
 * A bind records the connection at once and delivers onServiceConnected later from a main-looper
 * post, so the looper must run before the binder arrives. Intents for other components go to
 * ShadowContextImpl, and reset clears both maps between tests.
 */
package cn.pelmevia.cardmanager;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of bound services: Robolectric hands a bound ServiceConnection no binder unless
 * a test registers one, so this shadow creates the app's own service on its first bind (as Android
 * does with BIND_AUTO_CREATE), and connects each binding to what the service's onBind returns.
 * Unbinding drops the connection; the last one unbound ends the service (unbind, destroy), as
 * Android ends a service that only bindings keep (Robolectric's startService creates none here).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowBindingContextImpl extends ShadowContextImpl {

    /**
     * Keyed by service class name, so every connection to one class shares a single created
     * instance until the last unbind.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Which service class each live connection is bound to; binding the same connection again
     * replaces its entry.
     */
    private static final Map<ServiceConnection, String> bindings = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName component = intent.getComponent();
        // A null component or a class outside the package is left to ShadowContextImpl.
        if (component == null || !component.getClassName().startsWith("cn.pelmevia.cardmanager.")) {
            return super.bindService(intent, connection, flags);
        }
        bindings.put(connection, component.getClassName());
        // Delivery happens on a later main-looper turn, not inside bindService, so code that reads
        // the binder right after binding sees none yet.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An unbind before the post runs removes the entry, so a dropped connection is
                // never called back and no service is created for it.
                if (!bindings.containsKey(connection)) {
                    return;
                }
                ServiceController<? extends Service> service = services.get(component.getClassName());
                if (service == null) {
                    try {
                        // The service is built with the binding intent and only created; onBind is
                        // called directly below.
                        service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    services.put(component.getClassName(), service);
                }
                // Each connection gets its own onBind call with its own intent, even when the
                // service already exists.
                IBinder binder = service.get().onBind(intent);
                connection.onServiceConnected(component, binder);
            }
        });
        // Success is reported at once; a ClassNotFoundException only surfaces when the looper runs
        // the post.
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        // A connection this shadow never recorded gives null and goes to ShadowContextImpl.
        String name = bindings.remove(connection);
        if (name == null) {
            super.unbindService(connection);
        } else if (!bindings.containsValue(name) && services.containsKey(name)) {
            services.remove(name).unbind().destroy();
        }
    }

    @Resetter
    public static void reset() {
        services.clear();
        bindings.clear();
    }
}

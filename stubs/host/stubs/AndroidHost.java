/*
 * Stand-in for the part of the Android system that Robolectric leaves out: it creates the
 * services that the manifest declares, lets bindService reach them, hands them the intents that
 * startService sends, and runs the main looper while background work finishes. As a phone does,
 * it destroys a service once it is neither started (stopSelf or stopService since its last
 * startService) nor bound, and creates a fresh one at the next startService or bindService. It
 * learns of these calls through its ContextImpl shadow, ServiceCalls, registered for the start and
 * every test in robolectric.properties.
 */
package stubs;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class AndroidHost {

    private static final Map<String, Class<? extends Service>> declared = new HashMap<>();
    /** The instance of each service that runs; none once destroyed. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Services started and not stopped since. */
    private static final Set<String> started = new HashSet<>();
    /** Instances whose stopSelf, which their shadow keeps for good, has been counted once. */
    private static final Set<Service> stoppedSelf = new HashSet<>();
    /** Each bound connection, with the service it is bound to. */
    private static final Map<ServiceConnection, String> clients = new HashMap<>();
    /** Robolectric queues each bindService's intent as started too; these are not handed on. */
    private static final List<String> binds = new ArrayList<>();
    private static int startId;

    private AndroidHost() {
    }

    /**
     * Creates each service of the manifest and registers its binder, as BIND_AUTO_CREATE would.
     */
    public static void install() throws Exception {
        declared.clear();
        forget();
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos) {
            declared.put(info.name, Class.forName(info.name).asSubclass(Service.class));
            create(info.name);
        }
    }

    /** Creates the service, when it does not run, and registers its binder. */
    private static void create(String name) {
        Class<? extends Service> type = declared.get(name);
        if (type == null || services.containsKey(name))
            return;
        ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), controller.get().onBind(intent));
        services.put(name, controller);
    }

    /**
     * Destroys every service, as the system does when it ends the app's process.
     */
    public static void destroyServices() {
        for (ServiceController<? extends Service> controller : services.values())
            controller.destroy();
        forget();
    }

    private static void forget() {
        services.clear();
        started.clear();
        stoppedSelf.clear();
        clients.clear();
        binds.clear();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName()).get();
    }

    /**
     * Hands every intent sent with startService to its service's onStartCommand, then destroys
     * each service that is neither started nor bound.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!binds.remove(name) && services.containsKey(name))
                services.get(name).get().onStartCommand(intent, 0, ++startId);
        }
        services.entrySet().removeIf(entry -> {
            Service service = entry.getValue().get();
            if (shadowOf(service).isStoppedBySelf() && stoppedSelf.add(service))
                started.remove(entry.getKey());
            if (started.contains(entry.getKey()) || clients.containsValue(entry.getKey()))
                return false;
            entry.getValue().destroy();
            return true;
        });
    }

    /**
     * Runs started services and the main looper for about the given time, so that background
     * tasks can finish and post their results.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's ContextImpl, which also tells the host of each startService, stopService,
     * bindService and unbindService, so that a service that is not running is created first.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ServiceCalls extends ShadowContextImpl {

        private static String name(Intent intent) {
            return intent.getComponent() == null ? null : intent.getComponent().getClassName();
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            create(name(intent));
            started.add(name(intent));
            return super.startService(intent);
        }

        @Implementation
        protected boolean stopService(Intent intent) {
            started.remove(name(intent));
            return super.stopService(intent);
        }

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            create(name(intent));
            clients.put(connection, name(intent));
            binds.add(name(intent));
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            clients.remove(connection);
            super.unbindService(connection);
        }
    }
}

/*
 * Stand-in for the part of the Android system that Robolectric leaves out: it creates the
 * services that the manifest declares, lets bindService reach them, hands them the intents that
 * startService sends, and runs the main looper while background work finishes.
 */
package stubs;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class AndroidHost {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private AndroidHost() {
    }

    /**
     * Creates each service of the manifest and registers its binder, as BIND_AUTO_CREATE would.
     */
    public static void install() throws Exception {
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : infos) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    controller.get().onBind(intent));
            services.put(info.name, controller);
        }
    }

    /**
     * Destroys every service, as the system does when it ends the app's process.
     */
    public static void destroyServices() {
        for (ServiceController<? extends Service> controller : services.values())
            controller.destroy();
        services.clear();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName()).get();
    }

    /**
     * Hands every intent sent with startService to its service's onStartCommand.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller != null)
                controller.get().onStartCommand(intent, 0, ++startId);
        }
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
}

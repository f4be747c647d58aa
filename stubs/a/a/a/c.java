// Stand-in for the event bus the app was built against: hands each call on to greenrobot EventBus 2.4.0.
package a.a.a;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public final class c {
    private static final c instance = new c(EventBus.getDefault());

    private final EventBus bus;

    private c(EventBus bus) {
        this.bus = bus;
    }

    public static c a() {
        return instance;
    }

    public void a(Object subscriber) {
        bus.register(subscriber);
        open(subscriber);
    }

    public boolean b(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void c(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void d(Object event) {
        bus.post(event);
    }

    /**
     * Android lets reflection call a public method of a class that isn't public; the JVM doesn't. Opens the handler
     * methods the bus found on the subscriber, so that subscribers of package-private and inner classes get their
     * events here too.
     */
    private void open(Object subscriber) {
        try {
            for (List<?> subscriptions : ((Map<?, List<?>>) get(bus, "subscriptionsByEventType")).values()) {
                for (Object subscription : subscriptions) {
                    if (get(subscription, "subscriber") == subscriber) {
                        ((Method) get(get(subscription, "subscriberMethod"), "method")).setAccessible(true);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unknown EventBus version", e);
        }
    }

    private static Object get(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}

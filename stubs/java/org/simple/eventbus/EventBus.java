/*
 * post queues a main-looper task that copies the subscriber set under the bus lock, then
 * reflectively scans each target's class chain for matching Subscriber methods; a handler's
 * exception is rethrown wrapped, on the main thread.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for AndroidEventBus (not served by any registry): delivers each posted event on the
 * main thread to every registered object's {@link Subscriber} methods whose tag matches and whose
 * parameter accepts the event. An object registered twice gets each event once.
 */
public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";
    private static final EventBus DEFAULT = new EventBus();

    private final Set<Object> subscribers = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, final String tag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Object> targets;
                synchronized (EventBus.this) {
                    targets = new ArrayList<>(subscribers);
                }
                for (Object target : targets) {
                    deliver(target, event, tag);
                }
            }
        });
    }

    private void deliver(Object target, Object event, String tag) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscriber subscriber = method.getAnnotation(Subscriber.class);
                if (subscriber == null || !subscriber.tag().equals(tag) || method.getParameterTypes().length != 1
                        || !accepts(method.getParameterTypes()[0], event)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target, event);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        if (!type.isPrimitive()) {
            return event == null || type.isInstance(event);
        }
        return (type == int.class && event instanceof Integer) || (type == boolean.class && event instanceof Boolean)
                || (type == long.class && event instanceof Long) || (type == double.class && event instanceof Double);
    }
}

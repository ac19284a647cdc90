package com.android.secureguard.libcommon;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a subscriber's background part off the main thread and hands its result to the main
 * thread. A subscriber that is unregistered before its result arrives never gets it.
 */
public class BusHelper {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The current registration of each subscriber; a result from an older one is dropped.
    private static final Map<EventSubscriber<?>, Object> registrations = new ConcurrentHashMap<>();

    public static <T> void register(final EventSubscriber<T> subscriber) {
        final Object registration = new Object();
        registrations.put(subscriber, registration);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = subscriber.doInBackground();
                } catch (Throwable e) {
                    e.printStackTrace();
                    registrations.remove(subscriber, registration);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (registrations.remove(subscriber, registration)) {
                            subscriber.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    public static void unregister(EventSubscriber<?> subscriber) {
        registrations.remove(subscriber);
    }

    /**
     * Override doInBackground()/onSuccess(T), or create()/onEvent(T), which they call by default.
     */
    public abstract static class EventSubscriber<T> {

        public T doInBackground() throws Throwable {
            return create();
        }

        public void onSuccess(T result) {
            onEvent(result);
        }

        public T create() {
            return null;
        }

        public void onEvent(T result) {
        }
    }
}

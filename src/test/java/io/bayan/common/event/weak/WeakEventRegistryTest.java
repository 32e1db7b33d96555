/*
 * Checks that a WeakEventRegistry does not keep subscribers alive and still delivers events to
 * live ones. The test registers a strongly held subscriber and a second one whose only reference
 * is dropped. It forces garbage collection until the second is cleared, then dispatches one event
 * and counts what each subscriber received. Because dispatch hands work to the app's task runner,
 * setUp installs a proxy AppContext that answers only getTaskRunner, and tearDown restores the
 * registry's previous services.
 */
package io.bayan.common.event.weak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.device.AppContext;
import io.bayan.common.event.Event;
import io.bayan.common.registry.ServiceRegistry;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WeakEventRegistryTest {

    /**
     * A single action under which both subscribers register.
     */
    private enum TestAction implements WeakEventRegistry.Target2 {
        SAVE
    }

    /**
     * Keeps every event it is given, in order, so the test can check the exact instance delivered.
     */
    private static final class RecordingSubscriber implements WeakEventRegistry.Subscriber {
        final List<Event> received = new ArrayList<>();

        @Override
        public boolean notify(WeakEventRegistry.Target2 target, Event event) {
            received.add(event);
            return true;
        }
    }

    /**
     * Saved so tearDown can restore the registry for later tests in the same JVM.
     */
    private AppContext previousServices;

    @Before
    public void setUp() {
        // dispatch hands its background part to the app's task runner.
        previousServices = ServiceRegistry.services;
        // A dynamic proxy: getTaskRunner returns the main-thread executor, and every other
        // AppContext method returns null.
        ServiceRegistry.services = (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
                new Class<?>[]{AppContext.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getTaskRunner") ? MainThreadExecutor.getInstance() : null;
                    }
                });
    }

    @After
    public void tearDown() {
        ServiceRegistry.services = previousServices;
    }

    @Test
    public void eventReachesLiveSubscriberButNotReleasedOne() throws InterruptedException {
        WeakEventRegistry registry = new WeakEventRegistry();
        RecordingSubscriber live = new RecordingSubscriber();
        registry.register(TestAction.SAVE, live);
        AtomicInteger releasedCalls = new AtomicInteger();
        // Registering in a separate method leaves no local in this frame holding the subscriber,
        // so only the registry could keep it alive.
        WeakReference<WeakEventRegistry.Subscriber> released = registerAndRelease(registry, releasedCalls);

        // Up to 50 rounds of 20 ms, about a second at most, stopping as soon as the weak reference
        // clears.
        for (int i = 0; i < 50 && released.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        // The registry must not keep a subscriber that nothing else references.
        assertNull(released.get());

        Event event = new Event();
        // With the proxy's executor, delivery is expected to have happened by the time the asserts
        // run.
        registry.dispatch(this, TestAction.SAVE, event);

        // The live subscriber gets exactly the dispatched instance, once, and the collected one is
        // never called.
        assertEquals(1, live.received.size());
        assertSame(event, live.received.get(0));
        assertEquals(0, releasedCalls.get());
    }

    private static WeakReference<WeakEventRegistry.Subscriber> registerAndRelease(WeakEventRegistry registry,
            final AtomicInteger calls) {
        WeakEventRegistry.Subscriber subscriber = new WeakEventRegistry.Subscriber() {
            @Override
            public boolean notify(WeakEventRegistry.Target2 target, Event event) {
                calls.incrementAndGet();
                return true;
            }
        };
        registry.register(TestAction.SAVE, subscriber);
        // The weak reference lets the test see when the subscriber has been collected without
        // keeping it alive.
        return new WeakReference<>(subscriber);
    }
}

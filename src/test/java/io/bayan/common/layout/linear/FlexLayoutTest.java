/*
 * Checks that a horizontal FlexLayout places fixed-size children one after another with the set
 * spacing, then centres them once the distribution changes. setUp swaps the global
 * ServiceRegistry.services for a proxy AppContext, and tearDown restores the saved one. The
 * proxy's component factory yields inert scenes, and its scaler returns its input unchanged, so
 * the numbers written in the test are the numbers laid out. Positions are read after setSize and
 * again after bringToFront2.
 */
package io.bayan.common.layout.linear;

import static org.junit.Assert.assertEquals;

import io.bayan.common.device.AppContext;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.ComponentFactory;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Scene;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.util.DoubleFunction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FlexLayoutTest {

    private AppContext previous;

    /** Platform views that do nothing: the layout rule lives in the frames, not in the views. */
    private static Object inert(Class<?> type, final Object... answers) {
        // The answers come in pairs of a method name and its reply. A Class reply is turned into a
        // further inert proxy of that type, so a nested getter returns an object rather than null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                for (int i = 0; i < answers.length; i += 2) {
                    if (method.getName().equals(answers[i])) {
                        return answers[i + 1] instanceof Class ? inert((Class<?>) answers[i + 1]) : answers[i + 1];
                    }
                }
                // Unmatched methods get the zero of a primitive return type, because a null would
                // fail when unboxed into a primitive. Object and void returns get null.
                Class<?> r = method.getReturnType();
                if (r == double.class) return 0.0d;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                if (r == boolean.class) return false;
                return null;
            }
        });
    }

    @Before
    public void setUp() {
        // Kept so that tearDown can put back whatever context was installed before this test.
        previous = ServiceRegistry.services;
        // This is an identity scaler, so spacing 10 stays 10 and the expected coordinates are
        // plain sums.
        DoubleFunction unscaled = new DoubleFunction() {
            @Override
            public double apply(double value) {
                return value;
            }
        };
        Object factory = Proxy.newProxyInstance(ComponentFactory.class.getClassLoader(),
                new Class<?>[]{ComponentFactory.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only createScene answers; every other factory method returns null.
                        return method.getName().equals("createScene") ? inert(Scene.class) : null;
                    }
                });
        ServiceRegistry.services = (AppContext) inert(AppContext.class,
                "getComponentFactory", factory, "getScaler", unscaled);
    }

    @After
    public void tearDown() {
        ServiceRegistry.services = previous;
    }

    private static Frame child(double width, double height) {
        Frame frame = new Frame();
        frame.setSize(width, height);
        return frame;
    }

    @Test
    public void placesChildrenInOrderAlongTheMainAxisSeparatedBySpacing() {
        FlexLayout layout = new FlexLayout(ViewBounds.HORIZONTAL);
        layout.setSpacing(10);
        Frame first = child(50, 20);
        Frame second = child(80, 30);
        layout.addChild(first);
        layout.addChild(second);
        layout.setSize(300, 100);

        assertEquals(0, first.getX(), 0);
        assertEquals(0, first.getY(), 0);
        // The first child's width of 50 plus the spacing of 10 gives 60.
        assertEquals(60, second.getX(), 0);
        assertEquals(0, second.getY(), 0);
        // Fixed-size children keep their sizes.
        assertEquals(50, first.getWidth(), 0);
        assertEquals(20, first.getHeight(), 0);
        assertEquals(80, second.getWidth(), 0);
        assertEquals(30, second.getHeight(), 0);

        // Centred: the 160 left over after sizes and the gap is split before and after the pair.
        layout.setDistribution(ModeFlags.MODE_TWO);
        layout.bringToFront2();
        assertEquals(80, first.getX(), 0);
        assertEquals(140, second.getX(), 0);
    }
}

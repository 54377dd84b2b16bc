package com.quavador;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A listener of any SDK listener interface that records the calls it gets; await runs the main
 * looper (where the SDK calls its listeners) until a call has come.
 */
public final class ListenerCalls implements InvocationHandler {
    /**
     * await gives up after ten seconds, idling the looper and polling every 10 ms until then.
     */
    private static final long TIMEOUT_MS = 10000;
    private final List<String> names = new ArrayList<String>();
    private final List<Object[]> arguments = new ArrayList<Object[]>();

    /**
     * Proxy only accepts interfaces, so type must be a listener interface. Every call on the
     * result goes to invoke.
     */
    public <T> T of(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        // Object methods are answered here and never recorded, so equals, hashCode and toString
        // never show up as listener calls. equals is identity.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "ListenerCalls" + names;
        }
        names.add(method.getName());
        // Calls without parameters come with null args. An empty array is stored instead, so await
        // never returns null.
        arguments.add(args == null ? new Object[0] : args);
        return null;
    }

    /**
     * The arguments of the first call of name, waiting for it.
     */
    public Object[] await(String name) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Calls posted to the main looper only run when it is idled. This happens on every
            // round, outside the lock.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                // Only the first call of a name is returned. Later ones are visible through
                // names().
                int index = names.indexOf(name);
                if (index >= 0) {
                    return arguments.get(index);
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError(name + " was not called; calls: " + names);
                }
            }
            // The lock is not held while sleeping, so calls from other threads can be recorded
            // meanwhile.
            Thread.sleep(10);
        }
    }

    public synchronized List<String> names() {
        // A copy, so callers can read it while calls keep arriving.
        return new ArrayList<String>(names);
    }
}

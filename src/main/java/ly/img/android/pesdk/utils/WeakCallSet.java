/*
 * Keeps listeners without holding them alive: add and remove edit a list of weak references under
 * the instance lock, and iterator hands out a snapshot of the listeners still reachable. Cleared
 * references are dropped only when remove runs.
 */
package ly.img.android.pesdk.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of callbacks held weakly: a callback that nothing else holds drops out.
 */
public class WeakCallSet<T> implements Iterable<T> {
    private final List<WeakReference<T>> references = new ArrayList<>();

    /**
     * Compares by identity, so the same object added twice is held once and the second call
     * returns false.
     */
    public synchronized boolean add(T callback) {
        for (WeakReference<T> reference : references) {
            if (reference.get() == callback) {
                return false;
            }
        }
        return references.add(new WeakReference<>(callback));
    }

    public boolean addCallback(T callback) {
        return add(callback);
    }

    /**
     * Besides the given callback, drops every reference already cleared; returns true either way.
     */
    public synchronized boolean remove(T callback) {
        Iterator<WeakReference<T>> iterator = references.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next().get();
            if (item == null || item == callback) {
                iterator.remove();
            }
        }
        return true;
    }

    /**
     * Iterates over a copy of the callbacks still alive, so a callback may add or remove callbacks.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        List<T> alive = new ArrayList<>();
        for (WeakReference<T> reference : references) {
            T item = reference.get();
            if (item != null) {
                alive.add(item);
            }
        }
        return alive.iterator();
    }
}

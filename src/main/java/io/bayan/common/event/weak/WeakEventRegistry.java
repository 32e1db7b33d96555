/*
 * Maps a key object to a Bucket, which maps each Target2 to that target's subscribers. register
 * files every subscriber under globalKey, and dispatch notifies the subscribers found for the
 * target under both the sender's key and globalKey. The outer and inner maps come from Guava's
 * MapMaker with weak keys, so keys are compared by identity, and an entry can vanish once its key
 * is otherwise unreachable. Each subscriber carries a flag that chooses whether it is notified on
 * the dispatching thread or in a background task. The dispatch overload that takes a Subscriber
 * removes that subscriber instead.
 */
package io.bayan.common.event.weak;

import com.google.common.collect.MapMaker;

import io.bayan.common.event.Event;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.thread.TaskScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Very simple thread safe implementation of a non-leaking event registry.
 *
 */
public final class WeakEventRegistry {

    /**
     * Subscriber in other terms is a weak reference that allows
     * responding to a target event.
     *
     */
    public interface Subscriber {
        boolean notify(Target2 target, Event event);
    }

    /**
     * A target for subscribers...
     *
     */
    public interface Target2 {
    }

    /**
     * Held by a static field, so the weak-keyed map never drops the bucket filed under it.
     */
    public static final Object globalKey = new Object();

    public static final class Bucket extends ConcurrentHashMap<Target2, ConcurrentMap<Subscriber, Boolean>> {
        private Bucket() {
        }
    }


    public ConcurrentMap<Object, Bucket> buckets = new MapMaker()
            .concurrencyLevel(1).weakKeys().makeMap();

    public final void register(Target2 target, Subscriber subscriber) {
        // Every registration goes into the globalKey bucket, whatever the target.
        final Object subscribeTo = globalKey;

        if (target == null || subscriber == null || subscribeTo == null)
            return;

        // in sake of optimization for get!
        // we first check for existence!
        if (!buckets.containsKey(subscribeTo)) {
            buckets.put(subscribeTo, new Bucket());
        }

        Bucket bucket = buckets.get(subscribeTo);
        if (bucket == null)
            return;


        if (!bucket.containsKey(target)) {
            bucket.put(target, new MapMaker()
                    .concurrencyLevel(1).weakKeys().makeMap());
        }
        ConcurrentMap<Subscriber, Boolean> bin = bucket.get(target);
        if (bin == null)
            return;

        // we try to see if already binned!
        if (!bin.containsKey(subscriber)) {
            // The stored flag is always true, which dispatchTo treats as notify on the calling
            // thread; registering the same subscriber again changes nothing.
            bin.put(subscriber, true);
        }
    }

    public final void dispatch(Object sender, Target2 target, Event event) {
        if (target == null) {
            return;
        }

        if (sender == null) {
            Logger.warn("WARNING: eventSender can not be null.");
            return;
        }

        // The sender's bucket is notified first, then the global one; if sender is globalKey
        // itself, its subscribers are notified twice.
        Bucket _bucket = buckets.get(sender);
        if (_bucket != null) {
            dispatchTo(sender, target, event, false, _bucket);
        }

        _bucket = buckets.get(globalKey);
        if (_bucket != null) {
            dispatchTo(sender, target, event, false, _bucket);
        }
    }

    private void dispatchTo(
            final Object sender,
            final Target2 target,
            final Event event,
            boolean forceToMain,
            Bucket _bucket
    ) {
        ConcurrentMap<Subscriber, Boolean> bin = _bucket.get(target);
        if (MapUtils.isEmpty(bin) == false) {
            final List<Subscriber> backgroundSubscribers = new CopyOnWriteArrayList<Subscriber>();
            final List<Subscriber> mainSubscribers = new CopyOnWriteArrayList<Subscriber>();

            for (Map.Entry<Subscriber, Boolean> entry : bin.entrySet()) {
                Subscriber key = entry.getKey();
                Boolean value = entry.getValue();


                // A false flag with no forcing sends the subscriber to the background list, so
                // {A:true, B:false} notifies A now and B later. Both call sites pass forceToMain
                // as false.
                if (!forceToMain && !value) {
                    backgroundSubscribers.add(key);
                } else {
                    mainSubscribers.add(key);
                }
            }

            // notify main subscribers synchronously,
            // the remaining ones in background
            invokeAll(sender, target, event, mainSubscribers);

            // The task is scheduled even when the background list is empty. Both lists were filled
            // before this point, so subscribers registered afterwards do not join this dispatch.
            TaskScheduler.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    invokeAll(sender, target, event, backgroundSubscribers);
                }
            });
        }
    }

    protected static void invokeAll(
            Object sender,
            Target2 target,
            Event event,
            List<Subscriber> bin
    ) {
        // A null or empty list does nothing, null entries are skipped, and notify results are not
        // used.
        if (!ListUtils.isEmpty(bin)) {
            for (Subscriber subscriber : bin) {
                if (subscriber != null) {
                    subscriber.notify(target, event);
                }
            }
        }
    }

    /**
     * Removes the subscriber from posterID's bucket for the given target. If any level is missing
     * it returns silently, and emptied bins and buckets stay in place.
     */
    public void dispatch(Object posterID, Target2 target, Subscriber subscriber) {
        // if there exists such poster_id key!
        if (buckets.containsKey(posterID)) {
            // bucket exists!
            Bucket bucket = buckets.get(posterID);
            if (bucket != null) {
                // check for target
                if (bucket.containsKey(target)) {
                    ConcurrentMap<Subscriber, Boolean> bin = bucket.get(target);
                    if (bin != null) {
                        // finally remove the subscriber
                        bin.remove(subscriber);
                    }
                }

            }
        }
    }
}

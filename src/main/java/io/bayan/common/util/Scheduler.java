/*
 * Fires onStart and onEnd for timed items as a millisecond clock passes their start and end times,
 * using java.util.Timer. start copies items into one list sorted by start and one sorted by end,
 * skips whatever lies before the offset, then schedules one StartTask and one EndTask. Each task
 * fires every item that shares the next time, advances its index, and reschedules itself while
 * running. stop cancels both tasks; reset also ends items that have started and clears items.
 */
package io.bayan.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class Scheduler {
    public boolean running;

    public EventListener listener;

    public long elapsed;

    /**
     * start copies this only when dirty is true, so set dirty after changing it; reset clears it
     * and sets dirty.
     */
    public List<TimedItem> items = new ArrayList<>();

    List<TimedItem> startItems;
    List<TimedItem> endItems;

    /**
     * Items before startIndex in startItems have started or were skipped, and items before
     * endIndex in endItems have ended or were skipped; both indices are volatile because the timer
     * thread advances them.
     */
    volatile int startIndex;
    volatile int endIndex;

    public boolean dirty;

    /**
     * A single Timer thread runs every task, so a StartTask and an EndTask never run at the same
     * time.
     */
    private Timer timer = new Timer();

    private StartTask startTask;
    private EndTask endTask;

    private long mStartTime;

    public Scheduler() {
    }

    public synchronized final void start(final long skip) {
        if (running || items.isEmpty()) return;
        running = true;
        // Backdating by skip makes the elapsed time begin at skip milliseconds.
        mStartTime = now() - skip;
        // startItems and endItems exist only after a rebuild, so dirty must be true at the first
        // start; the stable sort keeps items with equal times in their order in items.
        if (dirty) {
            dirty = false;

            startItems = new ArrayList<>(items);
            Collections.sort(startItems, new Comparator<TimedItem>() {
                public int compare(final TimedItem lhs, final TimedItem rhs) {
                    return MathUtils.compare(lhs.getStart(), rhs.getStart());
                }
            });
            startIndex = 0;

            endItems = new ArrayList<>(items);
            Collections.sort(endItems, new Comparator<TimedItem>() {
                public int compare(final TimedItem lhs, final TimedItem rhs) {
                    return MathUtils.compare(lhs.getEnd(), rhs.getEnd());
                }
            });
            endIndex = 0;
        }

        advanceIndices(skip);
        scheduleStart();
        scheduleEnd();
    }

    public synchronized final void stop() {
        if (running) {
            elapsed = getElapsed();
            running = false;
            if (startTask != null) startTask.cancel();
            if (endTask != null) endTask.cancel();
        }
    }

    public synchronized final void reset() {
        if (running) {
            stop();
        }
        // Ends every item that has started but not ended: from endIndex on, those whose position
        // in startItems is before startIndex. The startIndex > 0 test comes first, so endItems is
        // not read when nothing has started.
        for (int i = endIndex; startIndex > 0 && i < endItems.size(); i++) {
            final TimedItem item = endItems.get(i);
            if (startItems.indexOf(item) < startIndex) {
                fireEnd(item);
            }
        }
        dirty = true;
        items.clear();
    }

    private static long now() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    private long getElapsed() {
        return now() - mStartTime;
    }

    private void advanceIndices(final long time) {
        final int startSize = startItems.size();
        // Items that end by time join the started prefix and never get onStart; removing at i and
        // then inserting at startIndex leaves later indices in place. E.g. A 0-100, B 50-300 and C
        // 200-250 at time 260 give [A, C, B] with startIndex 2 and endIndex 2, so B starts at
        // once.
        for (int i = startIndex; i < startSize; i++) {
            final TimedItem item = startItems.get(i);
            if (item.getEnd() <= time) {
                startItems.remove(i);
                startItems.add(startIndex++, item);
            }
        }

        final int endSize = endItems.size();
        // This uses < where the start pass uses <=, so an item that ends exactly at time gets
        // onEnd but no onStart.
        while (endIndex < endSize && endItems.get(endIndex).getEnd() < time) {
            endIndex++;
        }
    }

    void scheduleStart() {
        long currentTime = getElapsed();
        if (startIndex < startItems.size()) {
            long delay = Math.max(startItems.get(startIndex).getStart() - currentTime, 0L);
            startTask = new StartTask();
            timer.schedule(startTask, delay);
        }
    }

    void scheduleEnd(
    ) {
        final long currentTime = getElapsed();
        final int endSize = endItems.size();
        if (endIndex < endSize) {
            long delay = Math.max(endItems.get(endIndex).getEnd() - currentTime, 0L);
            endTask = new EndTask();
            timer.schedule(endTask, delay);
        }
    }

    protected final void fireEnd(final TimedItem timedItem) {
        if (listener != null) {
            listener.onEnd(timedItem);
        }
    }

    public interface EventListener {
        void onStart(TimedItem timedItem);
        void onEnd(TimedItem timedItem);
    }

    private final class EndTask extends TimerTask {
        @Override
        public final void run() {
            // Fires every item that shares the earliest pending end; e.g. ends 100, 100, 150 fire
            // two items now and schedule 150.
            final TimedItem firstEnding = endItems.get(endIndex);
            while (true) {
                final TimedItem timedItem = endItems.get(endIndex);
                if (timedItem.getEnd() != firstEnding.getEnd()) {
                    break;
                }

                Scheduler.this.fireEnd(timedItem);
                Scheduler.this.endIndex++;
                if (Scheduler.this.endIndex < Scheduler.this.endItems.size()) {
                    continue;
                }

                break;
            }

            synchronized (Scheduler.this) {
                // The check stops a task that stop cancelled, or that a later start replaced, from
                // starting a second chain; StartTask uses the same check.
                if (Scheduler.this.running && Scheduler.this.endTask == this) {
                    Scheduler.this.scheduleEnd();
                }
            }
        }
    }

    private final class StartTask extends TimerTask {
        @Override
        public void run() {
            final TimedItem firstStarting = startItems.get(startIndex);
            while (true) {
                final TimedItem timedItem = startItems.get(startIndex);
                if (timedItem.getStart() != firstStarting.getStart()) {
                    break;
                }

                if (Scheduler.this.listener != null) {
                    Scheduler.this.listener.onStart(timedItem);
                }

                Scheduler.this.startIndex++;
                if (Scheduler.this.startIndex < Scheduler.this.startItems.size()) {
                    continue;
                }

                break;
            }
            synchronized (Scheduler.this) {
                if (Scheduler.this.running && Scheduler.this.startTask == this) {
                    Scheduler.this.scheduleStart();
                }
            }
        }
    }

    public interface TimedItem {
        /**
         * Start and end are milliseconds on the scheduler's elapsed clock.
         */
        int getStart();
        int getEnd();
    }
}

package beldetia.marvin.sketch.swing;

import java.util.LinkedList;

/**
 * The queue of module class names a ScheduledLoader loads. A unique scheduler holds each name
 * once: put leaves a queued name in place, putHigher moves it to the front.
 */
public class Scheduler {
    private final LinkedList<String> queue = new LinkedList<String>();
    private final boolean unique;

    public Scheduler() {
        this(false);
    }

    public Scheduler(boolean unique) {
        this.unique = unique;
    }

    /** Appends a module; null (an unknown nickname) is ignored. */
    public synchronized void put(String module) {
        if (module != null && !(unique && queue.contains(module))) {
            queue.addLast(module);
        }
    }

    /** Puts a module at the front of the queue. */
    public synchronized void putHigher(String module) {
        if (module != null) {
            if (unique) {
                queue.remove(module);
            }
            queue.addFirst(module);
        }
    }

    /** Takes the next module, null when the queue is empty. */
    synchronized String next() {
        return queue.poll();
    }
}

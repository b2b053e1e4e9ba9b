package beldetia.marvin.sketch.swing;

/**
 * Loads the module classes of its scheduler ahead of use, one after the other, after an initial
 * delay; it ends when the queue is empty or when it is interrupted.
 */
public class ScheduledLoader extends Thread {
    private final int delayMs;
    private Scheduler scheduler;

    public ScheduledLoader() {
        this(0, Thread.NORM_PRIORITY);
    }

    public ScheduledLoader(int delayMs, int priority) {
        super("ScheduledLoader");
        this.delayMs = delayMs;
        setPriority(priority);
        setDaemon(true);
    }

    public void setScheduler(Scheduler s) {
        scheduler = s;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMs);
            String module;
            while (!isInterrupted() && (module = scheduler.next()) != null) {
                try {
                    Class.forName(module);
                } catch (ClassNotFoundException | LinkageError e) {
                    System.err.println("Module not preloaded: " + module + ": " + e);
                }
            }
        } catch (InterruptedException e) {
            // stopped by the panel
        }
    }
}

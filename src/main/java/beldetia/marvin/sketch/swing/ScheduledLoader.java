package beldetia.marvin.sketch.swing;


public class ScheduledLoader extends Thread {
    public ScheduledLoader() {}
    public ScheduledLoader(int delayMs, int priority) {}
    public void setScheduler(Scheduler s) {}
}

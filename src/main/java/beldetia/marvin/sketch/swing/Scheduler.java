package beldetia.marvin.sketch.swing;


public class Scheduler {
    public Scheduler() {}
    public Scheduler(boolean b) {}
    public void put(String module) {}
    public void putHigher(String module) {}
}

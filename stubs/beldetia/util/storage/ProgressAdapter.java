/* Stand-in for outside code that cannot be had here. */
package beldetia.util.storage;


public class ProgressAdapter {
    public ProgressAdapter() {}
    public void progressFinished() {}
}

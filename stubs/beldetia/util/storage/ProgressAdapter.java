// Stand-in for the structure library's progress listener adapter: empty callbacks a listener overrides.
package beldetia.util.storage;


public class ProgressAdapter {
    public ProgressAdapter() {}
    public void progressFinished() {}
}

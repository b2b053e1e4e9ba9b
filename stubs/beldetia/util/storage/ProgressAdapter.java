// Stand-in for the structure library's progress listener adapter: empty callbacks a listener overrides.
package beldetia.util.storage;

import java.util.EventListener;

public class ProgressAdapter implements EventListener {
    public ProgressAdapter() {}
    public void progressFinished() {}
}

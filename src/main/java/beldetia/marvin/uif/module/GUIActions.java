package beldetia.marvin.uif.module;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import javax.swing.AbstractAction;
import javax.swing.Action;

/** A GUI module's actions by ID, made on first request by its factory and shared. */
public class GUIActions {
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Function<String, Action> factory;

    public GUIActions(Function<String, Action> factory) {
        this.factory = factory;
    }

    /** Returns the action of the ID, or null if the module knows no such ID. */
    public synchronized Action getAction(String actionID) {
        return actions.computeIfAbsent(actionID, factory);
    }

    public synchronized Map<String, Action> getActionMap() {
        return new HashMap<String, Action>(actions);
    }

    public static Action action(final Runnable job) {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                job.run();
            }
        };
    }
}

package beldetia.marvin.uif.module;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import javax.swing.AbstractAction;
import javax.swing.Action;

/** A GUI module's actions by ID, made on first request by its factory and shared. */
public class GUIActions implements Serializable {
    /** Serializable, so that the actions and the panel holding them can be written. */
    public interface Job extends Runnable, Serializable { }
    public interface Factory extends Function<String, Action>, Serializable { }

    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Factory factory;

    public GUIActions(Factory factory) {
        this.factory = factory;
    }

    /** Returns the action of the ID, or null if the module knows no such ID. */
    public synchronized Action getAction(String actionID) {
        return actions.computeIfAbsent(actionID, factory);
    }

    public synchronized Map<String, Action> getActionMap() {
        return new HashMap<String, Action>(actions);
    }

    public static Action action(final Job job) {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                job.run();
            }
        };
    }
}

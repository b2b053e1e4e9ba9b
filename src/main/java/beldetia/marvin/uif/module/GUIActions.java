package beldetia.marvin.uif.module;

import javax.swing.Action;

public class GUIActions {
    public Action getAction(String actionID) { return null; }
}

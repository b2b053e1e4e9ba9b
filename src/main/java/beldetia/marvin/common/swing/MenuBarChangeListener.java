/*
 * Callback receiving the menu bar that was set or changed.
 */
package beldetia.marvin.common.swing;

import javax.swing.JMenuBar;

public interface MenuBarChangeListener {
    void menuBarChanged(JMenuBar mb);
}

/*
 * Shows a preferences dialog over a parent component, given two container interfaces that declare
 * no members.
 */
package beldetia.marvin.common.swing.spi;

import java.awt.Component;

public interface PreferencesDialogProvider {
    void show(Component parent, ServiceContainer sc, CheckerContainer cc);
    public interface CheckerContainer {
    }
    public interface ServiceContainer {
    }
}

/*
 * Adapts a GUIModule for the configuration view: the list of names, the current selection and
 * selection changes all pass straight to the module, whose loading may throw IOException.
 */
package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.module.GUIModule;
import java.io.IOException;

/** The configurations a GUI module offers; selecting one loads it. */
public class ConfigurationModel {
    private final GUIModule module;

    public ConfigurationModel(GUIModule m, Object o) {
        module = m;
    }

    public String[] getNames() {
        return module.getConfigurationNames();
    }

    public String getSelected() {
        return module.getConfigurationName();
    }

    public void setSelected(String name) throws IOException {
        module.selectConfiguration(name);
    }
}

package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.module.GUIModule;
import java.io.IOException;

/** The configurations a GUI module offers, and the one chosen, applied by apply(). */
public class ConfigurationModel {
    private final GUIModule module;
    private String selected;

    public ConfigurationModel(GUIModule m, Object o) {
        module = m;
        selected = m.getConfigurationName();
    }

    public String[] getNames() {
        return module.getConfigurationNames();
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String name) {
        selected = name;
    }

    public void apply() throws IOException {
        if (selected != null && !selected.equals(module.getConfigurationName())) {
            module.selectConfiguration(selected);
        }
    }
}

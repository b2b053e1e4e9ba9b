package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.module.GUIModule;

public class ConfigurationModel {
    public ConfigurationModel(GUIModule m, Object o) {}
}

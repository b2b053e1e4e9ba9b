package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import java.awt.Component;

public class StartupConfigurationView {
    public StartupConfigurationView(ConfigurationModel m) {}
    public Component getComponent() { return null; }
    public boolean isNeverAgain() { return false; }
}

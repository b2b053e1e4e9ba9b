package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.marvin.sketch.swing.SketchPanel;

public class CheckerStatusbarComponent {
    public static CheckerStatusbarComponent getInstance(SketchPanel p) { return null; }
    public void forceCheckerConfigReload() {}
}

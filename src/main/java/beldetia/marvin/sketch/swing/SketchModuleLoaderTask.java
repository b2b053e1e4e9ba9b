package beldetia.marvin.sketch.swing;

import java.util.Collection;

public class SketchModuleLoaderTask {
    public static String getModuleByNickname(String nick) { return null; }
    public static Collection<String> getDefaultModulesLoadedBackground() { return null; }
}

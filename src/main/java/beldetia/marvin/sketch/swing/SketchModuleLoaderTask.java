package beldetia.marvin.sketch.swing;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The sketcher's modules loaded by name, under the nicknames the "preload" and "bgloadPriority"
 * parameters use.
 */
public class SketchModuleLoaderTask {
    private static final String[] MODULES = {
        "periodicSystem", "sketch.swing.PeriodicSystemDialogFactoryImpl",
        "textBox", "sketch.swing.MTextBoxEditor",
        "format", "sketch.swing.FormatDialog",
        "formatMolecule", "sketch.swing.FormatMoleculeDialog",
        "print", "common.swing.Print",
        "dnd", "sketch.swing.SketchDnD",
        "abbrevGroups", "sketch.swing.AbbrevGroupsDialogFactoryImpl",
        "generics", "sketch.swing.GenericsDialogFactoryImpl",
        "rlogic", "sketch.swing.RlogicDialog",
        "documentSettings", "sketch.swing.DocumentSettings",
        "goToPage", "common.swing.IntegerDialog",
        "fit", "common.swing.Fit",
        "attachData", "sketch.swing.modules.attachdatadialog.AttachDataDialogFactoryImpl",
        "guiConfiguration", "sketch.swing.GUIConfigurationDialog",
        "space", "space.gui.MSpaceFrameViewer",
    };
    private static final Map<String, String> BY_NICKNAME = new HashMap<String, String>();
    static {
        for (int i = 0; i < MODULES.length; i += 2) {
            BY_NICKNAME.put(MODULES[i], "beldetia.marvin." + MODULES[i + 1]);
        }
    }

    /** The class name of the module, null for an unknown nickname. */
    public static String getModuleByNickname(String nick) {
        return BY_NICKNAME.get(nick.trim());
    }

    /** The modules a started applet loads in the background, in this order. */
    public static Collection<String> getDefaultModulesLoadedBackground() {
        return Arrays.asList(getModuleByNickname("dnd"), getModuleByNickname("textBox"),
                getModuleByNickname("periodicSystem"), getModuleByNickname("format"), getModuleByNickname("print"));
    }
}

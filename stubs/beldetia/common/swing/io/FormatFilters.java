/* Stand-in for the file dialog library's table of structure file formats (outside code). */
package beldetia.common.swing.io;

import java.io.File;
import java.util.Arrays;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FormatFilters {
    /** Format name, description, file extensions. */
    private static final String[][] FORMATS = {
        {"mol", "MDL Molfile", "mol", "mdl"},
        {"sdf", "MDL SD file", "sdf", "sd"},
        {"smiles", "SMILES", "smi", "smiles"},
    };

    private FormatFilters() {
    }

    /** A chooser with a filter for each format; the filter of fmt is selected. */
    public static JFileChooser createChooser(File dir, String fmt, String title) {
        JFileChooser c = new JFileChooser(dir);
        c.setDialogTitle(title);
        for (String[] f : FORMATS) {
            FileFilter filter = new FileNameExtensionFilter(
                    f[1] + " (*." + f[2] + ")", Arrays.copyOfRange(f, 2, f.length));
            c.addChoosableFileFilter(filter);
            if (f[0].equals(fmt)) {
                c.setFileFilter(filter);
            }
        }
        if (fmt == null) {
            c.setFileFilter(c.getAcceptAllFileFilter());
        }
        return c;
    }

    /** The format of the chooser's selected filter, null for all files. */
    public static String formatOf(JFileChooser c) {
        for (String[] f : FORMATS) {
            if (c.getFileFilter().getDescription().startsWith(f[1] + " ")) {
                return f[0];
            }
        }
        return null;
    }

    /** The format that the file's extension names, or null. */
    public static String formatOf(File file) {
        String name = file.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        for (String[] f : FORMATS) {
            if (name.indexOf('.') >= 0 && Arrays.asList(f).subList(2, f.length).contains(ext)) {
                return f[0];
            }
        }
        return null;
    }

    public static String extensionOf(String fmt) {
        for (String[] f : FORMATS) {
            if (f[0].equals(fmt)) {
                return f[2];
            }
        }
        return fmt;
    }
}

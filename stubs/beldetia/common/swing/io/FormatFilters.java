/* Stand-in for the file dialog library's table of structure file formats (outside code). */
package beldetia.common.swing.io;

import java.io.File;
import java.util.Arrays;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FormatFilters {
    /** Format name, then its file extensions. */
    private static final String[][] FORMATS = {{"mol", "mol", "mdl"}, {"sdf", "sdf", "sd"}, {"smiles", "smi", "smiles"}};

    private FormatFilters() {
    }

    /** A chooser with a filter for each format; the filter of fmt is selected. */
    public static JFileChooser createChooser(File dir, String fmt, String title) {
        JFileChooser c = new JFileChooser(dir);
        c.setDialogTitle(title);
        for (String[] f : FORMATS) {
            FileFilter filter = new FileNameExtensionFilter(f[0] + " (*." + f[1] + ")", Arrays.copyOfRange(f, 1, f.length));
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

    /** The format of the chooser's filter, null for all files. */
    public static String formatOf(JFileChooser c) {
        FileFilter f = c.getFileFilter();
        return f instanceof FileNameExtensionFilter ? format(((FileNameExtensionFilter) f).getExtensions()[0]) : null;
    }

    /** The format that the file's extension names, or null. */
    public static String formatOf(File file) {
        String name = file.getName().toLowerCase();
        return name.indexOf('.') < 0 ? null : format(name.substring(name.lastIndexOf('.') + 1));
    }

    private static String format(String ext) {
        for (String[] f : FORMATS) {
            if (Arrays.asList(f).subList(1, f.length).contains(ext)) {
                return f[0];
            }
        }
        return null;
    }

    public static String extensionOf(String fmt) {
        for (String[] f : FORMATS) {
            if (f[0].equals(fmt)) {
                return f[1];
            }
        }
        return fmt;
    }
}

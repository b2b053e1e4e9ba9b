/* Stand-in for the file input library's loader behind the open and append dialogs (outside code). */
package beldetia.common.swing.io.input;

import beldetia.common.swing.io.FormatFilters;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.common.swing.io.input.ui.OpenFileChooserFactory;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFileChooser;

public class FileLoader {
    private final OpenFileChooserFactory factory;
    private final OpenInputHandler handler;
    private final SketchPanel panel;
    private boolean canceled;
    private String format;

    public FileLoader(OpenFileChooserFactory f, OpenInputHandler h, SketchPanel p) {
        factory = f;
        handler = h;
        panel = p;
    }

    public void openFile(File dir, Component parent) throws IOException {
        JFileChooser c = factory.createFileChooser(dir);
        canceled = c.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION;
        if (!canceled) {
            format = FormatFilters.formatOf(c);
            openFile(panel, c.getSelectedFile(), handler, panel, format);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getFormat() {
        return format;
    }

    /** Reads every structure of file (format null: by its extension) and hands them to h. */
    public static void openFile(SketchPanel parent, File file, OpenInputHandler h, SketchPanel target, String format)
            throws IOException {
        if (!file.isFile()) {
            parent.removeRecentFile(file);
            throw new FileNotFoundException(file.getPath());
        }
        List<Molecule> mols = new ArrayList<Molecule>();
        MolImporter mi = new MolImporter(file, format);
        try {
            for (Molecule m = mi.read(); m != null; m = mi.read()) {
                mols.add(m);
            }
        } finally {
            mi.close();
        }
        if (mols.isEmpty()) {
            throw new IOException("No structure in " + file);
        }
        h.handle(target, file, mols);
        parent.addRecentFileToUserSettings(file);
    }
}

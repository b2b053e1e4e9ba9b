/* Stand-in for the file output library's save dialog and writer (outside code). */
package beldetia.common.swing.io.output;

import beldetia.common.swing.io.FormatFilters;
import beldetia.formats.MolExporter;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import javax.swing.JFileChooser;

public class FileSaver {
    private final boolean saveAs;
    private String format;
    private boolean advanced;

    public FileSaver() {
        this(false);
    }

    public FileSaver(boolean saveAs) {
        this.saveAs = saveAs;
    }

    public void setFormat(String fmt) {
        format = fmt;
    }

    /**
     * Writes m to f; asks for the file first for Save As, or when f is null or a directory.
     * The file's extension chooses the format, else the format set. Null when cancelled.
     */
    public File preformSave(Molecule m, File f, Map<Integer, Molecule> molMap, Frame parent,
            MPropertyContainer guiProps, boolean advanced) throws IOException {
        this.advanced = advanced;
        if (saveAs || f == null || f.isDirectory()) {
            JFileChooser c = FormatFilters.createChooser(f, format, "Save");
            if (c.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            f = c.getSelectedFile();
            String chosen = FormatFilters.formatOf(c);
            if (chosen != null && FormatFilters.formatOf(f) == null) {
                f = new File(f.getPath() + "." + FormatFilters.extensionOf(chosen));
            }
            format = chosen != null ? chosen : format;
        }
        String fmt = FormatFilters.formatOf(f);
        format = fmt != null ? fmt : format != null ? format : "mol";
        try (OutputStream out = new FileOutputStream(f)) {
            MolExporter exporter = new MolExporter(out, format);
            exporter.write(m);
            exporter.close();
        }
        return f;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public String getFormat() {
        return format;
    }
}

/*
 * Tries the source first as the single-line path of an existing file, then as a URL, and otherwise
 * parses it as one structure's text. Either the molecules or the caught exception ends up in a
 * field, and the panel's callback reads them back through the getters.
 */
package beldetia.marvin.util;

import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

/**
 * Loads a file name, a URL or a structure's text (molfile or SMILES) on its own thread, then calls
 * the panel's molLoaderFinished on the event dispatch thread.
 */
public class MolLoader implements Runnable {
    private final MolPanel panel;
    private final String source;
    private final String opts;
    private final long id;
    private Molecule[] mols;
    private Exception error;

    public MolLoader(MolPanel panel, String source, String opts, long id) {
        this.panel = panel;
        this.source = source;
        this.opts = opts;
        this.id = id;
    }

    public void run() {
        try {
            mols = load();
        } catch (Exception e) {
            error = e;
        }
        // Runs on success and on failure alike, so the panel always hears back.
        SwingUtilities.invokeLater(() -> panel.molLoaderFinished(this));
    }

    private Molecule[] load() throws IOException {
        File f = new File(source);
        // Text that holds a line break is never taken as a file name.
        if (source.indexOf('\n') < 0 && f.isFile()) {
            return readAll(new MolImporter(f, opts));
        }
        if (source.matches("[a-zA-Z]+:/.*")) {
            URL url = new URL(source);
            // The path "/a.sdf" gives "sdf", which is used as the format when opts is null; a path
            // without a dot gives the whole path.
            String ext = url.getPath().substring(url.getPath().lastIndexOf('.') + 1);
            return readAll(new MolImporter(url.openStream(), opts != null ? opts : ext));
        }
        Molecule m = opts != null ? MolImporter.importMol(source, opts) : MolImporter.importMol(source);
        return new Molecule[] {m};
    }

    private static Molecule[] readAll(MolImporter mi) throws IOException {
        List<Molecule> list = new ArrayList<Molecule>();
        try {
            // Reads until read() returns null; the finally block closes the importer even when a
            // read fails.
            for (Molecule m = mi.read(); m != null; m = mi.read()) {
                list.add(m);
            }
        } finally {
            mi.close();
        }
        return list.toArray(new Molecule[list.size()]);
    }

    public long getId() {
        return id;
    }

    public Molecule[] getMols() {
        return mols;
    }

    public Exception getError() {
        return error;
    }

    public void clear() {
        mols = null;
    }
}

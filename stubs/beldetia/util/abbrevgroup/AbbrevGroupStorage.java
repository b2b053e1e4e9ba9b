// Stand-in for the structure library's abbreviated group storage: reads "name SMILES" lists (first atom attaches).
package beldetia.util.abbrevgroup;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.util.storage.ProgressAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.event.EventListenerList;

public class AbbrevGroupStorage implements Serializable {
    private final List<String> files = new ArrayList<String>();
    /** Written with the serializable listeners only; SketchPanel.readObject adds its listener again. */
    private final EventListenerList listeners = new EventListenerList();
    /** Guards groups and the loaded flag; callers lock the storage itself, so this must be another object. */
    private final Object lock = new Object[0];
    private final Map<String, Molecule> groups = new TreeMap<String, Molecule>();
    private boolean loaded;
    private boolean userAbbreviationsAllowed = true;
    private transient Thread preloader;
    private transient volatile boolean preloadStarted;

    public AbbrevGroupStorage(String file) {
        files.add(file);
    }

    public void addCustomFile(String file) {
        files.add(file);
    }

    public void setUserAbbreviationsAllowed(boolean b) {
        userAbbreviationsAllowed = b;
    }

    public boolean isPreloadingStarted() {
        return preloadStarted;
    }

    public void joinPreload() throws InterruptedException {
        if (preloader != null) {
            preloader.join();
        }
    }

    public void addProgressListener(ProgressAdapter l) {
        listeners.add(ProgressAdapter.class, l);
    }

    public void prepareLoading() {
        preloader = new Thread("abbrevgroup preloader") {
            @Override
            public void run() {
                load();
                for (ProgressAdapter l : listeners.getListeners(ProgressAdapter.class)) {
                    l.progressFinished();
                }
            }
        };
        preloader.setDaemon(true);
        preloader.setPriority(Thread.MIN_PRIORITY);
    }

    public void startPreload() {
        preloadStarted = true;
        preloader.start();
    }

    public Collection<String> getAbbreviationNames() {
        load();
        synchronized (lock) {
            return new ArrayList<String>(groups.keySet());
        }
    }

    /** A copy of the named group (contracted), or null if there is none. */
    public Molecule getAbbrevGroup(String name) {
        load();
        synchronized (lock) {
            Molecule m = groups.get(name);
            return m == null ? null : m.cloneMolecule();
        }
    }

    public void remove(String name) {
        synchronized (lock) {
            groups.remove(name);
        }
    }

    /** Adds a user abbreviation: named by its first superatom group, else by the molecule's name. */
    public void addMolecule(Molecule m) {
        if (!userAbbreviationsAllowed) {
            return;
        }
        String name = m.getName();
        for (int i = 0; i < m.getSgroupCount(); i++) {
            if (m.getSgroup(i).getType() == Sgroup.ST_SUPERATOM) {
                name = m.getSgroup(i).getSubscript();
                break;
            }
        }
        if (name != null && !name.isEmpty()) {
            synchronized (lock) {
                groups.put(name, m.cloneMolecule());
            }
        }
    }

    /** Written under the lock, so that a preload running meanwhile does not change the groups. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        synchronized (lock) {
            out.defaultWriteObject();
        }
    }

    private void load() {
        synchronized (lock) {
            if (loaded) {
                return;
            }
            loaded = true;
            for (String f : files) {
                try {
                    read(f);
                } catch (IOException ex) {
                    System.err.println("Cannot read abbreviated groups from " + f + ": " + ex);
                }
            }
        }
    }

    private void read(String file) throws IOException {
        InputStream in = AbbrevGroupStorage.class.getResourceAsStream(file);
        if (in == null) {
            in = new File(file).exists() ? new FileInputStream(file) : new URL(file).openStream();
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                if (t.length >= 2 && !t[0].startsWith("#")) {
                    Molecule m = createGroup(t[0], t[1]);
                    if (m != null) {
                        groups.put(t[0], m);
                    }
                }
            }
        } finally {
            r.close();
        }
    }

    /** The SMILES laid out in 2D as one contracted superatom group; its first atom is the attachment atom. */
    private static Molecule createGroup(String name, String smiles) {
        Molecule m;
        try {
            m = MolImporter.importMol(smiles, "smiles");
        } catch (Exception ex) {
            System.err.println("Bad abbreviated group " + name + ": " + ex);
            return null;
        }
        Cleaner.clean(m, 2, null);
        Sgroup sg = new Sgroup(m, Sgroup.ST_SUPERATOM);
        for (MolAtom a : m.getAtomArray()) {
            sg.add(a);
        }
        sg.setSubscript(name);
        m.addSgroup(sg);
        m.contractSgroups();
        return m;
    }
}

// Stand-in for the structure model library: a document holding a main molecule, graphical objects and settings.
package beldetia.struc;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MDocument implements Serializable {
    /** Colour mode of a set whose colour is reset (no colour). */
    public static final int COLOR_RESET = 2;
    /** Colour mode of a set with an RGB colour of its own. */
    public static final int COLOR_RGB = 1;

    private Molecule main;
    final List<MObject> objects = new ArrayList<MObject>();
    private PageSettings pageSettings = new PageSettings();
    private final MPropertyContainer properties = new MPropertyContainer();
    /** Colour sets by set number: {mode, rgb}. */
    private final TreeMap<Integer, int[]> atomSets = new TreeMap<Integer, int[]>();
    private final TreeMap<Integer, int[]> bondSets = new TreeMap<Integer, int[]>();

    public MDocument(Molecule m) {
        setMainMoleculeGraph(m);
    }

    public Molecule getMainMolecule() { return main; }
    public MoleculeGraph getMainMoleculeGraph() { return main; }

    public void setMainMoleculeGraph(MoleculeGraph g) {
        main = (Molecule) g;
        if (main != null) {
            main.setDocument(this);
        }
    }

    public String getInputFormat() { return (main != null) ? main.getInputFormat() : null; }
    public int getObjectCount() { return objects.size(); }
    public MObject getObject(int i) { return objects.get(i); }
    public void addObject(MObject o) { objects.add(o); }
    public void removeObject(MObject o) { objects.remove(o); }
    public PageSettings getPageSettings() { return pageSettings; }
    public MPropertyContainer properties() { return properties; }
    public boolean isSimpleMolecule() { return objects.isEmpty(); }

    /** Centre of the bounding box of the main molecule's atoms and the objects' points. */
    public DPoint3 calcCenter() {
        MoleculeGraph g = new MoleculeGraph();
        if (main != null) {
            g.atoms.addAll(main.atoms);
        }
        for (MObject o : objects) {
            for (DPoint3 p : o.getPoints()) {
                g.atoms.add(new MolAtom(0, p.x, p.y, p.z));
            }
        }
        return g.calcCenter();
    }

    public void transform(CTransform3D t) {
        if (main != null) {
            main.transform(t);
        }
        for (MObject o : objects) {
            o.transform(t);
        }
    }

    public void setAtomSetColorMode(int set, int mode) { colorSet(atomSets, set)[0] = mode; }
    public void setBondSetColorMode(int set, int mode) { colorSet(bondSets, set)[0] = mode; }
    /** 0 (default colour), COLOR_RGB or COLOR_RESET. */
    public int getAtomSetColorMode(int set) { return atomSets.containsKey(set) ? atomSets.get(set)[0] : 0; }
    public int getBondSetColorMode(int set) { return bondSets.containsKey(set) ? bondSets.get(set)[0] : 0; }
    /** The set's own colour; null when it has none. */
    public Color getAtomSetColor(int set) { return color(atomSets.get(set)); }
    public Color getBondSetColor(int set) { return color(bondSets.get(set)); }

    private static Color color(int[] c) {
        return (c != null && c[0] == COLOR_RGB) ? new Color(c[1], true) : null;
    }

    public void setAtomSetRGB(int set, int rgb) { atomSets.put(set, new int[] {COLOR_RGB, rgb}); }
    public void setBondSetRGB(int set, int rgb) { bondSets.put(set, new int[] {COLOR_RGB, rgb}); }

    /** One more than the highest atom or bond set number that has a colour setting. */
    public int getSetCount() {
        int n = atomSets.isEmpty() ? 0 : atomSets.lastKey() + 1;
        return bondSets.isEmpty() ? n : Math.max(n, bondSets.lastKey() + 1);
    }

    private static int[] colorSet(Map<Integer, int[]> sets, int set) {
        return sets.computeIfAbsent(set, k -> new int[2]);
    }

    /** Makes this document's colour sets a copy of other's. */
    public void cloneSets(MDocument other) {
        atomSets.clear();
        bondSets.clear();
        other.atomSets.forEach((k, v) -> atomSets.put(k, v.clone()));
        other.bondSets.forEach((k, v) -> bondSets.put(k, v.clone()));
    }

    /** A deep copy: main molecule, objects, page settings, properties and colour sets. */
    public MDocument cloneDocument() {
        MDocument d = new MDocument(main != null ? main.cloneMolecule() : null);
        for (MObject o : objects) {
            d.objects.add(o.cloneObject());
        }
        d.pageSettings = pageSettings.copy();
        d.properties.values.putAll(properties.values);
        d.cloneSets(this);
        return d;
    }

    public MoleculeGraph cloneMainMolecule() {
        return cloneDocument().getMainMolecule();
    }
}

// Stand-in for the structure model library: a molecule (graph plus name, properties, S-groups, document).
package beldetia.struc;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.formats.CDKConverter;
import beldetia.struc.sgroup.SgroupAtom;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Molecule extends MoleculeGraph {
    private String name = "";
    private int dim = 2;
    private String inputFormat;
    private boolean absStereo;
    /** Kept for the valence checker, which this stand-in does not run. */
    private boolean valenceCheckEnabled;
    private ValenceCheckOptions valenceCheckOptions;
    private boolean guiContracted;
    private MDocument document;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    final List<Sgroup> sgroups = new ArrayList<Sgroup>();

    public Molecule() {
    }

    public String getName() { return name; }
    public void setName(String s) { name = s; }
    public int getDim() { return dim; }
    public void setDim(int d) { dim = d; }
    public String getInputFormat() { return inputFormat; }
    public void setInputFormat(String fmt) { inputFormat = fmt; }
    public boolean isAbsStereo() { return absStereo; }
    public void setAbsStereo(boolean b) { absStereo = b; }
    public void setValenceCheckEnabled(boolean b) { valenceCheckEnabled = b; }
    public void setValenceCheckOptions(ValenceCheckOptions o) { valenceCheckOptions = o; }
    public void setGUIContracted(boolean b) { guiContracted = b; }
    public MDocument getDocument() { return document; }
    public void setDocument(MDocument d) { document = d; }

    public int getPropertyCount() { return properties.size(); }
    public String getPropertyKey(int i) { return new ArrayList<String>(properties.keySet()).get(i); }
    public Object getProperty(String key) { return properties.get(key); }

    /** A null value clears the property: its key stays, with no value. */
    public void setProperty(String key, Object value) { properties.put(key, value); }

    public int getSgroupCount() { return sgroups.size(); }
    public Sgroup getSgroup(int i) { return sgroups.get(i); }
    public int indexOf(Sgroup sg) { return sgroups.indexOf(sg); }

    public void addSgroup(Sgroup sg) {
        sg.parent = this;
        sgroups.add(sg);
    }

    public void removeSgroup(Sgroup sg) {
        sg.setExpanded(true);
        sgroups.remove(sg);
    }

    public Sgroup findSgroupOf(MolAtom a) {
        for (Sgroup sg : sgroups) {
            if (sg.getAtoms().contains(a) || sg.label == a) {
                return sg;
            }
        }
        return null;
    }

    /** Removing a contracted group's label removes the group; any atom leaves the groups holding it. */
    @Override
    public void removeAtom(MolAtom a) {
        super.removeAtom(a);
        for (Sgroup sg : sgroups.toArray(new Sgroup[0])) {
            sg.getAtoms().remove(a);
            if (a instanceof SgroupAtom && sg.label == a) {
                sgroups.remove(sg);
            }
        }
    }

    public void expandSgroups() {
        for (Sgroup sg : sgroups.toArray(new Sgroup[0])) {
            sg.setExpanded(true);
        }
    }

    public void contractSgroups() {
        for (Sgroup sg : sgroups.toArray(new Sgroup[0])) {
            sg.setExpanded(false);
        }
    }

    /** Moves the molecule so that its centre is at p. */
    public void setLocation(DPoint3 p) {
        moveTo(p);
    }

    public boolean isBond() {
        return atoms.size() == 2 && bonds.size() == 1;
    }

    /** True when every atom belongs to one single S-group. */
    public boolean isSgroup() {
        if (sgroups.size() != 1 || atoms.isEmpty()) {
            return false;
        }
        for (MolAtom a : atoms) {
            if (findSgroupOf(a) == null) {
                return false;
            }
        }
        return true;
    }

    /** Deep copy of atoms, bonds, S-groups, name, properties and dimension, without document. */
    public Molecule cloneMolecule() {
        Molecule m = new Molecule();
        copyInto(m);
        return m;
    }

    void copyInto(Molecule m) {
        m.name = name;
        m.dim = dim;
        m.inputFormat = inputFormat;
        m.absStereo = absStereo;
        m.properties.putAll(properties);
        Map<Object, Object> map = new IdentityHashMap<Object, Object>();
        for (Sgroup sg : sgroups) {
            sg.copyStart(m, map);
        }
        for (MolAtom a : atoms) {
            m.add(Sgroup.mapAtom(map, a));
        }
        for (MolBond b : bonds) {
            MolBond nb = b.cloneBond(Sgroup.mapAtom(map, b.getAtom1()), Sgroup.mapAtom(map, b.getAtom2()));
            map.put(b, nb);
            m.add(nb);
        }
        for (Sgroup sg : sgroups) {
            sg.copyEnd(map);
        }
    }

    /** A clone held by a clone of this molecule's document (or by a new document). */
    public Molecule cloneMoleculeWithDocument() {
        if (document != null) {
            return document.cloneDocument().getMainMolecule();
        }
        Molecule m = cloneMolecule();
        new MDocument(m);
        return m;
    }

    /** Adds m's atoms, bonds and S-groups (or those of a clone of m) to this molecule; m is left empty. */
    public void fuse(Molecule m, boolean clone) {
        Molecule src = clone ? m.cloneMolecule() : m;
        for (MolAtom a : src.getAtomArray()) {
            add(a);
        }
        for (MolBond b : src.getBondArray()) {
            bonds.add(b);
            b.parent = this;
        }
        for (Sgroup sg : src.sgroups) {
            addSgroup(sg);
        }
        src.atoms.clear();
        src.bonds.clear();
        src.sgroups.clear();
    }

    /** Hill order: C, H, then the other elements alphabetically (all alphabetically without carbon). */
    public String getFormula() {
        Molecule m = this;
        for (Sgroup sg : sgroups) {
            if (!sg.isExpanded()) {
                m = cloneMolecule();
                m.expandSgroups();
                break;
            }
        }
        Map<String, Integer> n = new TreeMap<String, Integer>();
        for (MolAtom a : m.atoms) {
            if (a.getAtno() > 0 && !a.isQuery()) {
                n.merge(a.getSymbol(), 1, Integer::sum);
                n.merge("H", a.getImplicitHcount(), Integer::sum);
            }
        }
        n.remove("H", 0);
        StringBuilder s = new StringBuilder();
        for (String e : n.containsKey("C") ? new String[] {"C", "H"} : new String[0]) {
            Integer k = n.remove(e);
            s.append((k == null) ? "" : (k == 1) ? e : e + k);
        }
        n.forEach((e, k) -> s.append((k == 1) ? e : e + k));
        return s.toString();
    }

    /**
     * Parity of atom i from the wedges that start at it: 1 (odd) when its ligands in index order (implicit H last)
     * turn clockwise seen with the last one pointing away, 2 (even) when anticlockwise, 0 without stereo.
     */
    public int getParity(int i) {
        MolAtom c = atoms.get(i);
        boolean wedge = false;
        TreeMap<Integer, DPoint3> byIndex = new TreeMap<Integer, DPoint3>();
        for (MolBond b : c.bonds) {
            int st = (b.getAtom1() == c) ? b.getFlags() & 3 : 0;
            wedge |= st != 0;
            DPoint3 p = b.getOtherAtom(c).getLocation();
            p.subtract(c.getLocation());
            p.z = (st == MolBond.STEREO1_UP) ? 1 : (st == MolBond.STEREO1_DOWN) ? -1 : p.z;
            byIndex.put(indexOf(b.getOtherAtom(c)), p);
        }
        List<DPoint3> v = new ArrayList<DPoint3>(byIndex.values());
        if (!wedge || v.size() < 3 || v.size() > 4) {
            return 0;
        }
        if (v.size() == 3) {
            DPoint3 h = new DPoint3();
            for (DPoint3 p : v) {
                h.subtract(p);
            }
            v.add(h);
        }
        DPoint3 a = v.get(0), b = v.get(1), d = v.get(2), e = v.get(3);
        a.subtract(e);
        b.subtract(e);
        d.subtract(e);
        double det = a.x * (b.y * d.z - b.z * d.y) - a.y * (b.x * d.z - b.z * d.x) + a.z * (b.x * d.y - b.y * d.x);
        return (Math.abs(det) < 1e-6) ? 0 : (det > 0) ? 2 : 1;
    }

    public void aromatize(int method) {
        CDKConverter.aromatize(this);
    }

    public void dearomatize() {
        CDKConverter.dearomatize(this);
    }

    public void addExplicitHydrogens() {
        CDKConverter.addExplicitHydrogens(this);
    }

    /** Removes the H atoms bonded to a non-H atom. */
    public void removeExplicitHydrogens() {
        CDKConverter.removeExplicitHydrogens(this);
    }
}

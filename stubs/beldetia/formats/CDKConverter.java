/* Stand-in for outside chemistry code: converts beldetia.struc molecules to and from CDK 2.12 atom containers; aromaticity and hydrogens by CDK. */
package beldetia.formats;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.sgroup.SgroupKey;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.Bond;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.stereo.StereoElementFactory;

public final class CDKConverter {
    /** The S-group types that are mapped, and CDK's type for each at the same index. */
    private static final List<Integer> SGROUP_TYPES = Arrays.asList(Sgroup.ST_GENERIC, Sgroup.ST_SRU,
            Sgroup.ST_SUPERATOM, Sgroup.ST_DATA);
    private static final List<SgroupType> CDK_SGROUP_TYPES = Arrays.asList(SgroupType.CtabGeneric,
            SgroupType.CtabStructureRepeatUnit, SgroupType.CtabAbbreviation, SgroupType.CtabData);

    private CDKConverter() {
    }

    /**
     * Atoms and bonds keep their indices. Aromatic bonds get an unset order and the aromatic flag.
     */
    public static IAtomContainer toCDK(Molecule m) {
        IAtomContainer ac = new AtomContainer();
        boolean d3 = m.getDim() == 3;
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            IAtom ca = a.getAtno() < 1 || a.getAtno() > 118 || a.isQuery()
                    ? new PseudoAtom(a.getSymbol()) : new Atom(a.getAtno());
            ca.setImplicitHydrogenCount(a.getImplicitHcount());
            ca.setFormalCharge(a.getCharge());
            if (a.getAtomMap() > 0) {
                ca.setMapIdx(a.getAtomMap());
            }
            if (d3) {
                ca.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
            } else {
                ca.setPoint2d(new Point2d(a.getX(), a.getY()));
            }
            ac.addAtom(ca);
            for (int r = 0; r < a.getRadical(); r++) {
                ac.addSingleElectron(i);
            }
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            IAtom a1 = ac.getAtom(m.indexOf(b.getAtom1()));
            IAtom a2 = ac.getAtom(m.indexOf(b.getAtom2()));
            IBond cb;
            if (b.getType() == MolBond.AROMATIC) {
                cb = new Bond(a1, a2, IBond.Order.UNSET);
                cb.setIsAromatic(true);
                a1.setIsAromatic(true);
                a2.setIsAromatic(true);
            } else {
                cb = new Bond(a1, a2, b.getType() == 3 ? IBond.Order.TRIPLE
                        : b.getType() == 2 ? IBond.Order.DOUBLE : IBond.Order.SINGLE);
            }
            int stereo = b.getFlags() & 3;
            if (stereo == MolBond.STEREO1_UP) {
                cb.setStereo(IBond.Stereo.UP);
            } else if (stereo == MolBond.STEREO1_DOWN) {
                cb.setStereo(IBond.Stereo.DOWN);
            }
            ac.addBond(cb);
        }
        if (m.getName() != null) {
            ac.setTitle(m.getName());
        }
        for (int i = 0; i < m.getPropertyCount(); i++) {
            String key = m.getPropertyKey(i);
            ac.setProperty(key, String.valueOf(m.getProperty(key)));
        }
        return ac;
    }

    /**
     * The container that m is written as: contracted groups with their atoms, the S-groups in CDK's form and the
     * stereo of the wedges, absolute with the chiral flag. A selection keeps the groups of the structure it is of.
     */
    public static IAtomContainer toCDKForExport(Molecule m) {
        MoleculeGraph g = m.isEmpty() ? m : m.getAtom(0).getParent();
        Molecule src = g instanceof Molecule ? (Molecule) g : m;
        Molecule c = src.cloneMolecule();
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < src.getAtomCount(); i++) {
            if (m.indexOf(src.getAtom(i)) < 0) {
                out.add(c.getAtom(i));
            }
        }
        for (int i = 0; i < src.getBondCount(); i++) {
            if (!m.contains(src.getBond(i))) {
                out.add(c.getBond(i));
            }
        }
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof SgroupAtom) {
                out.addAll(((SgroupAtom) out.get(i)).getSgroup().getAtoms());
            }
        }
        List<Sgroup> contracted = new ArrayList<Sgroup>();
        List<Sgroup> held = new ArrayList<Sgroup>();
        for (int i = 0; i < c.getSgroupCount(); i++) {
            Sgroup sg = c.getSgroup(i);
            if (!sg.isExpanded()) {
                contracted.add(sg);
            }
            if (!sg.getAtoms().isEmpty()) {
                held.add(sg);
            }
        }
        c.expandSgroups();
        for (Object o : out) {
            if (o instanceof MolBond) {
                c.removeBond((MolBond) o);
            } else {
                c.removeAtom((MolAtom) o);
            }
        }
        for (Sgroup sg : held) {
            if (sg.getAtoms().isEmpty()) {
                c.removeSgroup(sg); // none of its atoms is selected
            }
        }
        IAtomContainer ac = toCDK(c);
        List<org.openscience.cdk.sgroup.Sgroup> sgroups = new ArrayList<org.openscience.cdk.sgroup.Sgroup>();
        for (int i = 0; i < c.getSgroupCount(); i++) {
            Sgroup sg = c.getSgroup(i);
            int t = SGROUP_TYPES.indexOf(sg.getType());
            if (t < 0) {
                continue;
            }
            org.openscience.cdk.sgroup.Sgroup cs = new org.openscience.cdk.sgroup.Sgroup();
            cs.setType(CDK_SGROUP_TYPES.get(t));
            if (!sg.getSubscript().isEmpty()) {
                cs.setSubscript(sg.getSubscript());
            }
            for (MolAtom a : sg.getAtoms()) {
                cs.addAtom(ac.getAtom(c.indexOf(a)));
            }
            for (IBond b : ac.bonds()) {
                if (t < 3 && cs.getAtoms().contains(b.getBegin()) != cs.getAtoms().contains(b.getEnd())) {
                    cs.addBond(b); // crossing bonds; a data group has none
                }
            }
            if (sg.getType() == Sgroup.ST_SUPERATOM && !contracted.contains(sg)) {
                cs.putValue(SgroupKey.CtabExpansion, true);
            }
            if (sg instanceof DataSgroup) {
                cs.putValue(SgroupKey.DataFieldName, ((DataSgroup) sg).getFieldName());
                cs.putValue(SgroupKey.Data, ((DataSgroup) sg).getFieldValue());
            }
            sgroups.add(cs);
        }
        ac.setProperty(CDKConstants.CTAB_SGROUPS, sgroups);
        if (c.getDim() == 3) {
            ac.setStereoElements(StereoElementFactory.using3DCoordinates(ac).createAll());
        } else if (c.getDim() == 2) {
            ac.setStereoElements(StereoElementFactory.using2DCoordinates(ac).createAll());
        }
        for (IStereoElement<?, ?> se : ac.stereoElements()) {
            se.setGroupInfo(c.isAbsStereo() ? IStereoElement.GRP_ABS : IStereoElement.GRP_RAC1);
        }
        return ac;
    }

    /**
     * A new molecule; its dimension is 0 when the container has no coordinates.
     */
    public static Molecule fromCDK(IAtomContainer ac) {
        Molecule m = new Molecule();
        int dim = 0;
        for (IAtom ca : ac.atoms()) {
            if (ca.getPoint3d() != null && ca.getPoint3d().z != 0) {
                dim = 3;
            } else if (ca.getPoint2d() != null && dim == 0) {
                dim = 2;
            }
        }
        for (IAtom ca : ac.atoms()) {
            Integer atno = ca.getAtomicNumber();
            MolAtom a = new MolAtom(ca instanceof IPseudoAtom || atno == null ? 0 : atno);
            if (ca instanceof IPseudoAtom) {
                a.setQueryLabel(((IPseudoAtom) ca).getLabel());
            }
            if (dim == 3) {
                Point3d p = ca.getPoint3d();
                a.setXYZ(p.x, p.y, p.z);
            } else if (dim == 2 && ca.getPoint2d() != null) {
                a.setXYZ(ca.getPoint2d().x, ca.getPoint2d().y, 0);
            }
            a.setCharge(ca.getFormalCharge() == null ? 0 : ca.getFormalCharge());
            a.setRadical(ac.getConnectedSingleElectronsCount(ca));
            a.setAtomMap(ca.getMapIdx());
            m.add(a);
        }
        for (IBond cb : ac.bonds()) {
            MolBond b = new MolBond(m.getAtom(ac.indexOf(cb.getBegin())), m.getAtom(ac.indexOf(cb.getEnd())),
                    bondType(cb));
            if (cb.getStereo() == IBond.Stereo.UP) {
                b.setFlags(MolBond.STEREO1_UP, 3);
            } else if (cb.getStereo() == IBond.Stereo.DOWN) {
                b.setFlags(MolBond.STEREO1_DOWN, 3);
            }
            m.add(b);
        }
        List<org.openscience.cdk.sgroup.Sgroup> sgroups = ac.getProperty(CDKConstants.CTAB_SGROUPS);
        MolAtom[] atoms = m.getAtomArray();
        for (org.openscience.cdk.sgroup.Sgroup cs : sgroups != null ? sgroups
                : new ArrayList<org.openscience.cdk.sgroup.Sgroup>()) {
            int t = CDK_SGROUP_TYPES.indexOf(cs.getType());
            if (t < 0) {
                continue;
            }
            Sgroup sg = t == 3 ? new DataSgroup(m) : new Sgroup(m, SGROUP_TYPES.get(t));
            for (IAtom ca : cs.getAtoms()) {
                sg.add(atoms[ac.indexOf(ca)]);
            }
            if (cs.getSubscript() != null) {
                sg.setSubscript(cs.getSubscript());
            }
            if (t == 3) {
                ((DataSgroup) sg).setFieldName(Objects.toString(cs.getValue(SgroupKey.DataFieldName), ""));
                ((DataSgroup) sg).setFieldValue(Objects.toString(cs.getValue(SgroupKey.Data), ""));
            }
            m.addSgroup(sg);
            sg.setExpanded(t != 2 || cs.getValue(SgroupKey.CtabExpansion) != null);
        }
        for (IStereoElement<?, ?> se : ac.stereoElements()) {
            m.setAbsStereo(m.isAbsStereo() || se.getConfigClass() == IStereoElement.TH
                    && se.getGroupInfo() == IStereoElement.GRP_ABS);
        }
        m.setDim(dim);
        m.setName(ac.getTitle());
        for (Map.Entry<Object, Object> e : ac.getProperties().entrySet()) {
            String key = String.valueOf(e.getKey());
            if (!key.startsWith("cdk:") && e.getValue() != null) {
                m.setProperty(key, String.valueOf(e.getValue()));
            }
        }
        return m;
    }

    private static int bondType(IBond cb) {
        if (cb.getOrder() == IBond.Order.DOUBLE) {
            return 2;
        } else if (cb.getOrder() == IBond.Order.TRIPLE) {
            return 3;
        } else if ((cb.getOrder() == null || cb.getOrder() == IBond.Order.UNSET) && cb.isAromatic()) {
            return MolBond.AROMATIC;
        }
        return 1;
    }

    /**
     * Gives aromatic bonds of the container single and double orders where CDK can.
     */
    public static void kekulize(IAtomContainer ac) {
        try {
            Kekulization.kekulize(ac);
        } catch (CDKException e) {
            // left with aromatic bonds
        }
    }

    /**
     * Marks the bonds that CDK's Daylight aromaticity model finds aromatic as MolBond.AROMATIC.
     */
    public static void aromatize(Molecule m) {
        IAtomContainer ac = toCDK(m);
        kekulize(ac);
        try {
            new Aromaticity(ElectronDonation.daylight(), Cycles.all()).apply(ac);
        } catch (CDKException e) {
            return;
        }
        for (int i = 0; i < ac.getBondCount(); i++) {
            if (ac.getBond(i).isAromatic()) {
                m.getBond(i).setType(MolBond.AROMATIC);
            }
        }
    }

    /**
     * Turns aromatic bonds back into alternating single and double bonds (CDK Kekulization).
     */
    public static void dearomatize(Molecule m) {
        IAtomContainer ac = toCDK(m);
        try {
            Kekulization.kekulize(ac);
        } catch (CDKException e) {
            return;
        }
        for (int i = 0; i < ac.getBondCount(); i++) {
            if (m.getBond(i).getType() == MolBond.AROMATIC) {
                m.getBond(i).setType(bondType(ac.getBond(i)));
            }
        }
    }

    /**
     * Adds the implicit hydrogens as H atoms, placed in the widest free angle around their atom
     * (2D) or opposite the atom's ligands (3D).
     */
    public static void addExplicitHydrogens(Molecule m) {
        boolean d3 = m.getDim() == 3;
        double len = d3 ? m.bondlength() * 1.09 / 1.54 : m.bondlength();
        MolAtom[] atoms = m.getAtomArray();
        for (MolAtom a : atoms) {
            int n = a.getImplicitHcount();
            if (n == 0) {
                continue;
            }
            DPoint3[] dirs = d3 ? directions3D(a, n) : directions2D(a, n);
            for (DPoint3 d : dirs) {
                MolAtom h = new MolAtom(1, a.getX() + d.x * len, a.getY() + d.y * len, a.getZ() + d.z * len);
                m.add(h);
                m.add(new MolBond(a, h));
            }
        }
    }

    private static DPoint3[] directions2D(MolAtom a, int n) {
        MolAtom[] ligs = a.getLigands();
        double[] ang = new double[ligs.length];
        for (int i = 0; i < ligs.length; i++) {
            ang[i] = Math.atan2(ligs[i].getY() - a.getY(), ligs[i].getX() - a.getX());
        }
        Arrays.sort(ang);
        double start = 0;
        double gap = 2 * Math.PI;
        for (int i = 0; i < ang.length; i++) {
            double next = i + 1 < ang.length ? ang[i + 1] : ang[0] + 2 * Math.PI;
            if (i == 0 || next - ang[i] > gap) {
                start = ang[i];
                gap = next - ang[i];
            }
        }
        DPoint3[] dirs = new DPoint3[n];
        for (int k = 0; k < n; k++) {
            double t = ligs.length == 0 ? 2 * Math.PI * k / n : start + gap * (k + 1) / (n + 1);
            dirs[k] = new DPoint3(Math.cos(t), Math.sin(t), 0);
        }
        return dirs;
    }

    private static DPoint3[] directions3D(MolAtom a, int n) {
        MolAtom[] ligs = a.getLigands();
        DPoint3[] v = new DPoint3[ligs.length];
        DPoint3 d = new DPoint3();
        for (int i = 0; i < ligs.length; i++) {
            v[i] = ligs[i].getLocation();
            v[i].subtract(a.getLocation());
            v[i] = unit(v[i]);
            d.subtract(v[i]);
        }
        DPoint3[] dirs = new DPoint3[n];
        int k0 = 0;
        if (ligs.length == 0) {
            dirs[k0++] = new DPoint3(0, 0, 1);
            d = new DPoint3(0, 0, -1);
        } else if (norm(d) < 1e-3) {
            d = perpendicular(v[0]);
        }
        d = unit(d);
        DPoint3 u = ligs.length >= 2 && norm(cross(v[0], v[1])) > 1e-3 ? unit(cross(v[0], v[1])) : perpendicular(d);
        DPoint3 w = cross(d, u);
        int rest = n - k0;
        // tetrahedral cone around d; two H between two ligands open 109.5 degrees
        double theta = Math.toRadians(rest == 1 && ligs.length > 0 ? 0 : rest == 2 && ligs.length >= 2 ? 54.75 : 70.5);
        for (int k = 0; k < rest; k++) {
            double phi = 2 * Math.PI * k / rest;
            double c = Math.cos(phi) * Math.sin(theta);
            double s = Math.sin(phi) * Math.sin(theta);
            dirs[k0 + k] = new DPoint3(d.x * Math.cos(theta) + u.x * c + w.x * s,
                    d.y * Math.cos(theta) + u.y * c + w.y * s, d.z * Math.cos(theta) + u.z * c + w.z * s);
        }
        return dirs;
    }

    private static double norm(DPoint3 p) {
        return Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z);
    }

    private static DPoint3 unit(DPoint3 p) {
        double l = norm(p);
        return new DPoint3(p.x / l, p.y / l, p.z / l);
    }

    private static DPoint3 cross(DPoint3 a, DPoint3 b) {
        return new DPoint3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    private static DPoint3 perpendicular(DPoint3 p) {
        return unit(Math.abs(p.x) < 0.9 ? cross(p, new DPoint3(1, 0, 0)) : cross(p, new DPoint3(0, 1, 0)));
    }

    /**
     * Removes the H atoms bound to exactly one atom other than hydrogen.
     */
    public static void removeExplicitHydrogens(Molecule m) {
        for (MolAtom a : m.getAtomArray()) {
            if (a.getAtno() == 1 && a.getCharge() == 0 && a.getBondCount() == 1 && a.getLigand(0).getAtno() != 1) {
                m.removeAtom(a);
            }
        }
    }
}

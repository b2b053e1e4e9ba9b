/* Stand-in for the outside clean code: 2D layout by CDK's StructureDiagramGenerator, 3D coordinates by CDK's ModelBuilder3D. */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.CDKConverter;
import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IRingSet;
import org.openscience.cdk.isomorphism.AtomMatcher;
import org.openscience.cdk.isomorphism.BondMatcher;
import org.openscience.cdk.isomorphism.VentoFoggia;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;
import org.openscience.cdk.ringsearch.RingPartitioner;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.StereoElementFactory;
import org.openscience.cdk.tools.manipulator.RingSetManipulator;

public class Cleaner {

    private static final double BOND_LENGTH = 1.54;
    /** The bond length of CDK's 2D layout. */
    private static final double CDK_BOND_LENGTH = 1.5;

    public static void clean(Molecule m, int dim, String opts) {
        clean(m, dim, opts, null);
    }

    /**
     * Cleaning in 3D falls back to the 2D layout with z = 0 when CDK cannot build 3D coordinates.
     */
    public static void clean(Molecule m, int dim, String opts, MProgressMonitor pm) {
        if (m.getAtomCount() == 0 || (dim == 3 && clean3D(m))) {
            return;
        }
        layout2D(m, new int[0], m, BOND_LENGTH);
        m.setDim(dim == 3 ? 3 : 2);
    }

    /**
     * A 2D layout in which the atoms of the given indices keep their coordinates.
     */
    public static boolean partialClean(Molecule m, int dim, int[] fixedAtoms, String opts) {
        return layout2D(m, fixedAtoms, m, medianBondLength(m));
    }

    /**
     * The first template found in the structure gives that part its shape, scaled to a 2D structure's bond length (else 1.54) and
     * centred where the part was; the rest is laid out around it. False when no template is found.
     */
    public static boolean partialClean(Molecule m, Molecule[] templates, String opts) {
        IAtomContainer ac = CDKConverter.toCDK(m);
        CDKConverter.kekulize(ac);
        for (Molecule t : templates) {
            IAtomContainer tc = CDKConverter.toCDK(t);
            CDKConverter.kekulize(tc);
            int[] map = VentoFoggia.findSubstructure(tc).match(ac);
            if (map.length > 0) {
                double bl = m.getDim() == 2 ? medianBondLength(m) : BOND_LENGTH, s = bl / medianBondLength(t);
                DPoint3 c = new DPoint3();
                for (int k = 0; k < map.length; k++) {
                    c.x += (m.getAtom(map[k]).getX() - t.getAtom(k).getX() * s) / map.length;
                    c.y += (m.getAtom(map[k]).getY() - t.getAtom(k).getY() * s) / map.length;
                }
                // the stereo is taken from the structure as it is
                Molecule at = m.cloneMolecule();
                for (int k = 0; k < map.length; k++) {
                    at.getAtom(map[k]).setXYZ(c.x + t.getAtom(k).getX() * s, c.y + t.getAtom(k).getY() * s, 0);
                }
                return layout2D(m, map, at, bl);
            }
        }
        return false;
    }

    private static double medianBondLength(Molecule m) {
        double[] lengths = new double[m.getBondCount()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = m.getBond(i).getLength();
        }
        Arrays.sort(lengths);
        return lengths.length > 0 && lengths[lengths.length / 2] > 0 ? lengths[lengths.length / 2] : BOND_LENGTH;
    }

    /** The fixed atoms take their places from at, where bl is their bond length. */
    private static boolean layout2D(Molecule m, int[] fixed, Molecule at, double bl) {
        IAtomContainer ac = toCDKWithStereo(m);
        DPoint3 center = m.calcCenter();
        center.z = 0;
        // the fixed atoms are given to CDK in its own bond length scale
        Set<IAtom> afix = new HashSet<IAtom>();
        Set<IBond> bfix = new HashSet<IBond>();
        for (int i : fixed) {
            IAtom a = ac.getAtom(i);
            a.setPoint2d(new Point2d(at.getAtom(i).getX() * CDK_BOND_LENGTH / bl, at.getAtom(i).getY() * CDK_BOND_LENGTH / bl));
            afix.add(a);
        }
        for (IBond b : ac.bonds()) {
            if (afix.contains(b.getBegin()) && afix.contains(b.getEnd())) {
                bfix.add(b);
            }
        }
        StructureDiagramGenerator sdg = new StructureDiagramGenerator();
        sdg.setMolecule(ac, false, afix, bfix);
        try {
            sdg.generateCoordinates();
        } catch (CDKException e) {
            return false;
        }
        double scale = bl / CDK_BOND_LENGTH;
        if (fixed.length == 0 && ac.getBondCount() > 0) {
            double sum = 0;
            for (IBond b : ac.bonds()) {
                sum += b.getBegin().getPoint2d().distance(b.getEnd().getPoint2d());
            }
            scale = BOND_LENGTH * ac.getBondCount() / sum;
        }
        for (int i = 0; i < ac.getAtomCount(); i++) {
            Point2d p = ac.getAtom(i).getPoint2d();
            m.getAtom(i).setXYZ(p.x * scale, p.y * scale, 0);
        }
        setWedges(ac, m);
        if (fixed.length == 0 && m.getDim() != 0) {
            m.moveTo(center);
        }
        m.setDim(2);
        return true;
    }

    /**
     * Keeps the coordinates and puts the wedges of the stereo centres on the bonds CDK chooses.
     */
    public static void cleanWedges(Molecule m) {
        if (m.getDim() == 3) {
            return;
        }
        IAtomContainer ac = toCDKWithStereo(m);
        new StructureDiagramGenerator().generateWedges(ac);
        setWedges(ac, m);
    }

    /** The stereo of the coordinates and wedges is kept in CDK's stereo elements. */
    private static IAtomContainer toCDKWithStereo(Molecule m) {
        IAtomContainer ac = CDKConverter.toCDK(m);
        if (m.getDim() == 2) {
            ac.setStereoElements(StereoElementFactory.using2DCoordinates(ac).createAll());
        } else if (m.getDim() == 3) {
            ac.setStereoElements(StereoElementFactory.using3DCoordinates(ac).createAll());
        }
        return ac;
    }

    private static void setWedges(IAtomContainer ac, Molecule m) {
        for (int i = 0; i < ac.getBondCount(); i++) {
            IBond cb = ac.getBond(i);
            MolBond b = m.getBond(i);
            int stereo = cb.getStereo() == IBond.Stereo.UP ? MolBond.STEREO1_UP
                    : cb.getStereo() == IBond.Stereo.DOWN ? MolBond.STEREO1_DOWN : 0;
            if (stereo != 0 && cb.getBegin() != ac.getAtom(m.indexOf(b.getAtom1()))) {
                b.swap();
            }
            b.setFlags(stereo, 3);
        }
    }

    /**
     * False when CDK's model builder fails or leaves an atom without coordinates.
     */
    private static boolean clean3D(Molecule m) {
        IAtomContainer ac = CDKConverter.toCDK(m);
        CDKConverter.kekulize(ac);
        IAtom[] atoms = new IAtom[ac.getAtomCount()];
        for (int i = 0; i < atoms.length; i++) {
            atoms[i] = ac.getAtom(i);
        }
        String level = System.getProperty("cdk.logging.level", "warn");
        // CDK's ring templates keep each element as a mass difference in an isotope line, which its SD file reader
        // logs as an error on every negative one
        System.setProperty("cdk.logging.level", "fatal");
        try {
            ModelBuilder3D.getInstance(SilentChemObjectBuilder.getInstance()).generate3DCoordinates(ac, false);
            placeRings(ac);
        } catch (Exception e) {
            return false;
        } finally {
            System.setProperty("cdk.logging.level", level);
        }
        for (IAtom a : atoms) {
            if (a.getPoint3d() == null) {
                return false;
            }
        }
        for (int i = 0; i < atoms.length; i++) {
            Point3d p = atoms[i].getPoint3d();
            m.getAtom(i).setXYZ(p.x, p.y, p.z);
        }
        m.setDim(3);
        return true;
    }

    /**
     * CDK's template handler queries carry no elements, so no template matches a ring system exactly and each one gets
     * the last template of its size. Each ring system takes here the shape of the template that matches its elements
     * and bonds, laid over its place; the atoms beyond each ring atom move with that atom.
     */
    private static void placeRings(IAtomContainer ac) throws Exception {
        final Isotopes isotopes = Isotopes.getInstance();
        AtomMatcher element = new AtomMatcher() {
            @Override
            public boolean matches(IAtom t, IAtom a) {
                // the template atoms are carbons with their element's mass difference to carbon as mass number
                int d = t.getMassNumber() == null ? 0 : t.getMassNumber();
                return d == isotopes.getMajorIsotope(a.getAtomicNumber()).getMassNumber() - 12
                        && t.getFormalCharge().equals(a.getFormalCharge());
            }
        };
        TemplateHandler3D th = TemplateHandler3D.getInstance();
        for (Object rs : RingPartitioner.partitionRings(Cycles.sssr(ac).toRingSet())) {
            IAtomContainer ring = RingSetManipulator.getAllInOneContainer((IRingSet) rs);
            for (int i = 0; i < th.getTemplateCount(); i++) {
                IAtomContainer t = th.getTemplateAt(i);
                int[] map = t.getAtomCount() != ring.getAtomCount() || t.getBondCount() != ring.getBondCount()
                        ? new int[0] : VentoFoggia.findIdentical(t, element, BondMatcher.forOrder()).match(ring);
                if (map.length > 0) {
                    Point3d[] from = new Point3d[map.length];
                    Point3d[] to = new Point3d[map.length];
                    for (int k = 0; k < map.length; k++) {
                        from[k] = t.getAtom(k).getPoint3d();
                        to[k] = ring.getAtom(map[k]).getPoint3d();
                    }
                    int j = 1;
                    for (int k = 2; k < map.length; k++) {
                        j = frame(from, k)[3].length() > frame(from, j)[3].length() ? k : j;
                    }
                    Vector3d[] f = frame(from, j);
                    Vector3d[] g = frame(to, j);
                    f[3].normalize();
                    g[3].normalize();
                    for (int k = 0; k < map.length; k++) {
                        Vector3d d = new Vector3d(from[k]);
                        d.sub(f[0]);
                        Point3d p = new Point3d(g[0]);
                        p.scaleAdd(d.dot(f[1]), g[1], p);
                        p.scaleAdd(d.dot(f[2]), g[2], p);
                        p.scaleAdd(d.dot(f[3]), g[3], p);
                        d.sub(p, to[k]);
                        move(ac, ring, ring.getAtom(map[k]), d);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The centre of the points, the unit vectors to the first point and across it in the plane of the first and the jth
     * point, and the normal to that plane.
     */
    private static Vector3d[] frame(Point3d[] p, int j) {
        Vector3d c = new Vector3d();
        for (Point3d q : p) {
            c.add(q);
        }
        c.scale(1.0 / p.length);
        Vector3d u = new Vector3d(p[0]);
        u.sub(c);
        Vector3d w = new Vector3d(p[j]);
        w.sub(c);
        Vector3d n = new Vector3d();
        n.cross(u, w);
        Vector3d v = new Vector3d();
        v.cross(n, u);
        u.normalize();
        v.normalize();
        return new Vector3d[] {c, u, v, n};
    }

    /** Moves the atom by d, and with it the atoms that are reached from it without crossing the ring system. */
    private static void move(IAtomContainer ac, IAtomContainer ring, IAtom a, Vector3d d) {
        Set<IAtom> seen = new HashSet<IAtom>();
        for (IAtom r : ring.atoms()) {
            seen.add(r);
        }
        Deque<IAtom> todo = new ArrayDeque<IAtom>();
        todo.add(a);
        while (!todo.isEmpty()) {
            IAtom x = todo.pop();
            x.getPoint3d().add(d);
            for (IAtom y : ac.getConnectedAtomsList(x)) {
                if (seen.add(y)) {
                    todo.add(y);
                }
            }
        }
    }
}

/* Stand-in for the outside clean code: 2D layout by CDK's StructureDiagramGenerator, 3D coordinates by CDK's ModelBuilder3D. */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.CDKConverter;
import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.StereoElementFactory;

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
        layout2D(m, new int[0]);
        m.setDim(dim == 3 ? 3 : 2);
    }

    /**
     * A 2D layout in which the atoms of the given indices keep their coordinates.
     */
    public static boolean partialClean(Molecule m, int dim, int[] fixedAtoms, String opts) {
        return layout2D(m, fixedAtoms);
    }

    public static boolean partialClean(Molecule m, Molecule[] templates, String opts) {
        clean(m, 2, opts);
        return true;
    }

    private static boolean layout2D(Molecule m, int[] fixed) {
        IAtomContainer ac = toCDKWithStereo(m);
        DPoint3 center = m.calcCenter();
        // the fixed atoms are given to CDK in its own bond length scale, from the median bond length
        double[] lengths = new double[m.getBondCount()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = m.getBond(i).getLength();
        }
        Arrays.sort(lengths);
        double bl = lengths.length > 0 && lengths[lengths.length / 2] > 0 ? lengths[lengths.length / 2] : BOND_LENGTH;
        Set<IAtom> afix = new HashSet<IAtom>();
        Set<IBond> bfix = new HashSet<IBond>();
        for (int i : fixed) {
            IAtom a = ac.getAtom(i);
            a.setPoint2d(new Point2d(m.getAtom(i).getX() * CDK_BOND_LENGTH / bl, m.getAtom(i).getY() * CDK_BOND_LENGTH / bl));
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
        try {
            ModelBuilder3D.getInstance(SilentChemObjectBuilder.getInstance()).generate3DCoordinates(ac, false);
        } catch (Exception e) {
            return false;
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
}

package beldetia.marvin.sketch;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Geometry shared by the sketch modes and the editor's structure commands. */
final class Geometry {

    private Geometry() {
    }

    static DPoint3 unit(double x, double y) {
        double l = Math.hypot(x, y);
        return l < 1e-9 ? new DPoint3(1, 0, 0) : new DPoint3(x / l, y / l, 0);
    }

    static DPoint3 turn(DPoint3 d, double deg) {
        double a = Math.toRadians(deg);
        return new DPoint3(d.x * Math.cos(a) - d.y * Math.sin(a), d.x * Math.sin(a) + d.y * Math.cos(a), 0);
    }

    /** Unit direction of a new bond from a: zigzag after one ligand, else the widest gap. */
    static DPoint3 freeDirection(MolAtom a) {
        return freeDirection(a, a.getLigands());
    }

    /** The same with the given atoms around a in place of its ligands. */
    static DPoint3 freeDirection(MolAtom a, MolAtom[] lig) {
        if (lig.length == 0) return turn(new DPoint3(1, 0, 0), 30);
        if (lig.length == 1) {
            DPoint3 d = unit(a.getX() - lig[0].getX(), a.getY() - lig[0].getY());
            return turn(d, d.y > 0 ? -60 : 60);
        }
        double[] ang = new double[lig.length];
        for (int i = 0; i < lig.length; i++) {
            ang[i] = Math.atan2(lig[i].getY() - a.getY(), lig[i].getX() - a.getX());
        }
        Arrays.sort(ang);
        double best = -1, dir = 0;
        for (int i = 0; i < ang.length; i++) {
            double next = i + 1 < ang.length ? ang[i + 1] : ang[0] + 2 * Math.PI;
            if (next - ang[i] > best) {
                best = next - ang[i];
                dir = ang[i] + best / 2;
            }
        }
        return new DPoint3(Math.cos(dir), Math.sin(dir), 0);
    }

    /** The connected part of the structure holding a. */
    static Set<MolAtom> fragment(MolAtom a) {
        Set<MolAtom> s = new LinkedHashSet<MolAtom>();
        Deque<MolAtom> q = new ArrayDeque<MolAtom>();
        q.add(a);
        while (!q.isEmpty()) {
            MolAtom x = q.poll();
            if (s.add(x)) q.addAll(Arrays.asList(x.getLigands()));
        }
        return s;
    }

    /** Joins atom y into x: y's bonds go to x (unless x has them already), y is removed. */
    static void merge(Molecule m, MolAtom x, MolAtom y) {
        for (MolAtom n : y.getLigands()) {
            if (n != x && x.getBondTo(n) == null) m.add(new MolBond(x, n, y.getBondTo(n).getType()));
        }
        m.removeAtom(y);
    }

    /** Rotates the structure so that the plane of the first three selected atoms is the screen. */
    static boolean plane(List<MolAtom> sel, Molecule m) {
        if (sel.size() < 3) return false;
        DPoint3 p = sel.get(0).getLocation(), u = sel.get(1).getLocation(), v = sel.get(2).getLocation();
        u.subtract(p);
        v.subtract(p);
        DPoint3 n = cross(u, v);
        double l = Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z);
        if (l < 1e-9) return false;
        DPoint3 ax = cross(n, new DPoint3(0, 0, 1));
        double angle = Math.acos(Math.max(-1, Math.min(1, n.z / l)));
        if (Math.hypot(ax.x, ax.y) > 1e-9) {
            MolEditor.transform(Arrays.asList(m.getAtomArray()), new ArrayList<MObject>(),
                    MolEditor.rotation(p, ax.x, ax.y, ax.z, angle));
        }
        return true;
    }

    static DPoint3 cross(DPoint3 a, DPoint3 b) {
        return new DPoint3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /**
     * Moves the smaller of two fragments onto the other so that atoms with the same map number
     * (set in atom assignment mode) coincide (the first two pairs align it), then merges them.
     */
    static boolean mergeMapped(Molecule m) {
        List<MolAtom> xs = new ArrayList<MolAtom>(), ys = new ArrayList<MolAtom>();
        Set<MolAtom> moving = null;
        for (MolAtom a : m.getAtomArray()) {
            for (MolAtom b : m.getAtomArray()) {
                Set<MolAtom> fa = fragment(a), fb = fragment(b);
                if (a.getAtomMap() != 0 && a.getAtomMap() == b.getAtomMap() && !fa.contains(b)
                        && fa.size() >= fb.size() && (moving == null || moving.equals(fb))) {
                    moving = fb;
                    xs.add(a);
                    ys.add(b);
                }
            }
        }
        if (xs.isEmpty()) return false;
        List<MolAtom> mv = new ArrayList<MolAtom>(moving);
        List<MObject> none = new ArrayList<MObject>();
        DPoint3 x0 = xs.get(0).getLocation(), y0 = ys.get(0).getLocation();
        CTransform3D t = new CTransform3D();
        t.setTranslation(x0.x - y0.x, x0.y - y0.y, x0.z - y0.z);
        MolEditor.transform(mv, none, t);
        if (xs.size() > 1) {
            DPoint3 a = xs.get(1).getLocation(), b = ys.get(1).getLocation();
            a.subtract(x0);
            b.subtract(x0);
            DPoint3 ax = cross(b, a);
            double cos = (a.x * b.x + a.y * b.y + a.z * b.z) / Math.sqrt((a.x * a.x + a.y * a.y + a.z * a.z) * (b.x * b.x + b.y * b.y + b.z * b.z));
            if (Math.abs(ax.x) + Math.abs(ax.y) + Math.abs(ax.z) > 1e-9) {
                MolEditor.transform(mv, none, MolEditor.rotation(x0, ax.x, ax.y, ax.z, Math.acos(Math.max(-1, Math.min(1, cos)))));
            }
        }
        for (int k = 0; k < xs.size(); k++) {
            xs.get(k).setAtomMap(0);
            merge(m, xs.get(k), ys.get(k));
        }
        return true;
    }

    /** A fragment of atoms or one graphical object, moved as a whole by align and distribute. */
    private static final class Unit {
        final List<MolAtom> atoms = new ArrayList<MolAtom>();
        final List<MObject> objects = new ArrayList<MObject>();

        double[] box() {
            List<DPoint3> pts = new ArrayList<DPoint3>();
            for (MolAtom a : atoms) pts.add(a.getLocation());
            for (MObject o : objects) pts.addAll(Arrays.asList(o.getPoints()));
            return MolEditor.bounds(pts);
        }

        void move(double dx, double dy) {
            CTransform3D t = new CTransform3D();
            t.setTranslation(dx, dy, 0);
            MolEditor.transform(atoms, objects, t);
        }
    }

    /** Fragments of the target atoms (selection or all) and the target objects. */
    private static List<Unit> units(MolEditor e) {
        List<Unit> l = new ArrayList<Unit>();
        Set<MolAtom> seen = new LinkedHashSet<MolAtom>();
        List<MolAtom> target = e.targetAtoms();
        for (MolAtom a : target) {
            if (seen.add(a)) {
                Unit u = new Unit();
                for (MolAtom x : fragment(a)) {
                    if (target.contains(x)) {
                        seen.add(x);
                        u.atoms.add(x);
                    }
                }
                l.add(u);
            }
        }
        for (MObject o : e.targetObjects()) {
            Unit u = new Unit();
            u.objects.add(o);
            l.add(u);
        }
        return l;
    }

    /** Aligns or distributes the units of the selection (or the structure) by their boxes. */
    static boolean arrange(MolEditor e, int cmd) {
        List<Unit> us = units(e);
        if (us.size() < 2) return false;
        boolean horizontal = cmd <= MolEditor.ALIGN_RIGHT || cmd == MolEditor.DISTRIBUTE_HORIZONTAL;
        final int lo = horizontal ? 0 : 1, hi = lo + 2;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, width = 0;
        for (Unit u : us) {
            double[] b = u.box();
            min = Math.min(min, b[lo]);
            max = Math.max(max, b[hi]);
            width += b[hi] - b[lo];
        }
        if (cmd >= MolEditor.DISTRIBUTE_HORIZONTAL) {
            Collections.sort(us, new Comparator<Unit>() {
                public int compare(Unit a, Unit b) {
                    return Double.compare(a.box()[lo] + a.box()[hi], b.box()[lo] + b.box()[hi]);
                }
            });
        }
        double gap = (max - min - width) / (us.size() - 1), pos = min;
        for (Unit u : us) {
            double[] b = u.box();
            double d;
            if (cmd >= MolEditor.DISTRIBUTE_HORIZONTAL) {
                d = pos - b[lo];
                pos += b[hi] - b[lo] + gap;
            } else if (cmd == MolEditor.ALIGN_LEFT || cmd == MolEditor.ALIGN_BOTTOM) {
                d = min - b[lo];
            } else if (cmd == MolEditor.ALIGN_RIGHT || cmd == MolEditor.ALIGN_TOP) {
                d = max - b[hi];
            } else {
                d = (min + max) / 2 - (b[lo] + b[hi]) / 2;
            }
            u.move(horizontal ? d : 0, horizontal ? 0 : d);
        }
        return true;
    }

    /**
     * Lays the fragments out in a row around a new reaction arrow that replaces the old one:
     * reactants before it, products after it. With split at least 0 the first split fragments
     * from the left are reactants; otherwise the selected fragments take role what (0 reactant,
     * 1 product) and the others stay on their side of the old arrow.
     */
    static boolean placeAroundArrow(MolEditor e, int split, int what) {
        double mid = Double.MAX_VALUE;
        int type = 1;
        for (MObject o : e.getMObjects()) {
            if (o instanceof MPolyline && ((MPolyline) o).getArrowType() >= 1 && ((MPolyline) o).getArrowType() <= 4) {
                mid = o.getPoints()[0].x;
                type = ((MPolyline) o).getArrowType();
                e.getDocument().removeObject(o);
            }
        }
        List<Unit> all = new ArrayList<Unit>(), right = new ArrayList<Unit>();
        Set<MolAtom> seen = new LinkedHashSet<MolAtom>();
        for (MolAtom a : e.getMol().getAtomArray()) {
            if (seen.add(a)) {
                Unit u = new Unit();
                u.atoms.addAll(fragment(a));
                seen.addAll(u.atoms);
                all.add(u);
            }
        }
        Collections.sort(all, new Comparator<Unit>() {
            public int compare(Unit a, Unit b) {
                return Double.compare(a.box()[0], b.box()[0]);
            }
        });
        double gap = MolEditor.BOND_LENGTH, x = all.isEmpty() ? 0 : all.get(0).box()[0], y = all.isEmpty() ? 0 : all.get(0).box()[1];
        for (int i = 0; i < all.size(); i++) {
            Unit u = all.get(i);
            double[] b = u.box();
            boolean sel = u.atoms.get(0).isSelected();
            if (!(split >= 0 ? i < split : sel ? what == 0 : b[0] < mid)) right.add(u);
        }
        all.removeAll(right);
        all.add(null);
        all.addAll(right);
        for (Unit u : all) {
            if (u == null) {
                MPolyline a = new MPolyline(new DPoint3[] {new DPoint3(x, y, 0), new DPoint3(x + 2 * gap, y, 0)});
                a.setArrowType(type);
                e.getDocument().addObject(a);
                x += 3 * gap;
            } else {
                double[] b = u.box();
                u.move(x - b[0], y - (b[1] + b[3]) / 2);
                x += b[2] - b[0] + gap;
            }
        }
        return true;
    }
}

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
        MolAtom[] lig = a.getLigands();
        if (lig.length == 0) {
            return turn(new DPoint3(1, 0, 0), 30);
        }
        if (lig.length == 1) {
            DPoint3 d = unit(a.getX() - lig[0].getX(), a.getY() - lig[0].getY());
            DPoint3 p = turn(d, 60), m = turn(d, -60);
            double sp = 0, sm = 0;
            for (MolAtom n : lig[0].getLigands()) {
                if (n != a) {
                    DPoint3 v = unit(n.getX() - lig[0].getX(), n.getY() - lig[0].getY());
                    sp += p.x * v.x + p.y * v.y;
                    sm += m.x * v.x + m.y * v.y;
                }
            }
            return sp == sm ? (d.y > 0 ? m : p) : (sp > sm ? p : m);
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
            if (s.add(x)) {
                q.addAll(Arrays.asList(x.getLigands()));
            }
        }
        return s;
    }

    /** Joins atom y into x: y's bonds go to x (unless x has them already), y is removed. */
    static void merge(Molecule m, MolAtom x, MolAtom y) {
        for (MolAtom n : y.getLigands()) {
            if (n != x && x.getBondTo(n) == null) {
                m.add(new MolBond(x, n, y.getBondTo(n).getType()));
            }
        }
        m.removeAtom(y);
    }

    /** Rotates the structure so that the plane of the first three selected atoms is the screen. */
    static boolean plane(List<MolAtom> sel, Molecule m) {
        if (sel.size() < 3) {
            return false;
        }
        DPoint3 p = sel.get(0).getLocation(), u = sel.get(1).getLocation(), v = sel.get(2).getLocation();
        u.subtract(p);
        v.subtract(p);
        DPoint3 n = cross(u, v);
        double l = Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z);
        if (l < 1e-9) {
            return false;
        }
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
     * (given in atom assignment mode) coincide, then merges those atoms.
     */
    static boolean mergeMapped(Molecule m) {
        List<MolAtom> xs = new ArrayList<MolAtom>(), ys = new ArrayList<MolAtom>();
        Set<MolAtom> fx = null, fy = null;
        MolAtom[] at = m.getAtomArray();
        for (int i = 0; i < at.length; i++) {
            for (int j = i + 1; j < at.length && at[i].getAtomMap() != 0; j++) {
                if (at[j].getAtomMap() != at[i].getAtomMap()) {
                    continue;
                }
                Set<MolAtom> f1 = fragment(at[i]), f2 = fragment(at[j]);
                if (f1.contains(at[j])) {
                    continue;
                }
                boolean swap = f1.size() < f2.size();
                if (fx == null) {
                    fx = swap ? f2 : f1;
                    fy = swap ? f1 : f2;
                }
                if (fx.contains(swap ? at[j] : at[i]) && fy.contains(swap ? at[i] : at[j])) {
                    xs.add(swap ? at[j] : at[i]);
                    ys.add(swap ? at[i] : at[j]);
                }
            }
        }
        if (xs.isEmpty()) {
            return false;
        }
        List<MolAtom> moving = new ArrayList<MolAtom>(fy);
        List<MObject> none = new ArrayList<MObject>();
        DPoint3 x0 = xs.get(0).getLocation(), y0 = ys.get(0).getLocation();
        CTransform3D t = new CTransform3D();
        t.setTranslation(x0.x - y0.x, x0.y - y0.y, x0.z - y0.z);
        MolEditor.transform(moving, none, t);
        for (int k = 1; k < Math.min(3, xs.size()); k++) {
            DPoint3 a = xs.get(k).getLocation(), b = ys.get(k).getLocation();
            a.subtract(x0);
            b.subtract(x0);
            DPoint3 axis = k == 1 ? cross(b, a) : xs.get(1).getLocation();
            if (k == 2) {
                axis.subtract(x0);
                a = reject(a, axis);
                b = reject(b, axis);
                DPoint3 c = cross(b, a);
                if (c.x * axis.x + c.y * axis.y + c.z * axis.z < 0) {
                    axis.scale(-1);
                }
            }
            double la = len(a), lb = len(b);
            if (len(axis) > 1e-9 && la > 1e-9 && lb > 1e-9) {
                double cos = (a.x * b.x + a.y * b.y + a.z * b.z) / (la * lb);
                MolEditor.transform(moving, none, MolEditor.rotation(x0, axis.x, axis.y, axis.z, Math.acos(Math.max(-1, Math.min(1, cos)))));
            }
        }
        for (int k = 0; k < xs.size(); k++) {
            xs.get(k).setAtomMap(0);
            merge(m, xs.get(k), ys.get(k));
        }
        return true;
    }

    private static double len(DPoint3 p) {
        return Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z);
    }

    /** The part of v perpendicular to axis. */
    private static DPoint3 reject(DPoint3 v, DPoint3 axis) {
        double l2 = axis.x * axis.x + axis.y * axis.y + axis.z * axis.z;
        double f = (v.x * axis.x + v.y * axis.y + v.z * axis.z) / l2;
        return new DPoint3(v.x - f * axis.x, v.y - f * axis.y, v.z - f * axis.z);
    }

    /** A fragment of atoms or one graphical object, moved as a whole by align and distribute. */
    private static final class Unit {
        final List<MolAtom> atoms = new ArrayList<MolAtom>();
        final List<MObject> objects = new ArrayList<MObject>();

        double[] box() {
            List<DPoint3> pts = new ArrayList<DPoint3>();
            for (MolAtom a : atoms) {
                pts.add(a.getLocation());
            }
            for (MObject o : objects) {
                pts.addAll(Arrays.asList(o.getPoints()));
            }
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
        if (us.size() < 2) {
            return false;
        }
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
     * Lays the fragments out in a row around the reaction arrow (one is added if there is none):
     * reactants before it, products after it. With split n at least 0 the first n fragments from
     * the left are reactants; otherwise the selected fragments take role what (0 reactant,
     * 1 product) and the others keep the side of the arrow they are on.
     */
    static boolean placeAroundArrow(MolEditor e, int split, int what) {
        MPolyline arrow = null;
        for (MObject o : e.getMObjects()) {
            if (o instanceof MPolyline && ((MPolyline) o).getArrowType() >= 1 && ((MPolyline) o).getArrowType() <= 4) {
                arrow = (MPolyline) o;
            }
        }
        List<Unit> all = new ArrayList<Unit>();
        Set<MolAtom> seen = new LinkedHashSet<MolAtom>();
        for (MolAtom a : e.getMol().getAtomArray()) {
            if (!seen.contains(a)) {
                Unit u = new Unit();
                u.atoms.addAll(fragment(a));
                seen.addAll(u.atoms);
                all.add(u);
            }
        }
        if (all.isEmpty()) {
            return false;
        }
        Collections.sort(all, new Comparator<Unit>() {
            public int compare(Unit a, Unit b) {
                return Double.compare(a.box()[0], b.box()[0]);
            }
        });
        double mid = arrow != null ? (arrow.getPoints()[0].x + arrow.getPoints()[arrow.getPoints().length - 1].x) / 2 : Double.MAX_VALUE;
        List<Unit> left = new ArrayList<Unit>(), right = new ArrayList<Unit>();
        for (int i = 0; i < all.size(); i++) {
            Unit u = all.get(i);
            double[] b = u.box();
            boolean sel = u.atoms.get(0).isSelected();
            boolean reactant = split >= 0 ? i < split : sel ? what == 0 : (b[0] + b[2]) / 2 < mid;
            (reactant ? left : right).add(u);
        }
        double y = all.get(0).box()[1], x = all.get(0).box()[0], gap = MolEditor.BOND_LENGTH;
        for (Unit u : all) {
            y = Math.max(y, (u.box()[1] + u.box()[3]) / 2);
        }
        for (Unit u : left) {
            double[] b = u.box();
            u.move(x - b[0], y - (b[1] + b[3]) / 2);
            x += b[2] - b[0] + gap;
        }
        DPoint3[] pts = {new DPoint3(x, y, 0), new DPoint3(x + 2 * gap, y, 0)};
        if (arrow != null) {
            e.getDocument().removeObject(arrow);
        }
        MPolyline a = new MPolyline(pts);
        a.setArrowType(arrow != null ? arrow.getArrowType() : 1);
        e.getDocument().addObject(a);
        x += 3 * gap;
        for (Unit u : right) {
            double[] b = u.box();
            u.move(x - b[0], y - (b[1] + b[3]) / 2);
            x += b[2] - b[0] + gap;
        }
        return true;
    }
}

package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * The status bar part that runs the structure checks named in the checker configuration file
 * (the "checkerConfigURL" setting: a URL or file name, one check a line: valence, charge,
 * isolatedAtom) on the panel's structure and shows what they find. While it is shown and
 * automatic checking is on, it checks again every second.
 */
public class CheckerStatusbarComponent {
    private final SketchPanel panel;
    private final JLabel label = new JLabel();
    private final Timer timer = new Timer(1000, e -> check());
    private List<String> checks;

    private CheckerStatusbarComponent(SketchPanel p) {
        panel = p;
        label.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                timer.start();
            }

            public void ancestorRemoved(AncestorEvent e) {
                timer.stop();
            }

            public void ancestorMoved(AncestorEvent e) {
            }
        });
    }

    /** The panel's component, created on first use. */
    public static CheckerStatusbarComponent getInstance(SketchPanel p) {
        CheckerStatusbarComponent c = (CheckerStatusbarComponent) p.getClientProperty(CheckerStatusbarComponent.class);
        if (c == null) {
            c = new CheckerStatusbarComponent(p);
            p.putClientProperty(CheckerStatusbarComponent.class, c);
        }
        return c;
    }

    public JComponent getComponent() {
        return label;
    }

    /** Reads the configuration file again, then checks. */
    public void forceCheckerConfigReload() {
        checks = null;
        check();
    }

    private void check() {
        if (!panel.getUserSettings().isAutoCheckStructure()) {
            label.setText("");
            return;
        }
        try {
            if (checks == null) {
                checks = readConfig(panel.getUserSettings().getProperty("checkerConfigURL"));
            }
        } catch (IOException e) {
            label.setText("Checker configuration not read: " + e.getMessage());
            return;
        }
        Molecule m = panel.getMol();
        StringBuilder found = new StringBuilder();
        for (String c : checks) {
            String r = m == null ? null : run(c, m);
            if (r != null) {
                found.append(found.length() > 0 ? "; " : "").append(r);
            }
        }
        label.setText(checks.isEmpty() ? "" : found.length() > 0 ? found.toString() : "No problems found");
    }

    private static List<String> readConfig(String loc) throws IOException {
        List<String> names = new ArrayList<String>();
        if (loc == null || loc.trim().isEmpty()) {
            return names;
        }
        InputStream in;
        try {
            in = new URL(loc).openStream();
        } catch (MalformedURLException e) {
            in = new FileInputStream(loc);
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = r.readLine()) != null;) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
        }
        return names;
    }

    /** What the named check finds, null when nothing (or when the check is unknown). */
    private static String run(String check, Molecule m) {
        int n = 0;
        if ("valence".equals(check)) {
            for (MolAtom a : m.getAtomArray()) {
                n += exceedsValence(a) ? 1 : 0;
            }
            return n == 0 ? null : "valence error on " + n + " atom(s)";
        } else if ("charge".equals(check)) {
            for (MolAtom a : m.getAtomArray()) {
                n += a.getCharge();
            }
            return n == 0 ? null : "net charge " + (n > 0 ? "+" : "") + n;
        } else if ("isolatedAtom".equals(check)) {
            for (MolAtom a : m.getAtomArray()) {
                n += a.getBondCount() == 0 && m.getAtomCount() > 1 ? 1 : 0;
            }
            return n == 0 ? null : n + " isolated atom(s)";
        }
        return null;
    }

    /**
     * Bond orders and radical electrons above the usual valence as the charge changes it (carbon
     * group by either sign, boron group the other way); period 3+ atoms of groups 15-17 may reach 7.
     */
    private static boolean exceedsValence(MolAtom a) {
        int v = PeriodicSystem.getValence(a.getAtno());
        if (v == 0 || a.isQuery()) {
            return false;
        }
        double sum = a.getRadical();
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            sum += b.getType() == MolBond.AROMATIC ? 1.5 : b.getType();
        }
        int atno = a.getAtno();
        int q = a.getCharge();
        boolean boronGroup = atno == 5 || atno == 13 || atno == 31 || atno == 49 || atno == 81;
        v = v == 4 ? v - Math.abs(q) : boronGroup ? v - q : v + q;
        boolean hyper = (atno >= 15 && atno <= 17) || (atno >= 33 && atno <= 35) || (atno >= 51 && atno <= 53);
        int max = hyper && q == 0 ? 7 : v;
        return Math.floor(sum) > max;
    }
}

// Stand-in for the structure model library: the periodic table (symbols, covalent radii, usual valences).
package beldetia.struc;

public class PeriodicSystem {
    private static final String[] SYMBOLS = ("H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni"
            + " Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu"
            + " Gd Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf"
            + " Es Fm Md No Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og").split(" ");

    /** Usual lowest valence of elements 1..88 used for implicit hydrogens; metals of the d and f blocks get 0. */
    private static final String VALENCES = "1012343210" + "12343210" + "12" + "0000000000" + "343210" + "12"
            + "0000000000" + "343210" + "12" + "000000000000000000000000" + "34321012";

    /** Covalent radii in Angstrom of elements 1..56, then of 74..83 (W..Bi). */
    private static final double[] RADII = {0.31, 0.28, 1.28, 0.96, 0.84, 0.76, 0.71, 0.66, 0.57, 0.58, 1.66, 1.41,
        1.21, 1.11, 1.07, 1.05, 1.02, 1.06, 2.03, 1.76, 1.70, 1.60, 1.53, 1.39, 1.39, 1.32, 1.26, 1.24, 1.32, 1.22,
        1.22, 1.20, 1.19, 1.20, 1.20, 1.16, 2.20, 1.95, 1.90, 1.75, 1.64, 1.54, 1.47, 1.46, 1.42, 1.39, 1.45, 1.44,
        1.42, 1.39, 1.39, 1.38, 1.39, 1.40, 2.44, 2.15,
        1.62, 1.51, 1.44, 1.41, 1.36, 1.36, 1.32, 1.45, 1.46, 1.48};

    public static int getElementCount() {
        return SYMBOLS.length;
    }

    /** One (the most common) isotope is known per element. */
    public static int getIsotopeCount() {
        return SYMBOLS.length;
    }

    public static String getSymbol(int atno) {
        return (atno >= 1 && atno <= SYMBOLS.length) ? SYMBOLS[atno - 1] : "";
    }

    public static int findAtomicNumber(String sym) {
        for (int i = 0; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(sym)) {
                return i + 1;
            }
        }
        return 0;
    }

    public static int getValence(int atno) {
        return (atno >= 1 && atno <= VALENCES.length()) ? VALENCES.charAt(atno - 1) - '0' : 0;
    }

    public static double getCovalentRadius(int atno) {
        int i = dataIndex(atno);
        return (i >= 0) ? RADII[i] : 1.5;
    }

    private static int dataIndex(int atno) {
        if (atno >= 1 && atno <= 56) {
            return atno - 1;
        }
        return (atno >= 74 && atno <= 83) ? atno - 74 + 56 : -1;
    }
}

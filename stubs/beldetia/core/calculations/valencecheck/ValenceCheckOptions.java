// Stand-in for the structure checker library: the options of a valence check (kept by the molecule).
package beldetia.core.calculations.valencecheck;

public class ValenceCheckOptions {
    public ValenceCheckOptions(boolean a, boolean b) {}
}

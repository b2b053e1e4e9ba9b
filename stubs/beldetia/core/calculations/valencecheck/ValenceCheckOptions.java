// Stand-in for the structure checker library: the options of a valence check (kept by the molecule).
package beldetia.core.calculations.valencecheck;

import java.io.Serializable;

public class ValenceCheckOptions implements Serializable {
    public ValenceCheckOptions(boolean a, boolean b) {}
}

/* Stand-in for outside code that cannot be had here. */
package beldetia.core.calculations.valencecheck;


public class ValenceCheckOptions {
    public ValenceCheckOptions(boolean a, boolean b) {}
}

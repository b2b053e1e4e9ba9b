/*
 * An empty base class whose protected constructor permits only subclass or same-package instances.
 */
package beldetia.marvin.common;


public class ParameterConstants {
    protected ParameterConstants() {}
}

/* Stand-in for the outside progress monitor type that the clean calls receive. */
package beldetia.common.util;

public interface MProgressMonitor {
}

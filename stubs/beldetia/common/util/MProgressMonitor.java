/* Stand-in for outside code that cannot be had here. */
package beldetia.common.util;


public interface MProgressMonitor {

}

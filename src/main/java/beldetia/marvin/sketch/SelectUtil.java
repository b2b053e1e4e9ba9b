/*
 * Declares an empty public class with no members at all.
 */
package beldetia.marvin.sketch;


public class SelectUtil {

}

/* Stand-in for outside code that cannot be had here. */
package beldetia.struc.graphics;

import beldetia.struc.MObject;

public class MTextBox extends MObject {

}
